/*
 * Walks the user through verifying a code and obtaining an access token before scanning a camera's
 * QR code. On start the presenter requests a verification code, and the result arrives through
 * onGetVerifyCode or onGetVerifyCodeFailed, which either starts a 60-second countdown or enables
 * the retry view. Typing a code enables submit, which passes the code to the presenter's
 * openYSService. On success the activity requests an access token for houseId and hands a
 * non-empty one to EZOpenSDK. That enables next, which opens the scanner with the same houseId and
 * finishes this screen.
 */
package com.branoro.ezcamera.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.util.StatusBarCustomUtil;
import com.branoro.basecore.ai.b2b.core.util.StringUtils;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.basecore.ai.b2b.core.view.base.BaseActivity;
import com.branoro.ezcamera.presenter.CameraRegisterContract;
import com.branoro.ezcamera.presenter.CameraRegisterPresenter;
import com.branoro.ezcamera.scan.main.CaptureActivity;
import com.branoro.libui.smart.lib.ui.utils.ActivityManagerUtil;
import com.branoro.msmartsdk.R;
import com.videogo.openapi.EZOpenSDK;

/**
 * Description:添加摄像机的页面，主要用于输入验证码
 */
public class CameraRegisterActivity extends BaseActivity<CameraRegisterPresenter> implements View.OnClickListener, CameraRegisterContract.View {

    /**
     * 家庭id，获取token及扫描二维码时使用
     */
    public String houseId = null;

    /**
     * 倒计时组件
     */
    public TextView countdownView;

    /**
     * 下一步按钮
     */
    public Button nextButton;

    /**
     * 提交
     */
    public Button submitButton;

    /**
     * 验证码输入
     */
    public EditText verifyCodeInput;

