/*
 * Shows a camera's firmware version and, when an upgrade is available, starts it and polls its
 * progress. The static starter puts the serial, upgrade flag and both versions into intent extras,
 * and getBundleExtras reads them back. getBundleExtras also creates the handler and the disposable
 * set that later requests rely on. initViewsAndEvents picks one of two layouts from the flag, and
 * tapping update calls startUpgrade. Once the upgrade is accepted, queryUpgradeStatus reschedules
 * itself every 5 seconds through the handler until the status is no longer in-progress or
 * rebooting, or the request fails. onDestroy drops pending polls and in-flight subscriptions.
 */
package com.branoro.ezcamera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.base.SmartBaseActivity;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.ezcamera.HkNet.HKHttpClient;
import com.branoro.libui.smart.lib.ui.dialog.CommonDialog;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.msmartsdk.R;
import com.videogo.openapi.bean.EZDeviceUpgradeStatus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Extras are read once into the public fields; the view references are filled in
 * initViewsAndEvents and stay null before it runs.
 */
public class CameraFirmwareUpdateActivity extends SmartBaseActivity {

    /**
     * 设备序列号参数Key
     */
    private static final String DEVICE_SERIAL_PARAM_KEY = "deviceSerial";

    /**
     * 是否需要升级参数Key
     */
    private static final String NEED_UPGRADE_PARAM_KEY = "isNeedUpgrade";

    /**
     * 当前版本参数Key
     */
    private static final String CURRENT_VERSION_PARAM_KEY = "currentVersion";

    /**
     * 最新版本参数Key
     */
    private static final String NEW_VERSION_PARAM_KEY = "newestVersion";

    /**
     * 不需要升级的值
     */
    private static final int NOT_NEED_UPGRADE = 0;

    /**
     * 摄像机设备序列号
     */
    public String deviceSerial;

    /**
     * 是否需要升级，0-不需要，其他-需要
     */
    public int needUpgrade = -1;

    /**
     * 当前版本
     */
    public String currentVersion = null;

    /**
     * 最新版本
     */
    public String newestVersion = null;

    /**
     * 第一行的文本view
     */
    public TextView firstLineText = null;

    /**
     * 第二行的文本view
     */
    public TextView secondLineText = null;

    /**
     * 进度条布局
     */
    public View progressLayout = null;

    /**
     * 进度条
     */
    public ProgressBar progressBar = null;

    /**
     * 升级按钮
     */
    public Button updateButton = null;

    /**
     * 主线程handler
     */
    public Handler handler = null;

    /**
     * RxJava的disposable集合
     */
    public CompositeDisposable disposables = null;

    /**
     * 启动摄像机固件升级页面
     *
     * @param context           上下文
     * @param deviceSerial      设备序列号
     * @param needUpgrade       是否需要升级，0-不需要，其他-需要
     * @param currentVersion    当前版本号
     * @param newestVersion     最新版本号
     */
    public static void startCameraFirmwareUpdateActivity(Context context, String deviceSerial,
                                                                int needUpgrade, String currentVersion, String newestVersion) {
        // These extra keys must match the ones read in getBundleExtras; needUpgrade is stored as
        // an int, so it must be read back with getInt.
        Intent intent = new Intent(context, CameraFirmwareUpdateActivity.class);
        intent.putExtra(DEVICE_SERIAL_PARAM_KEY, deviceSerial);
        intent.putExtra(NEED_UPGRADE_PARAM_KEY, needUpgrade);
        intent.putExtra(CURRENT_VERSION_PARAM_KEY, currentVersion);
        intent.putExtra(NEW_VERSION_PARAM_KEY, newestVersion);
        context.startActivity(intent);
    }

    @Override
    public void getBundleExtras(Bundle extras) {
        deviceSerial = extras.getString(DEVICE_SERIAL_PARAM_KEY);
        // Bundle.getInt returns 0 when the key is absent, so a launch without this extra replaces
        // the -1 field default with 0 and is treated as NOT_NEED_UPGRADE.
        needUpgrade = extras.getInt(NEED_UPGRADE_PARAM_KEY);
        currentVersion = extras.getString(CURRENT_VERSION_PARAM_KEY);
        newestVersion = extras.getString(NEW_VERSION_PARAM_KEY);
        // startUpgrade and queryUpgradeStatus both use these two objects, so they must exist
        // before any request is subscribed; a Handler built with no argument binds to the current
        // thread's looper.
        handler = new Handler();
        disposables = new CompositeDisposable();
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_camera_firmware_update;
    }

