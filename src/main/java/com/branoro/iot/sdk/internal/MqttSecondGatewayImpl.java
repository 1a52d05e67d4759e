/*
 * Keeps at most one second-gateway configuration. Each start, under the object's lock, stops and
 * drops the previous task before creating and starting a fresh MqttGatewayConfigTask.
 */
package com.branoro.iot.sdk.internal;

import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.MqttSecondGateway;
import com.branoro.iot.sdk.config.gateway.GatewayConfigParams;
import com.branoro.iot.sdk.config.gateway.MqttGatewayConfigTask;

/** Runs one second-gateway configuration at a time. */
public class MqttSecondGatewayImpl implements MqttSecondGateway {

    private MqttGatewayConfigTask currentTask;

    @Override
    public synchronized void startConfigureGateway(GatewayConfigParams params, MideaProgressCallback callback) {
        stopConfigureGateway();
        currentTask = new MqttGatewayConfigTask();
        currentTask.startConfig(params, callback);
    }

    @Override
    public synchronized void stopConfigureGateway() {
        // A second stop is harmless because the field is cleared after the first.
        if (currentTask != null) {
            currentTask.stopConfig();
            currentTask = null;
        }
    }
}
