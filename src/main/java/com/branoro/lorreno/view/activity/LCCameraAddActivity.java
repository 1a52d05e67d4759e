/*
 * Binds a camera to a house. The user taps the add button and types the device's security code
 * into a dialog; that code is then sent along with the house id and device serial taken from the
 * launching intent. The add request starts only after an access-token request for the house emits.
 * It runs on an IO thread, and its result is handled on the main thread. The reply's data decides
 * which device id is posted on the event bus, and then the tracked activities are finished.
 * Subscriptions go into one composite that is disposed when the activity is destroyed.
 */
package com.branoro.lorreno.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.base.SmartBaseActivity;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.ezcamera.model.bean.HKCameraBean;
import com.branoro.lorreno.business.LCHttpDataApi;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.utils.ActivityManagerUtil;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.msmartsdk.R;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乐橙摄像头绑定，获取accessToken等信息
 */
public class LCCameraAddActivity extends SmartBaseActivity implements View.OnClickListener {
    public ImageView backView;
    public Button addButton;
    /**
     * Created in initViewsAndEvents and filled by onSubscribe; onDestroy checks it for null in
     * case setup never ran.
     */
    public CompositeDisposable disposables;

    /**
     * Both values are read from the intent extras that start writes; either can be null if the
     * activity is launched without them.
     */
    public String houseId;
    public String deviceSerial;


    /**
     * Reuses a Wi-Fi input layout, relabelled to ask for a security code. Empty text shows a toast
     * and leaves the dialog open; any non-empty text starts the add flow and then dismisses the
     * dialog.
     */
    private void showWifiPasswordDialog() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_lorreno_input_wifi_info, null);
        TextView textWifiName = view.findViewById(R.id.tv_wifi_ssid);
        final EditText editWifiPassword = view.findViewById(R.id.et_wifi_password);
        editWifiPassword.setHint("请输入安全码");
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        textWifiName.setText("请输入设备安全码（默认为设备SC码）");
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            if (TextUtils.isEmpty(editWifiPassword.getText().toString())) {
                ToastUtil.showToast(this, "请输入设备安全码");
                return;
            }
            startAddDevice(editWifiPassword.getText().toString());
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.show();
    }


    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_lorreno_add;
    }

    @Override
    public void initViewsAndEvents() {
        super.initViewsAndEvents();
        disposables = new CompositeDisposable();
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        houseId = getIntent().getStringExtra("houseId");
        deviceSerial = getIntent().getStringExtra("deviceSerial");
    }

    @SuppressLint("CheckResult")
    @Override
    public void onClick(View v) {
        if (v == backView) {
            onBackPressed();
        } else if (v == addButton) {
            showWifiPasswordDialog();
        }
    }

    @SuppressLint("CheckResult")
    private void startAddDevice(String deviceSerialCode) {
        DialogUtils.showLoadingDialog(this);
        // flatMap chains the two requests so the cloud add begins only after the token observable
        // emits; the emitted token string is not passed to the add call.
        LCHttpDataApi.getAccessToken(houseId).flatMap(new Function<String, ObservableSource<MSHomeResponse>>() {
            @Override
            public ObservableSource<MSHomeResponse> apply(String token) throws Exception {
                // deviceSerial is the serial from the intent, while deviceSerialCode is the
                // security code typed into the dialog.
                return LCHttpDataApi.addDeviceToCloud(houseId, deviceSerial, deviceSerialCode, "乐橙摄像头");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new BaseObserver<MSHomeResponse>() {
            @Override
            public void onPostError(Throwable e) {
                // The loading dialog is dismissed here as well as in onNext, so a failed request
                // does not leave it showing.
                super.onPostError(e);
                DialogUtils.dismissLoadingDialog(LCCameraAddActivity.this);
            }

            @Override
            public void onNext(MSHomeResponse baseResponse) {
                DialogUtils.dismissLoadingDialog(LCCameraAddActivity.this);
                String data = baseResponse.getData();
                // Empty data falls back to the intent's serial. For example, data {"devCode":"X1"}
                // posts X1. Data that is not valid JSON also falls back to the serial. An object
                // without devCode posts an empty string, because optString returns "" for a
                // missing key.
                if(TextUtils.isEmpty(data)){
                    postCameraAndFinish(deviceSerial);
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // the returned devCode becomes the device id
                        String devCode = jsonObject.optString("devCode");
                        postCameraAndFinish(devCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postCameraAndFinish(deviceSerial);
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Keeping the disposable lets onDestroy cancel a request still in flight, so its
                // callbacks do not run against a destroyed activity.
                disposables.add(d);
            }
        });

    }

    private void postCameraAndFinish(String deviceSerialCode) {
        HKCameraBean bean = new HKCameraBean();
        bean.devId = deviceSerialCode;
        bean.deviceType = "camera-lorreno";
        bean.devName = "乐橙摄像头";
        // The bean is posted under event code 2136 on the default bus before any activity is
        // closed.
        EventBus.getDefault().post(new EventCenter<>(2136, bean));
        // Closes the activities tracked by the manager; finish() then closes this one explicitly
        // as well.
        ActivityManagerUtil.getInstance().finishAllActivity();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Packs the two extras that initViewsAndEvents later reads back under the same keys.
     */
    public static void start(Context context, String houseId, String deviceSerial) {
        Intent intent = new Intent(context, LCCameraAddActivity.class);
        intent.putExtra("houseId", houseId);
        intent.putExtra("deviceSerial", deviceSerial);
        context.startActivity(intent);
    }
}
