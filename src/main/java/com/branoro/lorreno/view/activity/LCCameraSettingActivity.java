/*
 * Shows a settings screen for one camera, filled from Intent extras that start() packs, and keeps
 * its shield, rotate and motion-alert switches in step with the server through LCHttpDataApi.
 * initViewsAndEvents reads the extras, binds the views, then fires four independent requests: a
 * version check and three status loads. Every request subscribes on the io scheduler and observes
 * on the main thread, so each observer can touch views directly. Each subscription is added to one
 * CompositeDisposable, which onDestroy disposes. Switch clicks send the new state to the server,
 * and the shield, rotate and alert observers set the switch back when the reply reports failure;
 * renaming and deleting go through other screens and EventBus events.
 */
package com.branoro.lorreno.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.base.SmartBaseActivity;
import com.branoro.basecore.ai.b2b.core.model.DeviceBean;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.ezcamera.model.bean.HKCameraBean;
import com.branoro.ezcamera.ui.activity.DeviceInfoEditActivity;
import com.branoro.lorreno.business.LCHttpDataApi;
import com.branoro.libui.smart.lib.ui.dialog.CommonDialog;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.utils.ActivityManagerUtil;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 乐橙摄像机设置页面
 */

public class LCCameraSettingActivity extends SmartBaseActivity implements View.OnClickListener {

    /**
     * The three switches show server state loaded at start, and their update observers revert them
     * when a change is refused.
     */
    private SwitchCompat shieldSwitch;
    private SwitchCompat moveAlertSwitch;
    private SwitchCompat rotateSwitch;
    private Button deleteButton;
    private View networkView;
    private ImageView backButton;
    private TextView cameraNameText, versionText, deviceSerialText;

