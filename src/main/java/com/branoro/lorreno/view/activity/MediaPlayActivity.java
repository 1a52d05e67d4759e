/*
 * Builds a bare screen from intent extras, showing a title and device name with buttons for
 * playback and settings, and forwards uuid, houseId and deviceSerial. For settings, the channel
 * number is the text before the first "$" in the uuid, so "3$ABC" gives "3", and a null uuid or
 * one without "$" gives "0". A missing extra is read as null and passed on unchanged.
 */
package com.branoro.lorreno.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.msmartsdk.R;

/**
 * 乐橙通道实时预览（UUID 为通道），可进入录像回放和设置
 */
public class MediaPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String uuid = getIntent().getStringExtra("UUID");
        final String houseId = getIntent().getStringExtra("houseId");
        final String deviceSerial = getIntent().getStringExtra("deviceSerial");
        // Views are built in code rather than from a layout, so the order of the addView calls
        // decides the screen order: title, name, playback, settings.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("MEDIA_TITLE"));
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("devName"));
        Button playback = new Button(this);
        playback.setText(R.string.ez_playback);
        root.addView(title);
        root.addView(name);
        Button settings = new Button(this);
        settings.setText(R.string.ez_settings);
        root.addView(playback);
        root.addView(settings);
        setContentView(root);
        playback.setOnClickListener(v -> MediaPlayBackActivity.start(this, uuid, houseId, deviceSerial));
        // uuid 为 通道号$设备序列号；固件版本由设置页向云端查询
        settings.setOnClickListener(v -> LCCameraSettingActivity.start(this, houseId, getIntent().getStringExtra("devCode"),
                deviceSerial, getIntent().getStringExtra("devName"), null,
                uuid != null && uuid.contains("$") ? uuid.substring(0, uuid.indexOf('$')) : "0"));
    }
}
