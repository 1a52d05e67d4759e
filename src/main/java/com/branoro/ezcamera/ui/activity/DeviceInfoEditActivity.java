/*
 * Lets the user rename one device whose HKCameraBean and masterId arrive in the launching intent.
 * The current name is prefilled, and pressing finish checks the trimmed text before renaming.
 * Beans with idType "2" or "camera-lorreno" are renamed through EzCameraManager. All others are
 * posted to "/device/modify" through RetrofitManager, with work on the io scheduler and results on
 * the main thread. On success the bean's devName is updated, EventBus events with codes 114 and
 * 2135 are posted, a toast is shown and the activity finishes.
 */
package com.branoro.ezcamera.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.base.SmartBaseActivity;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.basecore.ai.b2b.core.util.RegexUtils;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.ezcamera.helper.EzCameraManager;
import com.branoro.ezcamera.model.bean.HKCameraBean;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.libui.smart.lib.ui.widgets.EditClearFinishView;
import com.branoro.msmartsdk.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoEditActivity extends SmartBaseActivity {
    public String masterId;
    public EditClearFinishView deviceNameView;
    public HKCameraBean cameraBean;
    public static final int TYPE_DEVICE_INFO_EDIT = 1;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_deviceinfo_edit;
    }

    @Override
    public void initViewsAndEvents() {
        deviceNameView = (EditClearFinishView) findViewById(R.id.et_device_name);

        //返回按钮
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The bean must be present in the intent under "data_bean", because the next lines
        // dereference it straight away.
        masterId = getIntent().getStringExtra("masterId");
        cameraBean = (HKCameraBean) getIntent().getSerializableExtra("data_bean");
        deviceNameView.setMainContent(cameraBean.devName);
        deviceNameView.setRequestFocus();
        deviceNameView.setClickFinishListener(new EditClearFinishView.ClickFinishListener() {
            @Override
            public void onClickFinish() {
                // Trimming first means input of only spaces counts as empty.
                String modifiedName = deviceNameView.getMainContent().toString().trim();
                if (TextUtils.isEmpty(modifiedName)) {
                    // Beans with idType "3" get their own set of messages for every validation
                    // failure below.
                    ToastUtil.showToast(DeviceInfoEditActivity.this,
                            "3".equals(cameraBean.idType) ? R.string.sugarbox_device_name_blank : R.string.device_input_rename);
                    return;
                }
                // The limit counts UTF-16 chars after trimming, so a 12-char name passes and a
                // 13-char name is rejected.
                if (modifiedName.length() > 12) {
                    ToastUtil.showToast(DeviceInfoEditActivity.this,
                            "3".equals(cameraBean.idType) ? R.string.sugarbox_device_name_too_long : R.string.device_name_too_long);
                    return;
                }
                // Both regex checks must pass; either one rejects the name before any network call
                // is made.
                if (RegexUtils.hasOtherChar(modifiedName) || RegexUtils.hasSpecialSymbol(modifiedName)) {
                    ToastUtil.showToast(DeviceInfoEditActivity.this,
                            "3".equals(cameraBean.idType) ? R.string.sugarbox_device_name_illegal : R.string.only_support_letter_underline_numbers_chinese);
                    return;
                }
                modifyDeviceName(masterId, cameraBean, modifiedName);
            }
        });
    }


    /**
     * idType "2" and "camera-lorreno" take the EzCameraManager path and return early, so no
     * loading dialog is shown for them.
     */
    private void modifyDeviceName(String masterId, HKCameraBean bean, String newName) {
        if ("2".equals(bean.idType) || "camera-lorreno".equals(bean.idType)) {
            renameEzCamera(bean, newName);
            return;
        }
        // The keys in devProps depend on idType: "0" sends devName, while "1" and "7" send modelid
        // and nodename. Any other idType sends an empty object, so the request still carries a
        // devProps field.
        JSONObject devProps = new JSONObject();
        try {
            if ("0".equals(bean.idType)) {
                devProps.put("devName", newName);
            } else if ("1".equals(bean.idType) || "7".equals(bean.idType)) {
                devProps.put("modelid", bean.getDeviceType());
                devProps.put("nodename", newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("0".endsWith(bean.idType)) {
            "0x16".equals(bean.getDeviceType());
        }
        // The loading dialog is shown only on this path, and it is dismissed in either onNext or
        // onPostError.
        DialogUtils.showLoadingDialog(DeviceInfoEditActivity.this, getString(R.string.loading));
        modifyDevice(bean.idType, bean.deviceSerial, masterId, devProps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        //更新bean
                        bean.devName = newName;
                        showModifySuccess();
                        DialogUtils.dismissLoadingDialog(DeviceInfoEditActivity.this);
                        EventBus.getDefault().post(new EventCenter<>(114, bean));
                    }

                    @Override
                    public void onPostError(Throwable e) {
                        DialogUtils.dismissLoadingDialog(DeviceInfoEditActivity.this);
                    }
                });

    }

    /**
     * 修改萤石摄像头的昵称
     */
    private void renameEzCamera(final HKCameraBean bean, final String newName) {
        EzCameraManager.updateEZCameraName(bean.devId, newName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                if (TextUtils.equals("SUCCESS", s)) {
                    bean.devName = newName;
                    EventBus.getDefault().post(new EventCenter<>(114, bean));
                    showModifySuccess();
                }
            }
        });
    }


    /**
     * Builds a message of the form "<modify_failed text>:<exception message>".
     */
    private void showModifyError(Throwable throwable) {
        ToastUtil.showToast(this, getString(R.string.modify_failed) + ":" + throwable.getMessage());
    }

    /**
     * Posts the cameraBean field, not a parameter, so it relies on the renamed bean being that
     * same object.
     */
    private void showModifySuccess() {
        ToastUtil.showToast(this, R.string.modify_success);
        EventBus.getDefault().post(new EventCenter<>(2135, cameraBean));
        finish();
    }

    @Override
    public boolean isWindowTranslucent() {
        return true;
    }


    /**
     * Wraps the request body as idType, devId (taken from deviceSerial), masterId and devProps. A
     * JSONException is only printed, so the body may go out partly filled.
     */
    private Observable<Boolean> modifyDevice(String idType, String deviceSerial, String masterId, JSONObject devProps) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idType", idType);
            jsonObject.put("devId", deviceSerial);
            jsonObject.put("masterId", masterId);
            jsonObject.put("devProps", devProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/device/modify", jsonObject)
                .flatMap(new Function<MSHomeResponse, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(MSHomeResponse homeResponse) throws Exception {
                        return Observable.just(true);
                    }
                });
    }

}