    @Override
    public void initViewsAndEvents() {
        firstLineText = findViewById(R.id.tv_line1);
        secondLineText = findViewById(R.id.tv_line2);
        progressLayout = findViewById(R.id.ll_update_progress);
        progressBar = findViewById(R.id.pb_update_firmware);
        updateButton = findViewById(R.id.btn_update);
        tvTitle.setText(R.string.check_update);

        // Only exactly 0 counts as up to date; 1, or the -1 field default, takes the upgrade
        // branch. In the up-to-date branch the button is hidden and never gets a click listener.
        if (needUpgrade == NOT_NEED_UPGRADE) {
            //不需要升级
            updateButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            firstLineText.setText(R.string.device_no_new_camera_firmware_version);
            secondLineText.setText(getString(R.string.current_camera_firmware_version, currentVersion));
        } else {
            //需要升级
            firstLineText.setText(getString(R.string.current_camera_firmware_version, currentVersion));
            secondLineText.setText(getString(R.string.new_camera_firmware_version, newestVersion));
            progressLayout.setVisibility(View.GONE);
            // The progress area stays hidden until the device accepts the upgrade request; only
            // startUpgrade's onNext reveals it.
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startUpgrade();
                }
            });
        }
    }

    /**
     * 开启升级
     */
    private void startUpgrade() {
        // The request runs on an IO thread and results are delivered on the main thread, because
        // every callback below touches views. Each subscription is added to disposables so that
        // onDestroy can cancel it.
        HKHttpClient.getInstance()
                .upgradeDevice(deviceSerial)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    // The Boolean is not inspected: any emitted value swaps the button for the
                    // progress bar and triggers the first status query.
                    @Override
                    public void onNext(Boolean result) {
                        //升级触发成功
                        progressLayout.setVisibility(View.VISIBLE);
                        updateButton.setVisibility(View.GONE);
                        //查询升级状态
                        queryUpgradeStatus();
                    }

                    // A loading dialog is dismissed on both completion and error, so it is closed
                    // whichever way the request ends.
                    @Override
                    public void onComplete() {
                        //请求任务完成，关闭加载框
                        DialogUtils.dismissLoadingDialog(mContext);
                    }

                    // This resets to the pre-upgrade state: the button is shown and the bar goes
                    // back to 0 and is hidden, so a later tap starts from a clean screen.
                    @Override
                    public void onError(Throwable ex) {
                        //请求任务异常，关闭加载框
                        DialogUtils.dismissLoadingDialog(mContext);
                        //恢复升级按钮和进度
                        updateButton.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressLayout.setVisibility(View.GONE);
                        //显示升级失败对话框
                        DialogUtils.getDialogBuilder(mContext)
                                .setTitle(R.string.update_camera_firmware_failed_dialog_title)
                                .setMessage(R.string.update_camera_firmware_failed_dialog_message)
                                .setPositiveButton(R.string.retry)
                                .setNegativeButton(R.string.cancel)
                                .setClickCallBack(new CommonDialog.DialogCallback() {
                                    @Override
                                    public void onDialogCallback(boolean positive, boolean negative, int code) {
                                        // Only the positive button retries, by calling
                                        // startUpgrade again; cancel just closes the dialog and
                                        // leaves the update button for a manual retry.
                                        if (positive) {
                                            //确认重试
                                            startUpgrade();
                                        }
                                    }
                                }).show();
                    }
                });
    }

    /**
     * 查询升级状态
     */
    private void queryUpgradeStatus() {
        // This uses the same threading and disposal pattern as startUpgrade. It is entered from
        // startUpgrade's onNext, from the delayed runnables below and from the title-bar refresh
        // button.
        HKHttpClient.getInstance()
                .getDeviceUpgradeStatus(deviceSerial)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<EZDeviceUpgradeStatus>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(EZDeviceUpgradeStatus upgradeStatus) {
                        //升级状态 0-升级中，1-升级中--摄像机重启阶段，2-升级成功，3-升级失败
                        int status = upgradeStatus.getUpgradeStatus();
                        // Statuses 0 and 1 keep polling, and 2 and 3 end it. Any other value
                        // matches no branch, so no further query is scheduled and the screen stays
                        // as it is.
                        if (status == 0) {
                            //升级中
                            int upgradeProgress = upgradeStatus.getUpgradeProgress();
                            // The reported figure goes straight to the bar; for example, a
                            // reported 45 sets the bar's progress to 45.
                            progressBar.setProgress(upgradeProgress);
                            //5秒之后请求升级状态
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Each result schedules exactly one follow-up query, 5000 ms
                                    // later, only after it has arrived, so queries from this chain
                                    // never overlap; onDestroy removes any that are still pending.
                                    queryUpgradeStatus();
                                }
                            }, 5000);
                        } else if (1 == status) {
                            //升级中--摄像机重启阶段
                            ToastUtil.showToast(CameraFirmwareUpdateActivity.this, R.string.camera_is_rebooting);
                            // During the reboot phase no progress figure is read, so the bar is
                            // pinned to 100, and a toast appears on every 5-second poll in this
                            // phase.
                            progressBar.setProgress(100);
                            //5秒之后请求升级状态
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryUpgradeStatus();
                                }
                            }, 5000);
                        } else if (2 == status) {
                            //升级成功
                            ToastUtil.showToast(CameraFirmwareUpdateActivity.this, R.string.update_success);
                            //隐藏进度条，变更文字
                            progressLayout.setVisibility(View.GONE);
                            updateButton.setVisibility(View.GONE);
                            firstLineText.setText(R.string.device_no_new_camera_firmware_version); //没有最新的固件版本
                            // After success the layout matches the no-upgrade branch of
                            // initViewsAndEvents, except that the current-version line now shows
                            // newestVersion.
                            secondLineText.setText(getString(R.string.current_camera_firmware_version, newestVersion));
                        } else if (3 == status) {
                            //升级失败
                            updateButton.setVisibility(View.VISIBLE);
                            // Failure resets the controls the same way startUpgrade's onError does
                            // and offers the same retry dialog, which restarts from the upgrade
                            // request rather than from polling.
                            progressBar.setProgress(0);
                            progressLayout.setVisibility(View.GONE);
                            //显示升级失败对话框
                            DialogUtils.getDialogBuilder(mContext)
                                    .setTitle(R.string.update_camera_firmware_failed_dialog_title)
                                    .setMessage(R.string.update_camera_firmware_failed_dialog_message)
                                    .setPositiveButton(R.string.retry)
                                    .setNegativeButton(R.string.cancel)
                                    .setClickCallBack(new CommonDialog.DialogCallback() {
                                        @Override
                                        public void onDialogCallback(boolean positive, boolean negative, int code) {
                                            if (positive) {
                                                //确认重试
                                                startUpgrade();
                                            }
                                        }
                                    }).show();
                        }
                    }

                    // tvRight is the title bar's right-hand view; hiding it when a query completes
                    // removes any refresh button that an earlier failure showed.
                    @Override
                    public void onComplete() {
                        //请求任务完成，隐藏标题栏右侧的刷新按钮
                        tvRight.setVisibility(View.GONE);
                    }

                    // Nothing is rescheduled here, so a failed query ends the polling chain; the
                    // refresh button is the only way to resume it.
                    @Override
                    public void onError(Throwable ex) {
                        //请求任务异常
                        ToastUtil.showToast(CameraFirmwareUpdateActivity.this, R.string.get_update_camera_firmware_progress_failed);
                        //在标题栏右侧显示刷新按钮
                        tvRight.setVisibility(View.VISIBLE);
                        tvRight.setText(R.string.refresh);
                        // The listener is replaced on every failure, so repeated errors still
                        // leave a single click handler.
                        tvRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //刷新
                                queryUpgradeStatus();
                            }
                        });
                    }
                });
    }

    @Override
    public boolean isLoadDefaultTitleBar() {
        return true;
    }

    @Override
    public void onDestroy() {
        //清理handler
        if (handler != null) {
            // Passing null removes every pending runnable, so no scheduled status query fires
            // after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        //清理RxJava订阅对象，释放资源
        if (disposables != null) {
            // clear disposes every upgrade and status subscription still running, so their
            // callbacks stop reaching this destroyed screen.
            disposables.clear();
        }
        super.onDestroy();
    }
}
