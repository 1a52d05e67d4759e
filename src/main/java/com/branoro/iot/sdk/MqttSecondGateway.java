package com.branoro.iot.sdk;

import com.branoro.iot.sdk.config.gateway.GatewayConfigParams;

/**
 * Configures a second gateway through its MQTT broker.
 */
public interface MqttSecondGateway {

    void startConfigureGateway(GatewayConfigParams params, MideaProgressCallback callback);

    void stopConfigureGateway();
}
