package com.branoro.lorreno.view.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 乐橙设备未联网时的 Wi-Fi 配置：与添加页相同的软 AP / 声波配网流程，另带设备安全码 sc
 */
public class DeviceConfigWifiActivity extends LCCameraAddActivity {

    public static void start(Context context, String deviceSerial, String sc, String houseId) {
        Intent intent = new Intent(context, DeviceConfigWifiActivity.class);
        intent.putExtra("houseId", houseId);
        intent.putExtra("deviceSerial", deviceSerial);
        intent.putExtra("sc", sc);
        context.startActivity(intent);
    }
}
