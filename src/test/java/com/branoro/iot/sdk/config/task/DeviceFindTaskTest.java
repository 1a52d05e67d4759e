/*
 * Runs DeviceFindTask directly against a FakeDevice and observes its single outcome through one
 * shared callback. The callback stores either the found object or the error and releases a
 * one-count latch. One test lets the task take the first device that answers. The other asks for a
 * different serial number with a filter that accepts every scan result, showing the serial check
 * still passes over the FakeDevice, so the search ends in a timeout.
 */
package com.branoro.iot.sdk.config.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.iot.sdk.ConfigRecorder;
import com.branoro.iot.sdk.FakeDevice;
import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;
import com.branoro.iot.sdk.local.broadcast.DeviceScanResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceFindTaskTest {

    private FakeDevice fake;
    /**
     * A single count is enough because JUnit builds a new test instance for each test, so the
     * latch and the result fields start fresh.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Written from the callback and read by the test thread only after the latch is released.
     */
    private volatile Object found;
    private volatile MideaErrorMessage error;

    private final MideaDataCallback<Object> callback = new MideaDataCallback<Object>() {
        @Override
        public void onComplete(Object result) {
            found = result;
            done.countDown();
        }

        @Override
        public void onError(MideaErrorMessage errorMessage) {
            error = errorMessage;
            done.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        fake = new FakeDevice();
        ConfigRecorder.pointSdkAt(RuntimeEnvironment.getApplication(), fake);
    }

    @After
    public void tearDown() throws Exception {
        fake.close();
        DeviceBroadcastManager.getInstance().stopListenReceivePort();
    }

    @Test
    public void aFinderWithoutFilterReportsTheAnsweringGatewayAsADevice() throws Exception {
        // No context, serial number or filter is set, and the 5 s task timeout sits well inside
        // the 10 s await.
        new DeviceFindTask().setTimeout(5000).setCallback(callback).run();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        MideaDevice device = (MideaDevice) found;
        assertEquals(fake.sn, device.getDeviceSN());
        assertEquals("AC", device.getDeviceType());
    }

    @Test
    public void aDeviceWithAnotherSnIsNotTakenAndTheSearchTimesOut() throws Exception {
        // The 600 ms timeout keeps the expected failure quick, well under the 10 s await.
        new DeviceFindTask().setContext(RuntimeEnvironment.getApplication())
                .setDeviceSn("another-sn")
                .setFilter(new DeviceFindTask.ScanFilter2() {
                    @Override
                    public boolean accept(DeviceScanResult result) {
                        // Accepting every result leaves the serial-number comparison as the only
                        // reason the device is passed over.
                        return true;
                    }
                })
                .setTimeout(600).setCallback(callback).run();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Shows the complete branch of the callback never ran, only the error branch.
        assertEquals(null, found);
        assertEquals(ErrorCodes.ErrorCode2.FIND_DEVICE_TIMEOUT, error.getErrorCode());
    }
}
