/*
 * Shows and edits the settings of one camera: its name, lens rotation, video encryption, lens
 * shield, SD card state, firmware update, verification code, playback and deletion.
 * initViewsAndEvents reads the intent extras and fills the views, then loadVerifyCode and
 * loadDeviceData start RxJava requests that run on the io scheduler and report back on the main
 * thread. Every subscription goes into one CompositeDisposable, which is cleared in onDestroy.
 * Three volatile flags let whichever load finishes last dismiss the shared loading dialog. The
 * progress of a shield operation lives in a shared preference key, which the activity watches
 * while resumed.
 */
package com.branoro.ezcamera.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.base.MSmartInternalException;
import com.branoro.basecore.ai.b2b.core.base.SmartBaseActivity;
import com.branoro.basecore.ai.b2b.core.model.DeviceBean;
import com.branoro.basecore.ai.b2b.core.model.PreferencesManager;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.basecore.ai.b2b.core.util.ScreenUtils;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.ezcamera.HkNet.HKHttpClient;
import com.branoro.ezcamera.helper.EzCameraManager;
import com.branoro.ezcamera.list.PlayBackListActivity;
import com.branoro.ezcamera.model.bean.HKCameraBean;
import com.branoro.ezcamera.model.bean.HKCameraManager;
import com.branoro.ezcamera.ui.receiver.ShieldOperationReceiver;
import com.branoro.ezcamera.widget.SaveVerifyCodeDialog;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.libui.smart.lib.ui.weex.WXEntryActivity;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZStorageStatus;
import com.videogo.util.DateTimeUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像机设置
 */