    /**
     * Read from the launching Intent in initViewsAndEvents. houseId and deviceSerial address most
     * server calls, devCode is used for renaming and deleting, and channelId is used only by the
     * rotate status query.
     */
    private String houseId;
    private String devCode;
    private String deviceName;
    private String firmwareVersion;
    private String channelId;
    /**
     * Set by checkUpdateVersion only when the device reports it can be upgraded; otherwise they
     * stay null and are passed to LCUpdateActivity as they are.
     */
    private String upgradeVersion;
    private String deviceSerial;
    private String upgradeDescription;
    /**
     * Every observer's onSubscribe adds to this, so it must exist before any request is fired.
     */
    private CompositeDisposable disposables;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_lorreno_setting;
    }

    @Override
    public void initViewsAndEvents() {
        super.initViewsAndEvents();
        // Registering here lets finishAllActivity, called after a successful delete, close this
        // screen as well.
        ActivityManagerUtil.getInstance().addActivity(this);
        // Must be created before the requests at the end of this method, whose observers add their
        // subscriptions to it.
        disposables = new CompositeDisposable();
        houseId = getIntent().getStringExtra("houseId");
        devCode = getIntent().getStringExtra("devCode");
        deviceSerial = getIntent().getStringExtra("deviceSerial");
        deviceName = getIntent().getStringExtra("devName");
        firmwareVersion = getIntent().getStringExtra("version");
        channelId = getIntent().getStringExtra("channelId");
        backButton = (ImageView) findViewById(R.id.iv_back);
        cameraNameText = (TextView) findViewById(R.id.tv_camera_name_value);
        versionText = (TextView) findViewById(R.id.tv_version);
        deviceSerialText = (TextView) findViewById(R.id.tv_device_serial);
        shieldSwitch = (SwitchCompat) findViewById(R.id.switch_camera_shield);
        rotateSwitch = (SwitchCompat) findViewById(R.id.switch_camera_rotate);
        moveAlertSwitch = (SwitchCompat) findViewById(R.id.switch_check_move);
        deleteButton = (Button) findViewById(R.id.btn_camera_delete);
        networkView = findViewById(R.id.rl_camera_network);

        // An empty name or version keeps the layout's default text, but the serial is set even
        // when its extra is missing.
        if (!TextUtils.isEmpty(deviceName)) {
            cameraNameText.setText(deviceName);
        }
        if (!TextUtils.isEmpty(firmwareVersion)) {
            versionText.setText(firmwareVersion);
        }
        deviceSerialText.setText(deviceSerial);

        backButton.setOnClickListener(this);
        cameraNameText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shieldSwitch.setOnClickListener(this);
        rotateSwitch.setOnClickListener(this);
        moveAlertSwitch.setOnClickListener(this);
        networkView.setOnClickListener(this);
        versionText.setOnClickListener(this);
        // The four requests run with no ordering between them; each updates only its own view, so
        // replies may arrive in any order.
        checkUpdateVersion();
        loadShieldStatus();
        loadRotateStatus();
        loadMoveAlertStatus();
    }

    @Override
    public boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Delivered on the main thread. Only event code 114 with a non-null payload is handled; the
     * payload is cast to DeviceBean and its devName replaces the shown name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCenterEventInMainThread(EventCenter event) {
        if (114 == event.getEventCode()) {
            if (null != event.getData()) {
                DeviceBean deviceBean = (DeviceBean)event.getData();
                cameraNameText.setText(deviceBean.devName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Click sources are matched by identity against the views registered in
        // initViewsAndEvents.
        if (v == cameraNameText) {
            // The bean takes the name currently shown rather than the Intent extra, so a name
            // already changed by the 114 event is the one that gets edited.
            DeviceBean deviceBean = new HKCameraBean();
            deviceBean.devId = devCode;
            deviceBean.devName =cameraNameText.getText().toString();
            deviceBean.idType = "camera-lorreno";
            Intent intent = new Intent(this, DeviceInfoEditActivity.class);
            intent.putExtra("edit_type", 1);
            intent.putExtra("data_bean", deviceBean);
            startActivity(intent);
        } else if (v == deleteButton) {
            showDeleteDialog();
        } else if (v == backButton) {
            finish();
        } else if (v == shieldSwitch) {
            updateCameraCover(shieldSwitch.isChecked() ? 1 : 0);
        } else if (v == rotateSwitch) {
            updateRotate(rotateSwitch.isChecked()? 1 : 0);
        } else if (v == networkView) {
            LCNetworkSettingActivity.start(this, houseId, deviceSerial);
        } else if (v == moveAlertSwitch) {
            // The alert update takes the boolean directly rather than a 1/0 int.
            updateAlarmStatus(moveAlertSwitch.isChecked());
        } else if (v == versionText) {
            // Passes the shown version, which checkUpdateVersion may have replaced with the server
            // value. upgradeVersion and upgradeDescription are still null if the check has not
            // filled them.
            LCUpdateActivity.start(this, houseId, deviceSerial, versionText.getText().toString(), upgradeVersion, upgradeDescription);
        }
    }

    /**
     * Asks for confirmation, with the Intent's deviceName in the message. Only the confirm button
     * leads to deleteCamera; any other button returns without action.
     */
    private void showDeleteDialog() {
        DialogUtils.getDialogBuilder(this).setTitle(R.string.device_del_name).
                setMessage(mContext.getString(R.string.device_delete_info, deviceName)).
                setPositiveButton(R.string.sure).
                setNegativeButton(R.string.cancel).
                setClickCallBack(new CommonDialog.DialogCallback() {
                    @Override
                    public void onDialogCallback(boolean isConfirmButton, boolean isCheckBoxChecked, int btnIndex) {
                        if (!isConfirmButton) {
                            return;
                        }
                        deleteCamera();
                    }
                }).show();
    }

    /**
     * The extra keys must match those read in initViewsAndEvents; note that deviceId is stored
     * under "devCode".
     */
    public static void start(Context context, String houseId, String deviceId, String deviceSerial, String deviceName, String firmwareVersion, String channelId) {
        Intent intent = new Intent(context, LCCameraSettingActivity.class);
        intent.putExtra("houseId", houseId);
        intent.putExtra("deviceSerial", deviceSerial);
        intent.putExtra("devCode", deviceId);
        intent.putExtra("devName", deviceName);
        intent.putExtra("version", firmwareVersion);
        intent.putExtra("channelId", channelId);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disposables is null only if the screen is destroyed before initViewsAndEvents has run.
        if (null != disposables) {
            disposables.dispose();
        }
    }

    @SuppressLint("CheckResult")
    private void deleteCamera() {
        // Captured because inside the anonymous observer, this refers to the observer and not to
        // the activity.
        final Context context = this;
        // The loading dialog stays up until handleDeleteResult or onPostError dismisses it.
        DialogUtils.showLoadingDialog(this, getString(R.string.loading));
        LCHttpDataApi.deleteCamera(devCode).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribeWith(new BaseObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Object response) {
                handleDeleteResult((Boolean) response);
            }

            @Override
            public void onPostError(Throwable e) {
                super.onPostError(e);
                DialogUtils.dismissLoadingDialog(context);
            }

            // On true it shows a toast, posts event 2134 with a bean carrying devCode, deviceName
            // and the device type, then finishes every activity registered with
            // ActivityManagerUtil, this one included. On false it only dismisses the dialog, and
            // the screen stays open.
            private void handleDeleteResult(Boolean response) {
                DialogUtils.dismissLoadingDialog(context);
                if (response) {
                    HKCameraBean deviceBean = new HKCameraBean();
                    deviceBean.devId = devCode;
                    deviceBean.devName = deviceName;
                    deviceBean.deviceType = "camera-lorreno";
                    ToastUtil.showToast(context, R.string.del_success);
                    EventBus.getDefault().post(new EventCenter<>(2134, deviceBean));
                    ActivityManagerUtil.getInstance().finishAllActivity();
                }
            }
        });
    }

    /**
     * Here the API reply is a Boolean. false puts the switch back to !checked, which is the state
     * it had before the click.
     */
    private void updateAlarmStatus(final boolean checked) {
        Context context = this;
        LCHttpDataApi.modifyDeviceAlarmStatus(houseId, deviceSerial, checked)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new BaseObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object response) {
                       handleAlarmResult((Boolean)response);
                    }

                    private void handleAlarmResult(Boolean response) {
                        if (response) {
                            ToastUtil.showToast(context, "操作成功" );
                        } else {
                            moveAlertSwitch.setChecked(!checked);
                        }
                    }
                });
    }


    @SuppressLint("CheckResult")
    private void updateCameraCover(final int cover) {
        Context context = this;
        LCHttpDataApi.cameraCover(houseId, deviceSerial, cover).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribeWith(new BaseObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Object response) {
                handleCoverResponse((MSHomeResponse)response);
            }

           private void handleCoverResponse(MSHomeResponse msHomeResponse) {
               if (msHomeResponse.getErrorCode() == 0) {
                   ToastUtil.showToast(context, "操作成功" );
               } else {
                   shieldSwitch.setChecked(cover != 1);
               }
           }
        });
    }

    @SuppressLint("CheckResult")
    private void updateRotate(final int rotate) {
        Context context = this;
        LCHttpDataApi.rotateCamera(houseId, deviceSerial, rotate).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribeWith(new BaseObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Object response) {
                handleRotateResponse((MSHomeResponse)response);
            }

            private void handleRotateResponse(MSHomeResponse msHomeResponse) {
                if (msHomeResponse.getErrorCode() == 0) {
                    ToastUtil.showToast(context, "操作成功" );
                } else {
                    rotateSwitch.setChecked(rotate != 1);
                }
            }
        });
    }

    /**
     * getData holds a raw JSON string. Only the first entry of data.deviceVersionList is read, and
     * it fills the version text and, when an upgrade is offered, the two upgrade fields.
     */
    private void checkUpdateVersion() {
        LCHttpDataApi.checkUpdateVersion(houseId, deviceSerial)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object msHomeResponse) {
                        handleVersionResponse((MSHomeResponse)msHomeResponse);
                    }

                    private void handleVersionResponse(MSHomeResponse msHomeResponse) {
                        try {
                            // A missing key, a non-object entry or an empty list throws here or in
                            // the reads below; the catch then leaves the version text and upgrade
                            // fields as they were.
                            JSONArray array = new JSONObject(msHomeResponse.getData()).getJSONObject("data").
                                    getJSONArray("deviceVersionList");
                            if (null != array) {
                                JSONObject object = array.getJSONObject(0);

                                String version = object.getString("version");
                                if (!TextUtils.isEmpty(version)) {
                                    versionText.setText(version);
                                }

                                // getBoolean throws if canBeUpgrade is absent. When it is false,
                                // upgradeVersion and upgradeDescription keep their previous
                                // values.
                                boolean canUpgrade = object.getBoolean("canBeUpgrade");
                                if (canUpgrade) {
                                    JSONObject update = object.getJSONObject("upgradeInfo");
                                    if (null != update) {
                                        upgradeVersion = update.getString("version");
                                        upgradeDescription = update.getString("description");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are only logged, and the raw reply is logged afterwards
                            // either way.
                            LogUtils.e("LCCameraSettingActivity : " + e.getMessage());
                        }
                        LogUtils.d(TAG, msHomeResponse.getData());
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void loadMoveAlertStatus() {
        // The server reply is an Integer; only 1 turns the switch on, and any other value turns it
        // off.
        LCHttpDataApi.getMoveAlertStatus(houseId, deviceSerial)
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribeWith(new BaseObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Object o) {
                handleMoveAlertStatus((Integer)o);
            }

            private void handleMoveAlertStatus(Integer integer) {
                // Setting the switch from code does not fire its OnClickListener, so loading the
                // state does not send an update request back.
                moveAlertSwitch.setChecked(integer == 1);
            }
        });
    }


    @SuppressLint("CheckResult")
    private void loadShieldStatus() {
        // Uses the same 1-means-on rule as the motion-alert status.
        LCHttpDataApi.getShieldStatus(houseId, deviceSerial).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribeWith(new BaseObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Object o) {
                handleShieldStatus((Integer)o);
            }

            private void handleShieldStatus(Integer status) {
                shieldSwitch.setChecked(status == 1);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void loadRotateStatus() {
        // This is the only request that also sends channelId.
        LCHttpDataApi.getRotateStatus(houseId, deviceSerial, channelId).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribeWith(new BaseObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Object o) {
                handleRotateStatus((Integer)o);
            }

            private void handleRotateStatus(Integer o) {
                rotateSwitch.setChecked(o == 1);
            }
        });
    }
}
