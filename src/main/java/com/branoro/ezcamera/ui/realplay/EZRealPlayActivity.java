/*
 * Live view for one camera: onCreate reads camera and device info from the intent, builds a title,
 * a 16:9 surface and two buttons in code, and creates a player for the camera's serial and number
 * with its stored verify code. Playback then follows the surface, starting when it is created and
 * stopping when it is destroyed, and the player is released in onDestroy. The playback button
 * opens PlayBackListActivity for the current time; the settings button opens CameraSettingActivity
 * with this intent's extras plus both info objects.
 */
package com.branoro.ezcamera.ui.realplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ezcamera.list.PlayBackListActivity;
import com.branoro.ezcamera.ui.activity.CameraSettingActivity;
import com.branoro.ezcamera.ui.util.DataManager;
import com.branoro.msmartsdk.R;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.DateTimeUtil;

/**
 * 萤石摄像头实时预览，可进入回放和设置
 */
public class EZRealPlayActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private EZCameraInfo cameraInfo;
    private EZDeviceInfo deviceInfo;
    private EZPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        deviceInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // The title stays blank without device info.
        title.setText(deviceInfo != null ? deviceInfo.getDeviceName() : null);
        SurfaceView surfaceView = new SurfaceView(this);
        int width = getResources().getDisplayMetrics().widthPixels;
        Button playback = new Button(this);
        playback.setText(R.string.ez_playback);
        Button settings = new Button(this);
        settings.setText(R.string.ez_settings);
        root.addView(title);
        // Height is 9/16 of the screen width, e.g. 1080 px wide gives 607 px after integer
        // division.
        root.addView(surfaceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
        root.addView(playback);
        root.addView(settings);
        setContentView(root);

        playback.setOnClickListener(v -> {
            Intent intent = new Intent(this, PlayBackListActivity.class);
            // Passing the current time makes the playback list cover today up to now.
            intent.putExtra("queryDate", DateTimeUtil.getNow());
            intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
            startActivity(intent);
        });
        settings.setOnClickListener(v -> {
            Intent intent = new Intent(this, CameraSettingActivity.class);
            // All extras this screen was started with are copied, then both info objects are added
            // under the keys the settings screen reads.
            intent.putExtras(getIntent());
            intent.putExtra("deviceInfo", deviceInfo);
            intent.putExtra("cameraInfo", cameraInfo);
            startActivity(intent);
        });

        // Without camera info no player is made and no surface callback is registered, so the
        // video never starts.
        if (cameraInfo != null) {
            player = EZOpenSDK.getInstance().createPlayer(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo());
            player.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(cameraInfo.getDeviceSerial()));
            surfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            // The surface is attached before starting so the player has somewhere to draw.
            player.setSurfaceHold(holder);
            player.startRealPlay();
        }
    }

    /**
     * Size changes need no action.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // The holder stops being usable once the surface is destroyed, so play stops and the
            // player lets go of it; surfaceCreated starts it again when a new surface appears.
            player.stopRealPlay();
            player.setSurfaceHold(null);
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // The player is handed back to the SDK when the screen is destroyed.
            EZOpenSDK.getInstance().releasePlayer(player);
        }
        super.onDestroy();
    }
}
