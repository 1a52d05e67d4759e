/*
 * Keeps an activity's orientation and a fullscreen toggle in step: checking the toggle requests
 * landscape, unchecking requests portrait, and portrait or landscape called from code also update
 * the toggle. Sensor rotation can be turned on, and postOnStop turns it off again, locking the
 * orientation then showing.
 */
package com.branoro.ezcamera.ui.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.CompoundButton;

import com.videogo.widget.CheckTextButton;

/**
 * 播放页横竖屏切换：全屏按钮切换横竖屏，允许时跟随重力感应旋转
 */
public class ScreenOrientationHelper {
    private final Activity activity;
    private final CheckTextButton fullscreenButton;
    /**
     * Records whether sensor rotation was last enabled, so postOnStop only locks the orientation
     * when needed.
     */
    private boolean sensorEnabled;

    public ScreenOrientationHelper(Activity activity, CheckTextButton fullscreenButton) {
        this.activity = activity;
        this.fullscreenButton = fullscreenButton;
        // With no button only the requested orientation changes.
        if (fullscreenButton != null) {
            fullscreenButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        landscape();
                    } else {
                        portrait();
                    }
                }
            });
        }
    }

    public void enableSensorOrientation() {
        sensorEnabled = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void disableSensorOrientation() {
        sensorEnabled = false;
        // Locks the orientation now showing so turning the sensor off does not flip the screen;
        // any value other than landscape locks portrait.
        int current = activity.getResources().getConfiguration().orientation;
        activity.setRequestedOrientation(current == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void portrait() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setChecked(false);
    }

    public void landscape() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setChecked(true);
    }

    /**
     * 页面停止时不再跟随重力感应
     */
    public void postOnStop() {
        if (sensorEnabled) {
            disableSensorOrientation();
        }
    }

    private void setChecked(boolean checked) {
        // Setting the button only when its state differs keeps the call made from the
        // checked-change listener from setting it again.
        if (fullscreenButton != null && fullscreenButton.isChecked() != checked) {
            fullscreenButton.setChecked(checked);
        }
    }
}
