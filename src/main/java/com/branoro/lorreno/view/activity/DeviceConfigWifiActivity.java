/*
 * Adds a soft-AP step before the inherited add flow: the typed SSID and password go to the SDK
 * with the serial and sc, then the cloud is polled until the device reports online. The inherited
 * add button stays hidden until a poll returns 1. houseId, deviceSerial and the disposables
 * container come from the superclass, and the polling subscription is added to that container. A
 * failed request or a timeout shows the failure text and re-enables the soft-AP button so the user
 * can try again.
 */
package com.branoro.lorreno.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.lorreno.business.LCHttpDataApi;
import com.branoro.msmartsdk.R;
import com.lorreno.opensdk.softap.LCOpenSDK_SoftAPConfig;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 乐橙设备未联网时的 Wi-Fi 配置：经软 AP 把 Wi-Fi 名称和密码交给设备（设备安全码 sc），
 * 再每 2 秒向云端查询设备是否上线；上线后与添加页相同，输入安全码绑定到家庭。
 */
public class DeviceConfigWifiActivity extends LCCameraAddActivity {
    /**
     * The same 60000 ms limit goes to the SDK configuration call and to the polling timeout, so
     * both give up after about the same time.
     */
    private static final int CONFIG_TIMEOUT_MS = 60000;
    private static final long POLL_INTERVAL_MS = 2000;

    public EditText ssidEdit;
    public EditText passwordEdit;
    public Button softApButton;
    public TextView statusView;
    public String sc;

    /**
     * Passes houseId, deviceSerial and sc as intent extras; initViewsAndEvents reads sc back under
     * the same key.
     */
    public static void start(Context context, String deviceSerial, String sc, String houseId) {
        Intent intent = new Intent(context, DeviceConfigWifiActivity.class);
        intent.putExtra("houseId", houseId);
        intent.putExtra("deviceSerial", deviceSerial);
        intent.putExtra("sc", sc);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_lorreno_config_wifi;
    }

    @Override
    public void initViewsAndEvents() {
        super.initViewsAndEvents();
        sc = getIntent().getStringExtra("sc");
        ssidEdit = findViewById(R.id.et_wifi_ssid);
        passwordEdit = findViewById(R.id.et_wifi_password);
        softApButton = findViewById(R.id.btn_soft_ap);
        statusView = findViewById(R.id.tv_config_status);
        // 设备联网后才能添加
        addButton.setVisibility(View.GONE);
        softApButton.setOnClickListener(v -> startSoftApConfig());
    }

    private void startSoftApConfig() {
        // Only the SSID is trimmed and required; the password is passed untrimmed and may be
        // empty.
        String ssid = ssidEdit.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.showToast(this, getString(R.string.lc_wifi_ssid_hint));
            return;
        }
        // The button stays disabled while a configuration and its polling chain run, so a second
        // pair cannot start; only the error branch enables it again.
        softApButton.setEnabled(false);
        statusView.setText(R.string.lc_config_wifi_running);
        LCOpenSDK_SoftAPConfig.startSoftAPConfig(ssid, passwordEdit.getText().toString(), deviceSerial, sc,
                new Handler(), CONFIG_TIMEOUT_MS);
        // Every 2 s flatMap starts a status request, so slow requests can overlap. firstOrError
        // takes the first reply equal to 1 and cancels the interval, and timeout turns 60 s
        // without such a reply into an error. An error from any single request also ends the chain
        // in the failure branch.
        disposables.add(Observable.interval(POLL_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .flatMap(tick -> LCHttpDataApi.checkOnlineStatus(houseId, deviceSerial))
                .filter(online -> online == 1)
                .firstOrError()
                .timeout(CONFIG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(online -> {
                    statusView.setText(R.string.lc_config_wifi_online);
                    addButton.setVisibility(View.VISIBLE);
                }, e -> {
                    softApButton.setEnabled(true);
                    statusView.setText(R.string.lc_config_wifi_failed);
                }));
    }
}
