/*
 * Collects the callbacks of one SDK configuration run and lets a test block until it ends.
 * Progress steps and error reports go into synchronized lists. onComplete and onError store their
 * argument and count down the latch, and await waits on that latch while running the Robolectric
 * main looper. pointSdkAt prepares the MideaSDK singleton and SdkConfigHolder so the run talks to
 * a FakeDevice on the loopback address.
 */
package com.branoro.iot.sdk;

import android.app.Application;

import com.branoro.iot.sdk.common.config.SdkConfigHolder;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.entity.ErrorInfo;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;

import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test callback of a configuration run; also points the SDK at the FakeDevice on 127.0.0.1. */
public class ConfigRecorder extends MideaProgressCallback<MideaDevice, DeviceConfigStep> {

    public final List<MideaConfigStepName> steps = Collections.synchronizedList(new ArrayList<MideaConfigStepName>());
    public final List<String> reportedSns = Collections.synchronizedList(new ArrayList<String>());
    public volatile MideaDevice device;
    public volatile MideaErrorMessage error;
    /**
     * Volatile and non-final so a test can put in a fresh latch before resuming the same run; a
     * latch that was counted down once stays open.
     */
    public volatile CountDownLatch done = new CountDownLatch(1);

    public static void pointSdkAt(Application app, FakeDevice fake) {
        MideaSDK sdk = MideaSDK.getInstance();
        // initSDKWithAppID is called only while the process-wide singleton is uninitialized; the
        // context and the config are reset on every call.
        if (!sdk.mInitialized) {
            sdk.initSDKWithAppID(app, "client", "secret", "https://cloud.example");
        }
        sdk.mContext = new SoftReference<android.content.Context>(app);
        SdkConfigHolder config = SdkConfigHolder.getInstance();
        config.init(app);
        config.setBroadcastAddress("127.0.0.1");
        config.setScanPort(fake.udp.getLocalPort());
        config.setReceivePort(0);
    }

    /** Waits for onComplete or onError, running the main looper meanwhile. */
    public boolean await(long seconds) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < deadline) {
            // Callbacks posted to the main looper run only when it is idled, so the loop idles it
            // and then checks the latch every 20 ms until the deadline passes.
            ShadowLooper.idleMainLooper();
            if (done.await(20, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onComplete(MideaDevice result) {
        device = result;
        done.countDown();
    }

    @Override
    public void onError(MideaErrorMessage errorMessage) {
        error = errorMessage;
        done.countDown();
    }

    @Override
    public void onProgressUpdate(DeviceConfigStep progress) {
        steps.add(progress.getStepName());
    }

    @Override
    public void onLastErrorReport(String deviceSn, long time, ErrorInfo errorInfo, Map<String, Object> extras) {
        reportedSns.add(deviceSn);
    }
}
