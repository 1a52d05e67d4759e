/*
 * Shows the SD card state of one device and lets the user format it. The starting status code
 * comes from the launch intent, and updateStatusView maps it to two text lines, the format button
 * and the progress area. The title-bar refresh queries the storage status again. Formatting calls
 * formatStorage and then polls getStorageStatus every 3000 ms on the shared Handler for as long as
 * the status stays 3, moving the progress bar each time. Every subscription goes into one
 * CompositeDisposable that onDestroy clears, and a completed poll posts an EventBus event when the
 * status differs from the one recorded at entry.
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
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.videogo.openapi.bean.EZStorageStatus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class SDCardSettingActivity extends SmartBaseActivity {
    public static String TAG = SDCardSettingActivity.class.getSimpleName();

    public TextView tvLine1;
    public TextView tvLine2;
    public Button btnUpdate;
    public View llUpdateProgress;
    public ProgressBar pbSdcardFormat;

    /**
     * Current storage status code, and -1 until the extras are read. updateStatusView handles 0
     * (in-use text), 1 and 4 (exception text), 2 (not formatted, button shown) and 3 (formatting,
     * progress shown).
     */
    public int status = -1;
    /**
     * Baseline for postStatusEvent. loadStorageStatus overwrites it with 3 once a poll reports
     * formatting, so later polls compare against 3 and not against the entry value.
     */
    public int initialStatus = -1;
    public String deviceSerial;
    /**
     * Created in getBundleExtras, so it posts to the looper of the thread that called it. The
     * delayed format polls run through it.
     */
    public Handler handler;
    /**
     * Holds the subscription of every request on this screen, so onDestroy can dispose all of them
     * at once.
     */
    public CompositeDisposable disposables;

    /**
     * The extra keys "deviceSerial" and "status" must match the ones getBundleExtras reads.
     */
    public static void startSDCardSettingActivity(Context from, String serial, int status) {
        Intent intent = new Intent(from, SDCardSettingActivity.class);
        intent.putExtra("deviceSerial", serial);
        intent.putExtra("status", status);
        from.startActivity(intent);
    }

    /**
     * If the intent lacks "status", Bundle.getInt returns 0 and the screen starts in the in-use
     * state. The observers and polling later rely on the handler and disposables created here.
     */
    @Override
    public void getBundleExtras(Bundle extras) {
        status = extras.getInt("status");
        initialStatus = status;
        deviceSerial = extras.getString("deviceSerial");
        handler = new Handler();
        disposables = new CompositeDisposable();
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_sdcard_setting;
    }

    /**
     * tvTitle and tvRight belong to the default title bar the base class loads, which
     * isLoadDefaultTitleBar enables. The right title-bar text becomes the refresh action.
     */
    @Override
    public void initViewsAndEvents() {
        tvLine1 = (TextView) findViewById(R.id.tv_line1);
        tvLine2 = (TextView) findViewById(R.id.tv_line2);
        btnUpdate = (Button) findViewById(R.id.btn_update);
        llUpdateProgress = findViewById(R.id.ll_update_progress);
        pbSdcardFormat = (ProgressBar) findViewById(R.id.pb_sdcard_format);

        tvTitle.setText(R.string.sdcard_status);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.sd_card_status_refresh);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 刷新操作
                DialogUtils.showLoadingDialog(mContext, getString(R.string.refresh));
                // The loading dialog shown above is dismissed in onComplete on success, or in
                // onError on failure.
                HKHttpClient.getInstance()
                        .getStorageStatus(deviceSerial)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            // The parameter shadows the outer field, so the field is written
                            // through SDCardSettingActivity.this.
                            public void handleStorageStatus(EZStorageStatus status) {
                                SDCardSettingActivity.this.status = status.getStatus();
                                updateStatusView();
                            }

                            @Override
                            public void onNext(Object o) {
                                handleStorageStatus((EZStorageStatus) o);
                            }

                            @Override
                            public void onComplete() {
                                DialogUtils.dismissLoadingDialog(mContext);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Nothing shadows the field here, so this writes the activity's
                                // status. The value 4 makes updateStatusView show the exception
                                // text.
                                status = 4;
                                ToastUtil.showToast(SDCardSettingActivity.this, e.getMessage());
                                DialogUtils.dismissLoadingDialog(mContext);
                                updateStatusView();
                            }
                        });
            }
        });

        // Renders the status passed in the intent. If that status is 3, this immediately starts
        // polling.
        updateStatusView();
    }

    @Override
    public void onDestroy() {
        // Disposing the subscriptions stops their callbacks from touching views after destruction.
        // The null check covers an activity where getBundleExtras never ran.
        if (disposables != null)
            disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean isWindowTranslucent() {
        return true;
    }

    @Override
    public boolean isLoadDefaultTitleBar() {
        return true;
    }

    /**
     * Each branch sets both text lines and both visibilities. A code outside 0–4, such as the
     * initial -1, leaves the layout as inflated.
     */
    private void updateStatusView() {
        if (status == 0) {
            tvLine1.setText(R.string.sd_card_status_using);
            tvLine2.setText("");
            btnUpdate.setVisibility(View.GONE);
            llUpdateProgress.setVisibility(View.GONE);
        } else if (1 == status) {
            tvLine1.setText(R.string.sd_card_status_get_exception);
            tvLine2.setText(R.string.sd_card_status_exception_hint);
            btnUpdate.setVisibility(View.GONE);
            llUpdateProgress.setVisibility(View.GONE);
        } else if (2 == status) {
            tvLine1.setText(R.string.sd_card_status_not_formatted);
            tvLine2.setText(R.string.sd_card_status_not_formatted_hint);
            btnUpdate.setVisibility(View.VISIBLE);
            llUpdateProgress.setVisibility(View.GONE);
            // The click listener is only attached in the not-formatted branch. Formatting starts
            // only after the user confirms the dialog.
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.getDialogBuilder(mContext)
                            .setTitle(R.string.notify)
                            .setMessage(R.string.sd_card_format_dialog_message)
                            .setPositiveButton(R.string.confirm)
                            .setNegativeButton(R.string.cancel)
                            .setClickCallBack(new CommonDialog.DialogCallback() {
                                @Override
                                public void onDialogCallback(boolean isPositiveAction, boolean isCheck, int which) {
                                    if (isPositiveAction) {
                                        startFormat();
                                    }
                                }
                            }).show();
                }
            });
        } else if (3 == status) {
            tvLine1.setText(R.string.sd_card_status_not_formatted);
            tvLine2.setText(R.string.sd_card_status_not_formatted_hint);
            btnUpdate.setVisibility(View.GONE);
            llUpdateProgress.setVisibility(View.VISIBLE);

            // Covers the case where the screen opens while a format is already running. Polling
            // starts with no delay.
            loadStorageStatus();
        } else if (4 == status) {
            tvLine1.setText(R.string.sd_card_status_get_exception);
            tvLine2.setText(R.string.sd_card_status_exception_hint);
            btnUpdate.setVisibility(View.GONE);
            llUpdateProgress.setVisibility(View.GONE);
        }
    }

    /**
     * On an emitted result the view switches to progress and the first status poll is scheduled.
     * On an error a dialog offers retry or cancel.
     */
    private void startFormat() {
        HKHttpClient.getInstance()
                .formatStorage(deviceSerial)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    // This runs for any emitted value, true or false. Setting status to 3 keeps
                    // the state consistent with the progress view being shown.
                    public void handleFormatResult(Boolean success) {
                        btnUpdate.setVisibility(View.GONE);
                        llUpdateProgress.setVisibility(View.VISIBLE);
                        status = 3;
                        // The 3000 ms wait comes before the first poll. After that,
                        // loadStorageStatus reschedules itself.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadStorageStatus();
                            }
                        }, 3000);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleFormatResult((Boolean) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Retry resets the progress bar to 0 and calls startFormat again. Cancel
                        // restores the format button and hides the progress area.
                        DialogUtils.getDialogBuilder(mContext)
                                .setTitle(R.string.sd_card_format_failed)
                                .setMessage(R.string.sd_card_format_failed_dialog_message)
                                .setPositiveButton(R.string.retry)
                                .setNegativeButton(R.string.cancel)
                                .setClickCallBack(new CommonDialog.DialogCallback() {
                                    @Override
                                    public void onDialogCallback(boolean isPositiveAction, boolean isCheck, int geneType) {
                                        if (isPositiveAction) {
                                            pbSdcardFormat.setProgress(0);
                                            startFormat();
                                        } else {
                                            btnUpdate.setVisibility(View.VISIBLE);
                                            llUpdateProgress.setVisibility(View.GONE);
                                        }
                                    }
                                }).show();
                    }
                });
    }

    /**
     * Runs one status query. When the device reports 3, another call is scheduled 3000 ms later,
     * so the loop ends only when the status leaves 3. Status 0 here shows the format-success text
     * with progress 100 instead of the in-use text. A code such as 4 updates only the field.
     */
    private void loadStorageStatus() {
        HKHttpClient.getInstance()
                .getStorageStatus(deviceSerial)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    public void handleStorageStatus(EZStorageStatus storageStatus) {
                        status = storageStatus.getStatus();
                        LogUtils.d(TAG, "status=" + status);
                        if (status == 0) {
                            tvLine1.setText(R.string.sd_card_format_success);
                            tvLine2.setText("");
                            pbSdcardFormat.setProgress(100);
                            btnUpdate.setVisibility(View.GONE);
                            llUpdateProgress.setVisibility(View.GONE);
                        } else if (1 == status) {
                            tvLine1.setText(R.string.sd_card_status_get_exception);
                            tvLine2.setText(R.string.sd_card_status_exception_hint);
                            btnUpdate.setVisibility(View.GONE);
                            llUpdateProgress.setVisibility(View.GONE);
                        } else if (2 == status) {
                            tvLine1.setText(R.string.sd_card_status_not_formatted);
                            tvLine2.setText(R.string.sd_card_status_not_formatted_hint);
                            btnUpdate.setVisibility(View.VISIBLE);
                            llUpdateProgress.setVisibility(View.GONE);
                        } else if (3 == status) {
                            // For example, entering with 2 and formatting: the first poll reports
                            // 3 and sets both fields to 3, so no event is posted. The final poll
                            // reports 0, which differs, so an event carrying 0 is posted.
                            initialStatus = 3;
                            // The format rate goes straight to the progress bar, and ProgressBar
                            // clamps the value to its range.
                            int progress = storageStatus.getFormatRate();
                            pbSdcardFormat.setProgress(progress);
                            LogUtils.d(TAG, "progress=" + progress);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadStorageStatus();
                                }
                            }, 3000);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleStorageStatus((EZStorageStatus) o);
                    }

                    @Override
                    public void onComplete() {
                        postStatusEvent();
                    }
                });
    }

    /**
     * 状态与进入时不同时，发送状态变更事件
     */
    private void postStatusEvent() {
        // An event with code 181 and the new status is posted on the default EventBus. Entering
        // with 3 and ending at 3 posts nothing, while entering with 2 and ending at 0 posts 0.
        if (initialStatus != status) {
            EventBus.getDefault().post(new EventCenter<>(181, status));
        }
    }
}