public class CameraSettingActivity extends SmartBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    /**
     * Holds every request subscription made by this screen so that onDestroy can cancel them
     * together; it is created in initViewsAndEvents, so no request may start before that.
     */
    private CompositeDisposable disposables;
    /**
     * Replaced right after launch by the copy that HKCameraManager holds for the same serial;
     * encryption state and name edits are written into this object.
     */
    private EZDeviceInfo deviceInfo = null;
    private EZCameraInfo cameraInfo = null;
    private EZDeviceVersion deviceVersion = null;
    private EZStorageStatus storageStatus = null;
    /**
     * Each of these three flags is set by its load's terminal callback. The loading dialog is
     * dismissed only when all three are true.
     */
    private volatile boolean storageLoaded = false; // 存储状态是否加载完成
    private volatile boolean versionLoaded = false; // 固件版本是否加载完成
    /**
     * Seeded from the "getShieldStatus" extra. When that extra is true, the shield status request
     * is skipped and the stored cameraBean values are used.
     */
    private volatile boolean shieldLoaded = false; // 遮蔽状态是否加载完成
    /**
     * The file "android_smartliving_pref_file", which holds "Local_Shield_Operation_Status"; this
     * activity listens for changes while resumed.
     */
    private SharedPreferences preferences; // 遮蔽操作状态检测
    private HKCameraBean cameraBean;
    private String houseId;
    private String masterId;
    private boolean myHouseFlag; // 模式判断 true : 我的房子、false : 分享给我的房子
    private String deviceSerial;
    private String verifyCode;
    private boolean isMyHouse;
    /**
     * Schedules the delayed ShieldOperationReceiver broadcast after a shield change succeeds.
     */
    private AlarmManager alarmManager;

    private TextView cameraNameText;
    private View rotateLayout;
    private View rotateDivider;
    private Switch encryptSwitch;
    /**
     * Kept so it can be detached and reattached around setChecked calls made by code. Without
     * this, reverting the switch would start another encryption request.
     */
    private CompoundButton.OnCheckedChangeListener encryptCheckListener;
    private View shieldLayout;
    private Switch shieldSwitch;
    /**
     * Kept for the same reason as encryptCheckListener: setShieldEnabled detaches it while a
     * request runs and while a failed change is rolled back.
     */
    private CompoundButton.OnCheckedChangeListener shieldCheckListener;
    private TextView shieldStatusText; //遮蔽操作进度文本
    private TextView sdCardStatusText;
    private View verifyCodeLayout;
    private TextView verifyCodeText;
    private View deviceSerialLayout;
    private TextView deviceSerialText;

    private TextView checkStatusText;
    private View checkUpdateLayout;
    public static final int RESULT_CODE_DELETE_DEVICE = 10001; //删除设备

    /**
     * Posted once all three loads have finished; the handler then dismisses the loading dialog on
     * the thread that owns the handler.
     */
    public static final int MSG_LOADING_DONE = 1010;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOADING_DONE) {
                DialogUtils.dismissLoadingDialog(mContext);
            }
        }
    };

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_camera_settings;
    }

    @Override
    public boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void initViewsAndEvents() {
        // Views are looked up first because the extra handling below writes into them at once.
        initViews();
        houseId = getIntent().getStringExtra("houseId");
        masterId = getIntent().getStringExtra("masterId");
        isMyHouse = getIntent().getBooleanExtra("is_my_house", false);
        cameraBean = (HKCameraBean) getIntent().getSerializableExtra("deviceBean");
        deviceInfo = getIntent().getParcelableExtra("deviceInfo");
        // The intent must carry the "deviceInfo" extra, because its serial is read here before any
        // null check; the result may still be null if the manager has no entry for that serial.
        deviceInfo = HKCameraManager.getInstance().getEZDeviceInfoById(deviceInfo.getDeviceSerial());
        cameraInfo = getIntent().getParcelableExtra("cameraInfo");
        shieldLoaded = getIntent().getBooleanExtra("getShieldStatus", false);
        disposables = new CompositeDisposable();
        preferences = getSharedPreferences("android_smartliving_pref_file", Context.MODE_PRIVATE);
        if (deviceInfo != null) {
            // The name comes from cameraBean, not deviceInfo, so the "deviceBean" extra is
            // expected whenever deviceInfo resolves.
            cameraNameText.setText(cameraBean.devName);
            if (!TextUtils.isEmpty(deviceInfo.getDeviceSerial())) {
                deviceSerialLayout.setVisibility(View.VISIBLE);
                deviceSerialText.setText(deviceInfo.getDeviceSerial());
            }
            // 是否可以旋转摄像机，如果不可以旋转，隐藏"摄像镜头旋转"项
            if (!deviceInfo.isSupportMirrorCenter()) {
                rotateLayout.setVisibility(View.GONE);
                rotateDivider.setVisibility(View.GONE);
            }
            if (!deviceInfo.isSupportUpgrade()) {
                checkUpdateLayout.setVisibility(View.GONE);
            }
            // The initial state is set before the listener is attached, so filling the switch does
            // not call onEncryptToggled.
            encryptSwitch.setChecked(deviceInfo.getIsEncrypt() == 1);
            encryptCheckListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onEncryptToggled();
                }
            };
            encryptSwitch.setOnCheckedChangeListener(encryptCheckListener);
        }
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The verification code lookup runs before loadDeviceData. Both fire requests without
        // waiting, so their results can arrive in any order.
        loadVerifyCode();
        loadDeviceData();
    }

    private void initViews() {
        cameraNameText = (TextView) findViewById(R.id.tv_camera_name_value);
        rotateLayout = findViewById(R.id.rl_camera_rotate);
        rotateDivider = findViewById(R.id.rotate_top_divider);
        encryptSwitch = (Switch) findViewById(R.id.switch_video_encrypt);
        shieldLayout = findViewById(R.id.rl_camera_shield);
        shieldSwitch = (Switch) findViewById(R.id.switch_camera_shield);
        shieldStatusText = (TextView) findViewById(R.id.camera_shield_status);
        sdCardStatusText = (TextView) findViewById(R.id.tv_sdcard_status_value);
        verifyCodeLayout = findViewById(R.id.rl_verify_code);
        verifyCodeText = (TextView) findViewById(R.id.tv_verify_code_value);
        deviceSerialLayout = findViewById(R.id.rl_device_serial);
        deviceSerialText = (TextView) findViewById(R.id.tv_device_serial_value);


        checkStatusText = (TextView) findViewById(R.id.tv_check_status_value);
        checkUpdateLayout = findViewById(R.id.rl_check_update);

        findViewById(R.id.rl_camera_name).setOnClickListener(this);
        findViewById(R.id.rl_sdcard_status).setOnClickListener(this);
        findViewById(R.id.rl_record).setOnClickListener(this);
        findViewById(R.id.btn_camera_delete).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCenterEventInMainThread(EventCenter eventCenter) {
        // Both EventBus subscribers in this class receive every EventCenter, so each one filters
        // on the event code.
        if (114 == eventCenter.getEventCode()) { // 名称修改
            if (eventCenter.getData() != null) {
                // The new name is copied into all four places that show or send it, so later
                // edits, the delete dialog and playback all use the same name.
                DeviceBean deviceBean = (DeviceBean) eventCenter.getData();
                cameraNameText.setText(deviceBean.devName);
                cameraBean.devName = deviceBean.devName;
                deviceInfo.setDeviceName(deviceBean.devName);
                cameraInfo.setCameraName(deviceBean.devName);
            }
        } else if (127 == eventCenter.getEventCode()) {
            try {
                String device = (String) eventCenter.getData();
                if (device != null) {
                    device.equals(deviceInfo.getDeviceSerial());
                }
            } catch (Exception e) {
            }
        } else if (181 == eventCenter.getEventCode()) { // SD卡状态刷新
            try {
                // A payload that is not an Integer, or a missing storageStatus, throws here. The
                // exception is printed and the rebuild below still runs.
                int sdStatus = (int) eventCenter.getData();
                storageStatus.setStatus(sdStatus);
                updateSdCardStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rebuilding the screen rereads every intent extra, reattaches the listeners and
            // starts all remote loads again, showing the loading dialog again.
            initViewsAndEvents();

        } else if (116 == eventCenter.getEventCode()) {
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_camera_name) {
            if (deviceInfo != null) {
                Intent intent = new Intent(CameraSettingActivity.this, DeviceInfoEditActivity.class);
                intent.putExtra("edit_type", 1);
                intent.putExtra("data_bean", cameraBean);
                intent.putExtra("masterId", masterId);
                startActivity(intent);
            } else {
                ToastUtil.showToast(this, getString(R.string.device_info_is_null));
            }
        } else if (i == R.id.rl_camera_rotate) {
            if (deviceInfo != null) {
                rotateCamera2();
            } else {
                ToastUtil.showToast(this, getString(R.string.device_info_is_null));
            }
        } else if (i == R.id.rl_sdcard_status) {
            // This row responds only after the firmware version has loaded; until then it shows
            // the device-info toast. Status 0 only updates the label, while statuses 1 to 4 also
            // open SD card settings with the status, for example 2 shows "not formatted" and
            // passes 2 on.
            if (deviceVersion != null) {
                if (storageStatus == null) {
                    ToastUtil.showToast(this, R.string.storage_status_is_null);
                } else {
                    int status = storageStatus.getStatus();
                    if (status == 0) {
                        sdCardStatusText.setText(R.string.sd_card_status_using);
                    } else if (1 == status) {
                        sdCardStatusText.setText(R.string.sd_card_status_exception);
                        SDCardSettingActivity.startSDCardSettingActivity(
                                mContext,
                                deviceInfo.getDeviceSerial(),
                                status);
                    } else if (2 == status) {
                        sdCardStatusText.setText(R.string.sd_card_status_not_formatted);
                        SDCardSettingActivity.startSDCardSettingActivity(
                                mContext,
                                deviceInfo.getDeviceSerial(),
                                status);
                    } else if (3 == status) {
                        // Formatting uses the short "lite" label here, while updateSdCardStatus
                        // uses the full formatting label for the same status 3.
                        sdCardStatusText.setText(R.string.sd_card_formatting_lite);
                        SDCardSettingActivity.startSDCardSettingActivity(
                                mContext,
                                deviceInfo.getDeviceSerial(),
                                status);
                    } else if (4 == status) {
                        sdCardStatusText.setText(R.string.sd_card_status_exception);
                        SDCardSettingActivity.startSDCardSettingActivity(
                                mContext,
                                deviceInfo.getDeviceSerial(),
                                status);
                    }
                }
            } else {
                ToastUtil.showToast(this, getString(R.string.device_info_is_null));
            }
        } else if (i == R.id.rl_check_update) {
            if (deviceInfo != null) {
                if (deviceVersion == null) {
                    ToastUtil.showToast(this, getString(R.string.device_version_is_null));
                } else {
                    CameraFirmwareUpdateActivity.startCameraFirmwareUpdateActivity(
                            mContext,
                            deviceInfo.getDeviceSerial(),
                            deviceVersion.getIsNeedUpgrade(),
                            deviceVersion.getCurrentVersion(),
                            deviceVersion.getNewestVersion());
                }
            } else {
                ToastUtil.showToast(this, getString(R.string.device_info_is_null));
            }
        } else if (i == R.id.rl_record) {
            Intent intent = new Intent(this, PlayBackListActivity.class);
            // The playback list opens on today's date and receives the camera under the key that
            // the playback list reads.
            intent.putExtra("queryDate", DateTimeUtil.getNow());
            intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
            intent.putExtra("is_my_house", myHouseFlag);
            intent.putExtra("houseId", houseId);
            intent.putExtra("masterId", masterId);
            startActivity(intent);
        } else if (i == R.id.btn_camera_delete) {
            showDeleteDialog();
        } else if (i == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (disposables != null) {
            disposables.clear();
        }
        super.onDestroy();
    }

    private void showDeleteDialog() {
        DialogUtils.getDialogBuilder(this)
                .setTitle(R.string.device_del_name)
                .setMessage(mContext.getString(R.string.device_delete_info, cameraBean.devName))
                .setPositiveButton(R.string.sure)
                .setNegativeButton(R.string.cancel).setClickCallBack(
                (isLeftBtn, isChecked, which) -> {
                    // The dialog builder reports the confirm button as the left button, so any
                    // other button returns without deleting.
                    if (!isLeftBtn) {
                        return;
                    }
                    // Deletion result handling lives elsewhere. The 2134 event that
                    // onDeviceDeleteEvent listens for is what closes this screen.
                    EzCameraManager.deleteCamera(
                            CameraSettingActivity.this,
                            houseId,
                            masterId,
                            cameraBean);
                }).show();
    }

    /**
     * Maps the storage status code to a label; codes 1 and 4 share the exception label, and codes
     * outside 0 to 4 leave the current text unchanged.
     */
    private void updateSdCardStatus() {
        int status = this.storageStatus.getStatus();
        if (status == 0) {
            sdCardStatusText.setText(R.string.sd_card_status_using);
        } else if (1 == status) {
            sdCardStatusText.setText(R.string.sd_card_status_exception);
        } else if (2 == status) {
            sdCardStatusText.setText(R.string.sd_card_status_not_formatted);
        } else if (3 == status) {
            sdCardStatusText.setText(R.string.sd_card_formatting);
        } else if (4 == status) {
            sdCardStatusText.setText(R.string.sd_card_status_exception);
        }
    }


    private void rotateCamera2() {
        // The dialog is dismissed in onError or onComplete. onNext only reports whether the camera
        // accepted the rotation.
        DialogUtils.showLoadingDialog(this, getString(R.string.rotating));
        HKHttpClient.getInstance()
                .rotateCamera(deviceInfo.getDeviceSerial(), deviceInfo.getCameraNum())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean flag) {
                        ToastUtil.showToast(
                                CameraSettingActivity.this,
                                flag ? getString(R.string.rotate_success) : getString(R.string.rotate_failed));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(CameraSettingActivity.this, getString(R.string.rotate_failed));
                        DialogUtils.dismissLoadingDialog(mContext);
                    }

                    @Override
                    public void onComplete() {
                        DialogUtils.dismissLoadingDialog(mContext);
                    }
                });
    }

    private void onEncryptToggled() {
        // The direction comes from the stored flag on deviceInfo, not from the switch, which the
        // user has already flipped. Turning encryption off needs the code typed into
        // CameraEncryptDialog. Turning it on sends an empty code.
        if (deviceInfo.getIsEncrypt() == 1) {
            if (!isFinishing()) {
                // A dialog cannot be shown on a finishing activity, so the toggle is ignored in
                // that case.
                showDisableEncryptDialog();
            }
        } else {
            enableEncryption();
        }
    }

    private void enableEncryption() {
        DialogUtils.showLoadingDialog(mContext, getString(R.string.loading));
        HKHttpClient.getInstance().setDeviceEncryptStatus(
                deviceInfo.getDeviceSerial(),
                "",
                true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean flag) {
                        // onNext records whatever the server returned, but onComplete below then
                        // forces the flag to 1 on any run that ends normally.
                        deviceInfo.setIsEncrypt(flag ? 1 : 0);
                        ToastUtil.showToast(CameraSettingActivity.this, R.string.encrypt_password_open_success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtils.dismissLoadingDialog(mContext);
                        ToastUtil.showToast(CameraSettingActivity.this, R.string.encrypt_password_open_fail);
                        // The listener is detached so that putting the switch back to the stored
                        // state does not start another request.
                        encryptSwitch.setOnCheckedChangeListener(null);
                        encryptSwitch.setChecked(deviceInfo.getIsEncrypt() == 1);
                        encryptSwitch.setOnCheckedChangeListener(encryptCheckListener);
                    }

                    @Override
                    public void onComplete() {
                        DialogUtils.dismissLoadingDialog(mContext);
                        deviceInfo.setIsEncrypt(1);
                        // The user has already turned the switch on, so this normally changes
                        // nothing and raises no listener callback.
                        encryptSwitch.setChecked(true);
                    }
                });
    }

    private void showDisableEncryptDialog() {
        new CameraEncryptDialog(this).setOnCancelButtonClickListener(new CameraEncryptDialog.OnCancelButtonClickListener() {
            @Override
            public void onCancelButtonClick(Dialog dialog, EditText editText) {
                // Cancel puts the switch back to the stored state without a callback, so
                // encryption stays on and no request is sent.
                encryptSwitch.setOnCheckedChangeListener(null);
                encryptSwitch.setChecked(deviceInfo.getIsEncrypt() == 1);
                encryptSwitch.setOnCheckedChangeListener(encryptCheckListener);
                dialog.dismiss();
            }
        }).setOnConfirmButtonClickListener(new CameraEncryptDialog.OnConfirmButtonClickListener() {
            @Override
            public void onConfirmButtonClick(Dialog dialog, EditText editText) {
                DialogUtils.showLoadingDialog(mContext, getString(R.string.loading));
                // The typed code is sent as is, including when it is empty, and the server decides
                // whether it is valid.
                String password = editText.getText().toString();
                HKHttpClient.getInstance().setDeviceEncryptStatus(
                        deviceInfo.getDeviceSerial(),
                        password,
                        false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(Boolean flag) {
                                // The stored flag is cleared before the switch is updated. The
                                // switch is already off after the user's flip, so setChecked
                                // raises no callback even though the listener is attached.
                                deviceInfo.setIsEncrypt(0);
                                encryptSwitch.setChecked(false);
                                // The code dialog stays open on failure so the user can retry, and
                                // it is closed only on success.
                                dialog.dismiss();
                                DialogUtils.dismissLoadingDialog(mContext);
                                ToastUtil.showToast(CameraSettingActivity.this, R.string.encrypt_password_open_success);
                            }

                            @Override
                            public void onError(Throwable e) {
                                encryptSwitch.setOnCheckedChangeListener(null);
                                encryptSwitch.setChecked(deviceInfo.getIsEncrypt() == 1);
                                encryptSwitch.setOnCheckedChangeListener(encryptCheckListener);
                                if (e instanceof BaseException) {
                                    // Error code 120010 gets the dedicated verification-code
                                    // toast; every other error shows its own message.
                                    if (120010 == ((BaseException) e).getErrorCode()) {
                                        ToastUtil.showToast(CameraSettingActivity.this, getString(R.string.verify_code_error));
                                    } else {
                                        ToastUtil.showToast(CameraSettingActivity.this, e.getMessage());
                                    }
                                } else {
                                    ToastUtil.showToast(CameraSettingActivity.this, e.getMessage());
                                }

                                DialogUtils.dismissLoadingDialog(mContext);
                            }
                        });
            }
        }).show();
    }

    /**
     * Runs after the shield state is known, whether from the intent, a successful request or a
     * failed one. The row is shown only when shieldSupport is 1, so support codes 0 and 2 both
     * hide it.
     */
    private void initShieldView() {
        shieldLayout.setVisibility(cameraBean.shieldSupport == 1 ? View.VISIBLE : View.GONE);
        shieldSwitch.setChecked(cameraBean.shieldStatus != 0);
        // A new listener is made on each call and stored, so setShieldEnabled always reattaches
        // the one that is current.
        shieldCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setShieldEnabled(isChecked);
            }
        };
        shieldSwitch.setOnCheckedChangeListener(shieldCheckListener);
        // 刷新闭眼操作
        refreshShieldView();
    }

    /**
     * Clicks are blocked and the listener is detached until the request ends, which stops a second
     * toggle while one is in flight.
     */
    private void setShieldEnabled(final boolean isShield) {
        DialogUtils.showLoadingDialog(this,
                getString(isShield ? R.string.camera_lens_closed : R.string.cancel_lens_closed));
        shieldSwitch.setClickable(false);
        shieldSwitch.setOnCheckedChangeListener(null);
        EzCameraManager.setEZCameraShieldStatus(
                cameraBean.deviceSerial,
                isShield ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(String result) {
                        // Request code 0 with no flags gives the same PendingIntent every time, so
                        // a new shield change replaces an alarm that has not yet fired instead of
                        // adding a second one.
                        Intent intent = new Intent(CameraSettingActivity.this, ShieldOperationReceiver.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                CameraSettingActivity.this,
                                0,
                                intent,
                                0);
                        // The broadcast is due 22 × 1000 = 22000 ms from now on the wall clock;
                        // RTC_WAKEUP wakes the device if it is asleep.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + 22 * 1000,
                                pendingIntent);
                        // The new state is stored before the preference is written, so
                        // refreshShieldView, if triggered by that write, picks the right progress
                        // label.
                        cameraBean.shieldStatus = (isShield ? 1 : 0);
                        PreferencesManager.getInstance(CameraSettingActivity.this).
                                setParam("Local_Shield_Operation_Status", 1000);
                        DialogUtils.dismissLoadingDialog(CameraSettingActivity.this);
                        shieldSwitch.setClickable(true);
                        ToastUtil.showToast(CameraSettingActivity.this, getString(R.string.operation_success));
                        // Event 2114 carries the new shield status, 1 or 0, to other screens.
                        EventBus.getDefault().post(new EventCenter<>(2114, cameraBean.shieldStatus));
                        shieldSwitch.setOnCheckedChangeListener(shieldCheckListener);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtils.dismissLoadingDialog(CameraSettingActivity.this);
                        ToastUtil.showToast(CameraSettingActivity.this, getString(R.string.operation_failure_with_notice));
                        // The user's flip is reverted while the listener is still detached, so the
                        // rollback does not start another request.
                        shieldSwitch.setChecked(!isShield);
                        shieldSwitch.setClickable(true);
                        shieldSwitch.setOnCheckedChangeListener(shieldCheckListener);
                    }
                });
    }

    private void refreshShieldView() {
        // 尝试读取闭眼操作状态
        int localOperationStatus = preferences.getInt("Local_Shield_Operation_Status",
                1001);
        if (localOperationStatus != 1001) { // 有未完成的 开/关闭眼 操作，不显示闭眼开关
            shieldSwitch.setVisibility(View.GONE);
            shieldStatusText.setVisibility(View.VISIBLE);
            // For example, after closing the lens, shieldStatus is 1 and the value is 1000, so the
            // switch is hidden and the "opening" progress text is shown.
            if (cameraBean.shieldStatus == 1) { // 刚刚才执行了“关闭眼操作”
                shieldStatusText.setText(R.string.shield_status_opening);
            } else { // 刚刚执行了“开启眼输作”
                shieldStatusText.setText(R.string.shield_status_canceling);
            }
        } else { // 操作已完成，显示开关
            shieldStatusText.setVisibility(View.GONE);
            shieldSwitch.setVisibility(View.VISIBLE);
        }
    }

    private void loadVerifyCode() {
        // Codes passed in the intent under "very_code" and "SerialNo" are shown directly. The
        // server is asked only when either one is empty and the house belongs to the user.
        verifyCode = getIntent().getStringExtra("very_code");
        deviceSerial = getIntent().getStringExtra("SerialNo");
        isMyHouse = getIntent().getBooleanExtra("is_my_house", false);
        if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(deviceSerial)) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
            deviceSerialLayout.setVisibility(View.VISIBLE);
            verifyCodeText.setText(verifyCode);
            deviceSerialText.setText(deviceSerial);
            // Tapping the row opens a dialog that offers to save the code under the camera's
            // current name.
            verifyCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SaveVerifyCodeDialog(CameraSettingActivity.this)
                            .setName(cameraBean.devName)
                            .setVerifyCode(verifyCode)
                            .show();
                }
            });
        } else if (isMyHouse) {
            EzCameraManager
                    .getEzCameraVerifyCode(cameraBean.devId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(String result) {
                            // the response carries the verification code, so it is not written to the log
                            LogUtils.i("验证码获取结果： ");
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String extraAttr = jsonObject.optString("extraAttr");
                                // extraAttr is itself a JSON string. When it is missing, optString
                                // returns an empty string, which fails to parse and is caught
                                // below.
                                JSONObject extraAttrObj = new JSONObject(extraAttr);
                                verifyCode = extraAttrObj.optString("verificationCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // After a parse failure verifyCode still holds the empty intent value,
                            // so the row stays hidden.
                            if (!TextUtils.isEmpty(verifyCode)) {
                                verifyCodeLayout.setVisibility(View.VISIBLE);
                                verifyCodeText.setText(verifyCode);
                                verifyCodeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new SaveVerifyCodeDialog(CameraSettingActivity.this)
                                                .setName(cameraBean.devName)
                                                .setVerifyCode(verifyCode)
                                                .show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed lookup only logs and leaves the row hidden; it does not
                            // affect the loading dialog.
                            LogUtils.i("验证码获取失败 " + e);
                        }
                    });
        }
    }

    private void loadDeviceData() {
        // The dialog opened here is shared by all three loads below and is dismissed only through
        // the all-flags check.
        DialogUtils.showLoadingDialog(this, getString(R.string.loading));
        if (deviceInfo != null) {
            // The storage and version requests are skipped entirely when deviceInfo is null, and
            // their flags are then never set by this call.
            HKHttpClient.getInstance().getStorageStatus(deviceInfo.getDeviceSerial())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<EZStorageStatus>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(EZStorageStatus netStorageStatus) {
                            storageStatus = netStorageStatus;
                            updateSdCardStatus();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure a stand-alone status object with code 4 is kept, so the
                            // SD card row still responds and opens SD settings with status 4.
                            storageStatus = new EZStorageStatus();
                            storageStatus.setStatus(4); // 显示获取状态异常
                            sdCardStatusText.setText(R.string.sd_card_status_exception);
                            storageLoaded = true; // 无论成功与否，都已结束加载
                            // Whichever load reaches this point last sends the message. Each flag
                            // is set in both onError and onComplete, because an observable ends in
                            // exactly one of them.
                            if (storageLoaded && versionLoaded && shieldLoaded) {
                                messageHandler.sendEmptyMessage(MSG_LOADING_DONE);
                            }
                        }

                        @Override
                        public void onComplete() {
                            storageLoaded = true; // 无论成功与否，都已结束加载
                            if (storageLoaded && versionLoaded && shieldLoaded) {
                                messageHandler.sendEmptyMessage(MSG_LOADING_DONE);
                            }
                        }
                    });
        }

        if (deviceInfo != null && deviceInfo.isSupportUpgrade()) {
            HKHttpClient.getInstance().getDeviceVersion(deviceInfo.getDeviceSerial())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<EZDeviceVersion>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(EZDeviceVersion netDeviceVersion) {
                            if (netDeviceVersion != null) {
                                deviceVersion = netDeviceVersion;
                                // An IsNeedUpgrade value of 0 means no newer firmware; any other
                                // value shows the "new version" label. A null result leaves
                                // deviceVersion unset, so the update row keeps showing its toast.
                                if (deviceVersion.getIsNeedUpgrade() == 0) {
                                    checkStatusText.setText(R.string.no_new_camera_firmware_version);
                                } else {
                                    checkStatusText.setText(R.string.has_new_camera_firmware_version);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof BaseException) {
                                BaseException error = (BaseException) e;
                                LogUtils.e(error.getErrorCode() + error.getMessage());
                            }
                            versionLoaded = true; // 无论成功与否，都认为加载完毕
                            if (storageLoaded && versionLoaded && shieldLoaded) {
                                messageHandler.sendEmptyMessage(MSG_LOADING_DONE);
                            }
                        }

                        @Override
                        public void onComplete() {
                            versionLoaded = true; // 无论成功与否，都认为加载完毕
                            if (storageLoaded && versionLoaded && shieldLoaded) {
                                messageHandler.sendEmptyMessage(MSG_LOADING_DONE);
                            }
                        }
                    });
        }

        // The request is skipped when there is no camera bean, when the intent already supplied
        // the shield state, or when shieldSupport is already decided (1 or 2). In that case the
        // flag is set straight away.
        if (cameraBean == null || shieldLoaded || cameraBean.shieldSupport != 0) {
            shieldLoaded = true; // 无论成功与否，都会认为加载完毕
            // This path dismisses the dialog directly instead of posting MSG_LOADING_DONE, but
            // only if the other two loads have already finished.
            if (storageLoaded && versionLoaded) {
                DialogUtils.dismissLoadingDialog(mContext);
            }
            // 判断是否支持遮蔽功能，不支持则不显示“遮蔽开关”
            initShieldView();
        } else {
            EzCameraManager
                    .getEZCameraShieldStatus(cameraBean.deviceSerial, houseId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(String result) {
                            // Any successful reply counts as support, which makes the row visible
                            // in initShieldView.
                            cameraBean.shieldSupport = 1;
                            try {
                                JSONObject data = new JSONObject(result);
                                int enable = data.optInt("enable"); // 1： 遮蔽操作，0 ： 取消遮蔽操作
                                cameraBean.shieldStatus = enable;
                            } catch (Exception e) {
                                // A reply that does not parse is rethrown as
                                // MSmartInternalException, so it goes to the observer's error
                                // handling instead of being ignored.
                                throw new MSmartInternalException(e.getMessage());
                            }
                            // 判断是否支持遮蔽功能，不支持则不显示“遮蔽开关”
                            initShieldView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof ServerHttpException) {
                                ServerHttpException error = (ServerHttpException) e;
                                // Error code 60020 sets support to 2, which hides the row. Other
                                // errors leave it at 0, which also hides the row, but the request
                                // is repeated the next time the data loads.
                                if (60020 == error.getErrorCode()) { // 设备不支持
                                    cameraBean.shieldSupport = 2;
                                }
                            }
                            // 判断是否支持遮蔽功能，不支持则不显示“遮蔽开关”
                            initShieldView();
                            shieldLoaded = true; // 无论成功与否，都认为加载完毕
                            if (storageLoaded && versionLoaded && shieldLoaded) {
                                messageHandler.sendEmptyMessage(MSG_LOADING_DONE);
                            }
                        }

                        @Override
                        public void onComplete() {
                            shieldLoaded = true; // 无论成功与否，都认为加载完毕
                            if (storageLoaded && versionLoaded && shieldLoaded) {
                                messageHandler.sendEmptyMessage(MSG_LOADING_DONE);
                            }
                        }
                    });
        }
    }

    /**
     * 接收删除摄像机的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDeleteEvent(EventCenter eventCenter) {
        // Only the delete event 2134 is handled; every other code returns at once.
        if (eventCenter.getEventCode() != 2134) {
            return;
        }
        // Prevents starting the home screen twice when the event arrives after the activity has
        // begun to close.
        if (isFinishing()) {
            return;
        }
        // After deletion the user is taken to the "SmartHome" page and this screen closes.
        WXEntryActivity.startNormal(mContext, "SmartHome", false);
        finish();
    }


    @Override
    public boolean isWindowTranslucent() {
        return true;
    }

    @Override
    public void onPause() {
        // The listener is removed while paused, so no preference write triggers view changes on a
        // screen that is not shown.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing before registering picks up any change to the shield key made while the
        // listener was removed.
        refreshShieldView();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key in the file triggers a refresh; refreshShieldView reads only the shield key, so
        // other changes leave the view as it was.
        refreshShieldView();
    }

    /**
     * Asks for the device verification code before encryption is turned off. The dialog never
     * closes on its own: each button passes the dialog and its text field to the caller, who must
     * dismiss it.
     */
    public static class CameraEncryptDialog extends Dialog {
        private Context context;
        private OnCancelButtonClickListener cancelListener;
        private OnConfirmButtonClickListener confirmListener;

        public CameraEncryptDialog(@NonNull Context context) {
            super(context, R.style.CaptureDialogTheme);
            this.context = context;
        }

        public interface OnCancelButtonClickListener {
            void onCancelButtonClick(Dialog dialog, EditText editText);
        }

        public interface OnConfirmButtonClickListener {
            void onConfirmButtonClick(Dialog dialog, EditText editText);
        }

        public CameraEncryptDialog setOnCancelButtonClickListener(OnCancelButtonClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public CameraEncryptDialog setOnConfirmButtonClickListener(OnConfirmButtonClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout is inflated with the context passed to the constructor and set as the
            // content only after its children have been looked up.
            View view = LayoutInflater.from(context).inflate(R.layout.camera_video_encrypt_dialog, null);
            View dialog_layout = view.findViewById(R.id.dialog_layout);
            Button cancel = view.findViewById(R.id.btn_cancel);
            Button confirm = view.findViewById(R.id.btn_confirm);
            EditText editText = view.findViewById(R.id.ez_sms_code_et);
            setContentView(view);
            //调整dialog背景大小
            dialog_layout.setMinimumWidth((int) (ScreenUtils.getScreenWidth(context) * 0.8));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener set, the button does nothing, so the dialog then stays
                    // open.
                    if (cancelListener != null) {
                        cancelListener.onCancelButtonClick(CameraEncryptDialog.this, editText);
                    }
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onConfirmButtonClick(CameraEncryptDialog.this, editText);
                    }
                }
            });
        }
    }
}
