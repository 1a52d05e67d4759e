/*
 * Screen for adding a camera by serial number and verify code, built in code with two inputs, a
 * button and a result line. Inputs are prefilled from intent extras, and with type 1 and a serial
 * the add starts at once. addCamera chains three EzCameraManager calls, probing the device, adding
 * it on the camera service and registering it to houseId, on the io scheduler, and shows the
 * outcome on the main thread: success returns RESULT_OK and finishes, failure re-enables the
 * button and shows the error.
 */
package com.branoro.ezcamera.ui.devicelist;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ezcamera.helper.EzCameraManager;
import com.branoro.msmartsdk.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 按序列号添加萤石摄像头：先探测设备，再加到萤石账号，最后登记到家庭。
 * type 1 来自二维码（带 SerialNo、very_code），type 0 由用户输入序列号和验证码。
 */
public class SeriesNumSearchActivity extends AppCompatActivity {
    /**
     * Holds the running chain so onDestroy can dispose it and no callback reaches a destroyed
     * screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private EditText serialInput;
    private EditText verifyCodeInput;
    private TextView resultText;
    private Button addButton;
    private String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. density 2 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        serialInput = new EditText(this);
        serialInput.setHint(R.string.ez_serial_no_hint);
        verifyCodeInput = new EditText(this);
        verifyCodeInput.setHint(R.string.ez_input_verify_code_hint);
        addButton = new Button(this);
        addButton.setText(R.string.add_camera_device);
        resultText = new TextView(this);
        root.addView(serialInput);
        root.addView(verifyCodeInput);
        root.addView(addButton);
        root.addView(resultText);
        setContentView(root);

        // An empty Bundle stands in when there are no extras, so the lookups below give null or 0
        // instead of failing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        houseId = extras.getString("houseId");
        serialInput.setText(extras.getString("SerialNo"));
        verifyCodeInput.setText(extras.getString("very_code"));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCamera(serialInput.getText().toString().trim(), verifyCodeInput.getText().toString().trim());
            }
        });
        // Other types wait for the button; this auto start uses the raw extras, while the button
        // trims the typed text.
        if (extras.getInt("type", 0) == 1 && !TextUtils.isEmpty(extras.getString("SerialNo"))) {
            addCamera(extras.getString("SerialNo"), extras.getString("very_code"));
        }
    }

    private void addCamera(final String serial, final String verifyCode) {
        // An empty serial only shows a message: nothing is sent and the button stays enabled.
        if (TextUtils.isEmpty(serial)) {
            resultText.setText(R.string.serial_number_is_null);
            return;
        }
        // Disabled while the chain runs so a second tap cannot start a second add.
        addButton.setEnabled(false);
        resultText.setText(R.string.loading);
        // Each step starts only after the previous one emits, and its value is ignored; an error
        // in any step skips the rest and goes to the error handler.
        disposables.add(EzCameraManager.probeDeviceInfo(serial, verifyCode)
                .flatMap(status -> EzCameraManager.activityCameraOnEz(true, serial, verifyCode))
                .flatMap(added -> EzCameraManager.addEZCamera(serial, verifyCode, houseId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    resultText.setText(R.string.ez_add_camera_success);
                    setResult(RESULT_OK);
                    finish();
                }, e -> {
                    addButton.setEnabled(true);
                    resultText.setText(getString(R.string.ez_add_camera_failure_with_colon, e.getMessage()));
                }));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