    /**
     * 倒计时器
     */
    public CountDownTimer countDownTimer = null;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_camera;
    }

    @Override
    public void initViewsAndEvents() {
        //设置状态栏
        StatusBarCustomUtil.setTranslucent(this);
        //设置标题
        setTvTitle(getString(R.string.add_camera_device));
        //添加Activity到堆栈中
        ActivityManagerUtil.getInstance().addActivity(this);

        // A presenter is created and bound to this view only when none is set yet; the
        // getVerifyCode call below needs it.
        if (mPresenter == null) {
            mPresenter = new CameraRegisterPresenter();
            mPresenter.initVM(this);
        }
        // houseId is null if the extra is missing; it is passed on unchanged to getAccessToken and
        // to the scanner.
        houseId = getIntent().getStringExtra("houseId");
        countdownView = findViewById(R.id.btn_countdown);
        nextButton = findViewById(R.id.btn_next);
        submitButton = findViewById(R.id.btn_submit_verify_code);
        verifyCodeInput = findViewById(R.id.et_verify_code);

        nextButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        countdownView.setOnClickListener(this);

        //初始化禁用状态按钮样式
        nextButton.setBackgroundResource(R.drawable.common_btn_bg_disable);
        submitButton.setBackgroundResource(R.drawable.little_btn_bg_disable);
        //对应按钮设置不可点击
        nextButton.setClickable(false);
        // Next and submit start disabled: next waits for a usable token and submit for the first
        // change in the code field.
        submitButton.setClickable(false);
        //默认倒计时按钮为不可点击
        updateCountdownState(true);
        //获取验证码
        mPresenter.getVerifyCode();

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_countdown) {
            //重新获取验证码
            mPresenter.getVerifyCode();
        } else if (id == R.id.btn_next) {
            //下一步，启动扫描二维码
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("houseId", houseId);
            startActivity(intent);
            // Finishing here removes this screen from the back stack, so leaving the scanner does
            // not return to verification.
            finish();
        } else if (id == R.id.btn_submit_verify_code) {
            //提交验证码
            String verifyCode = verifyCodeInput.getText().toString().trim();
            //启动服务
            mPresenter.openYSService(verifyCode);
        }
    }

    /**
     * 获取验证码后刷新倒计时按钮状态
     *
     * @param isGetVerifyCode 是否获取了验证码
     */
    private void handleVerifyCodeResult(boolean isGetVerifyCode) {
        //获取验证码成功，刷新倒计时和button
        if (isGetVerifyCode) {
            //开启倒计时，限制按钮的使用
            startCountdown();
            // On success the countdown starts and the retry view is greyed out; on failure the
            // view stays clickable with retry text, so the user can request a code again at once.
            countdownView.setBackgroundResource(R.drawable.little_btn_bg_disable);
        } else {
            //结束倒计时
            updateCountdownState(false);
            countdownView.setText(getString(R.string.config_device_retry));
        }
        // Each call adds another watcher, and all of them make the same change, so stacking only
        // repeats it. Submit becomes clickable on any text change, deletions included.
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //输入改变之前

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int length) {
                //输入改变

                //验证码输入中，设置提交按钮可以点击
                submitButton.setClickable(true);
                //提交按钮颜色
                submitButton.setBackgroundResource(R.drawable.common_btn_bg_selector);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //输入结束之后
            }
        });
    }

    /**
     * 刷新倒计时状态
     *
     * @param isCountdown 是否是倒计时中
     */
    private void updateCountdownState(boolean isCountdown) {
        //倒计时中，不可点击
        countdownView.setClickable(!isCountdown);
        //倒计时未结束状态颜色
        countdownView.setBackgroundResource(isCountdown ? R.drawable.little_btn_bg_disable : R.drawable.little_btn_bg_selector);
    }

    /**
     * 开启倒计时
     */
    private void startCountdown() {
        //开启倒计时
        countdownView.setText("60s");
        //不允许点击
        countdownView.setClickable(false);
        //禁用提交按钮
        submitButton.setClickable(false);

        // The timer runs 60 000 ms with 1 000 ms ticks. The integer division in onTick shows whole
        // seconds left, so 59 400 ms remaining displays as 59s. Each new timer replaces the field
        // reference, and onDestroy cancels whichever one it holds.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                //验证码60秒过期之前
                countdownView.setText((l / 1000) + "s");
            }

            // When the 60 seconds run out, the retry view is re-enabled, which is the same end
            // state as a failed code request.
            @Override
            public void onFinish() {
                //验证码60秒过期之后
                updateCountdownState(false);
                countdownView.setText(getString(R.string.config_device_retry));
            }
        }.start();
    }


    /**
     * 清理
     */
    @Override
    public void onDestroy() {
        ActivityManagerUtil.getInstance().removeActivity(this);
        super.onDestroy();
        // Cancelling stops further ticks, so onTick and onFinish no longer update views after
        // destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onGetAccessToken(String accessToken) {
        // A null or empty token is ignored and next stays disabled; only a non-empty token is set
        // on EZOpenSDK before next is enabled.
        if (StringUtils.isNotEmpty(accessToken)) {
            EZOpenSDK.getInstance().setAccessToken(accessToken);
            //token获取了之后，按钮变成可点
            nextButton.setBackgroundResource(R.drawable.common_btn_bg_selector);
            nextButton.setClickable(true);
        }
    }

    @Override
    public void onGetAccessTokenFailed(Throwable e) {
        ToastUtil.showToast(this, getString(R.string.get_token_failure_with_colon, e.getMessage()));
    }

    @Override
    public void onGetVerifyCode(boolean isGetVerifyCode) {
        //验证码获取提示
        ToastUtil.showToast(this, isGetVerifyCode ? getString(R.string.get_verify_code_success) : getString(R.string.get_verify_code_failure));
        //刷新倒计时和button
        handleVerifyCodeResult(isGetVerifyCode);
    }

    @Override
    public void onGetVerifyCodeFailed(Throwable e) {
        //验证码获取提示
        ToastUtil.showToast(this, getString(R.string.get_verify_code_failure_with_colon, e.getMessage()));
        //刷新倒计时和button
        handleVerifyCodeResult(false);
    }

    @Override
    public void onOpenYSService(boolean isOpenYSService) {
        //验证结果提示
        ToastUtil.showToast(this, isOpenYSService ? getString(R.string.verification_success) : getString(R.string.verification_failure));
        // A failed verification shows only the toast; submit stays clickable, so the user can edit
        // the code and submit again.
        if (isOpenYSService) {
            //启动服务成功，获取Token
            mPresenter.getAccessToken(houseId);
        }
    }

    @Override
    public void onOpenYSServiceFailed(Throwable e) {
        ToastUtil.showToast(this, getString(R.string.verification_failure_with_colon, e.getMessage()));
    }

    @Override
    public boolean isLoadDefaultTitleBar() {
        return true;
    }
}
