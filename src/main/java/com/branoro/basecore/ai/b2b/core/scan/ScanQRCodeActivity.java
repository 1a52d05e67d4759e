/*
 * Runs a camera QR scan screen that decodes either live preview frames or a picked gallery image,
 * sorts the decoded text into one of several code categories, and hands the caller a JSON result
 * before finishing. ScanQRCodePresenter owns the camera, decoding, beep and flashlight, and this
 * activity acts as its view, receiving decoded text through handleScanFinished or onScanResult.
 * The camera starts only after the preview surface exists and the CAMERA permission is granted,
 * coordinated through the mIsHasSurface flag across onResume, surfaceCreated and surfaceDestroyed.
 * A wearable data-sync client, connected between onStart and onStop, can also end the screen with
 * RESULT_OK when a data item arrives.
 */
package com.branoro.basecore.ai.b2b.core.scan;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.wearable.DataMap;
import com.branoro.basecore.ai.b2b.core.net.datasync.DataSyncClient;
import com.branoro.basecore.ai.b2b.core.util.AppUtils;
import com.branoro.basecore.ai.b2b.core.util.BindDeviceUtil;
import com.branoro.basecore.ai.b2b.core.util.EasyPermissions;
import com.branoro.basecore.ai.b2b.core.util.StatusBarUtils;
import com.branoro.basecore.ai.b2b.core.util.StringUtils;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.basecore.ai.b2b.core.view.base.BaseActivity;
import com.branoro.libui.smart.lib.ui.dialog.CommonDialog;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.libui.smart.lib.ui.widgets.AutoLinkTextView;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.IntentUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 扫码注册/添加设备
 */

public class ScanQRCodeActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, ScanQRCodeContract.View {

    public final static String TAG = ScanQRCodeActivity.class.getSimpleName();

    public static final int IMAGE_ORIGINAL = 1;
    public static final int IMAGE_CROP = 2;

    public static final String QRCODE_APPLIANCE = "appliance";
    public static final String QRCODE_PAD = "app/synccode:";
    public static final String QRCODE_SETUP_UID = "setup";
    public static final String QRCODE_VERIFY_CODE = "verifyCode";
    public static final String SCAN_ADD_MICHOI_PAD = "isVideoTalk";

    /**
     * The TV authorization check lowercases the scanned text before comparing, so these markers
     * only match because they are written in lowercase here.
     */
    public static final String WHALEY_START = "https://";
    public static final String WHALEY_SPECIAL_SIGN_ONE = "/v1/open/oauth2/authorize?state=";
    public static final String WHALEY_SPECIAL_SIGN_TWO = "&client_id=";
    public static final String WHALEY_SPECIAL_SIGN_THREE = "&response_type=code&redirect_uri=";
    public static final String WHALEY_SPECIAL_SIGN_FOUR = "&uuid=";

    /* 萤石二维码特征前缀 */
    public String EZ_CAMERA_SINGLR_BRAND = "ys";
    public String EZ_CAMERA_DOUBLE_BRAND = "www.vendor.example";

    /* 音箱二维码特征前缀 */
    public String SPEAKER_IDENTIFICATION = "qrCodeType=unionAuth";

    public TextView txtTitle, scanTips;
    public View mBackBtn;
    public ImageView imgLight, mPhotoBtn;
    public LinearLayout mScanCropView, layoutNoScanResult;
    public AutoLinkTextView txtNoQRCode;
    public SurfaceView mScanPreview;
    public ImageView mScanLine;

    public int mType;  //该页面的类型
    public boolean isWifiDeviceAdd = false;  //标识是否为Wifi设备类型添加

    /**
     * Set to true only after the camera permission is granted and the camera is initialised, and
     * reset in surfaceDestroyed, so it tracks an initialised surface rather than merely an
     * existing one.
     */
    public boolean mIsHasSurface = false;
    public InactivityTimer mInactivityTimer;

    /**
     * True means the flashlight is currently off, so the next tap on the light button turns it on.
     */
    public boolean mLightFlag = true;
    public TextView tvNoQRCodeTips;
    public ScanQRCodePresenter mPresenter;

    /* 表头的相关布局 */
    public View mHeadView;

    /* 扫描相册二维码时携带的标识 */
    public final int SELECT_PIC = 1;
    /**
     * This class starts only the SELECT_PIC request itself; CROP_PIC results are decoded from the
     * cropped URI that the presenter holds.
     */
    public final int CROP_PIC = 2;

    public static int syncCount = 0;
    /**
     * Created in onCreate, connected in onStart and disconnected in onStop, so it is live only
     * while the activity is visible.
     */
    public DataSyncClient dataSyncClient;

    /**
     * Binds views and click listeners, then starts the scan-line animation through init, which
     * needs mPresenter, so initInjector must have run first; isWifiDeviceAdd must already be set
     * by getBundleExtras for the tips line to show.
     */
    @Override
    public void initViewsAndEvents() {
        mScanPreview = findViewById(R.id.capture_preview);
        mScanCropView = findViewById(R.id.capture_crop_view);
        mScanLine = findViewById(R.id.capture_scan_line);
        mPhotoBtn = findViewById(R.id.photo_btn);
        txtTitle = findViewById(R.id.scan_title);
        scanTips = findViewById(R.id.scan_tips);
        imgLight = findViewById(R.id.light_btn);
        tvNoQRCodeTips = findViewById(R.id.no_qrcode_tips_txt);
        txtNoQRCode = findViewById(R.id.cannot_find_qrcode_textView);
        layoutNoScanResult = findViewById(R.id.no_qrcode_result_tips_layout);
        mHeadView = findViewById(R.id.layout_head);
        mBackBtn = findViewById(R.id.back_btn);
        imgLight.setOnClickListener(this);
        mPhotoBtn.setOnClickListener(this);
        layoutNoScanResult.setOnClickListener(this);
        txtNoQRCode.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        //低版本系统下为表头留出状态栏的高度
        if (StatusBarUtils.isLowestMVersion()) {
            // On older system versions the header is pushed down by the status bar height so it
            // does not sit under the status bar.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mHeadView.getLayoutParams());
            params.setMargins(0, StatusBarUtils.getStatusBarHeight(mContext), 0, 0);
            mHeadView.setLayoutParams(params);
        }

        layoutNoScanResult.setVisibility(View.GONE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The crop frame and preview are needed by getCrop and the camera callbacks, so the screen
        // is closed if the layout lacks either.
        if (mScanCropView == null || mScanPreview == null) {
            LogUtils.e(TAG, "activity layout not init in its parent : CameraRegisterActivity ");
            finish();
        }

        init();
        if (isWifiDeviceAdd) {
            scanTips.setVisibility(View.VISIBLE);
        } else {
            scanTips.setVisibility(View.GONE);
        }
        txtTitle.setText(mContext.getString(R.string.scan_qrcode));
        txtNoQRCode.setVisibility(View.GONE);
        txtNoQRCode.setAutoLinkText(getString(R.string.scan_no_qrcode_found));
    }

    /**
     * Creates the inactivity timer and the presenter's beep manager, then starts the scan line
     * sliding inside the crop frame.
     */
    public void init() {
        mInactivityTimer = new InactivityTimer(ScanQRCodeActivity.this);
        mPresenter.createBeepManager(ScanQRCodeActivity.this);

        // The line moves from the top of its parent to 90% of the parent's height, leaving it just
        // inside the bottom edge of the frame.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);

        mAnimation.setDuration(4500);
        // A repeat count of -1 loops forever, and RESTART makes each pass jump back to the top
        // instead of reversing.
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.RESTART);

        mScanLine.startAnimation(mAnimation);
    }

    /**
     * Flips mLightFlag and the button's selected state together and asks the presenter to switch
     * the flashlight on or off to match.
     */
    private void handleLight() {
        if (mLightFlag) {
            mLightFlag = false;
            imgLight.setSelected(true);
            mPresenter.openLight(true);
        } else {
            mLightFlag = true;
            imgLight.setSelected(false);
            mPresenter.openLight(false);
        }
    }

    /**
     * Opens the system image picker; the chosen image comes back in onActivityResult under
     * SELECT_PIC and is decoded by the presenter.
     */
    public void handlePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PIC);
    }

    /**
     * Maps the on-screen crop frame into the coordinates of a camera frame of the given width and
     * height by scaling each edge by frame size over preview size. For example, with a 1080x1920
     * preview, a 720x1280 frame and a crop box at left 180, top 480, size 720x720, it yields
     * Rect(120, 320, 600, 800); multiplying before dividing keeps integer truncation to one step.
     */
    @Override
    public Rect getCrop(int width, int height) {
        int x = 0;
        int y = 0;
        int cropWidth = mScanCropView.getWidth();
        int cropHeight = mScanCropView.getHeight();
        // 获取布局中扫描框的位置信息
        int[] location = new int[2];
        mScanCropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // getLocationInWindow includes the status bar area, so its height is subtracted to measure
        // the top from the same origin as the preview.
        int cropTop = location[1] - getStatusBarHeight();

        int screenWidth = mScanPreview.getWidth();
        int screenHeight = mScanPreview.getHeight();
        // 计算截取的位置
        x = cropLeft * width / screenWidth;
        y = cropTop * height / screenHeight;
        cropWidth = cropWidth * width / screenWidth;
        cropHeight = cropHeight * height / screenHeight;
        //生成最终截取图片的矩形
        Rect rect = new Rect(x, y, cropWidth + x, cropHeight + y);
        return rect;
    }

    /**
     * Reads the platform's internal status_bar_height resource id by reflection and converts it to
     * pixels.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection or resource failure falls back to 0, so getCrop then uses the unadjusted
        // window position.
        return 0;
    }

    /**
     * A surface that is already initialised is left alone; otherwise the permission check runs
     * and, once granted, starts the camera on this holder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            LogUtils.w(TAG, "surfaceCreated() gave us a null surface!");
        }
        if (!mIsHasSurface) {
            permissionsCheck(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the surface callback again instead of
        // reusing a dead surface.
        mIsHasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The camera manager is recreated on every resume, so the presenter always has a fresh manager
     * before the camera is initialised.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.createCarmeraManager(this);
        if (mIsHasSurface) {
            // The activity was paused but not stopped, so the surface still exists.
            // Therefore surfaceCreated() won't be called, so init the camera here.
            permissionsCheck(mScanPreview.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            mScanPreview.getHolder().addCallback(this);
        }

        // The timer is created in init, so this guard covers a resume that happens before the
        // views were set up.
        if (mInactivityTimer != null) {
            mInactivityTimer.onResume();
        }
    }

    /**
     * Stops decoding before releasing the preview, and always switches the flashlight off and
     * resets the light button, so the next resume starts with the light off.
     */
    @Override
    public void onPause() {
        mPresenter.onPauseScanCode();
        if (mInactivityTimer != null) {
            mInactivityTimer.onPause();
        }
        if (!mIsHasSurface) {
            mScanPreview.getHolder().removeCallback(this);
        }
        mLightFlag = true;
        imgLight.setSelected(false);
        mPresenter.openLight(false);
        super.onPause();
    }

    /**
     * Shuts down the timer, removes the presenter's temporary image directory and pending scan
     * messages before the base class tears down.
     */
    @Override
    public void onDestroy() {
        mInactivityTimer.shutdown();
        mPresenter.clearTempImageDir();
        mPresenter.removeScanMessage();
        super.onDestroy();
    }

    /**
     * Entry point for codes decoded from the live preview; it records activity on the timer and
     * treats the text as a camera result, not a photo result.
     */
    @Override
    public void handleScanFinished(final String data) {
        mInactivityTimer.onActivity();
        onScanResult(false, data);
    }

    /**
     * Lays the content out under a status bar coloured like the screen background, so the scan
     * screen looks full-screen on API 21 and above.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setStatusBarUpperAPI21() {
        //设置状态栏为跟背景一样,看起来像全屏的效果
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(getStatusBarColor());
    }

    /**
     * Routes gallery and crop results to the presenter's decoder; a cancelled result or a missing
     * URI returns without decoding, so scanning continues unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //如果是直接从相册获取
            case SELECT_PIC:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The picked content URI and its path are both passed on so the presenter can
                // decode the image itself.
                Uri userHeadImgUriOriginal = data.getData();
                if (userHeadImgUriOriginal == null) {
                    return;
                }

                mPresenter.handleDecodePhoto(userHeadImgUriOriginal, userHeadImgUriOriginal.getPath(), SELECT_PIC, ScanQRCodeActivity.this);
                break;
            //裁剪后的图片
            case CROP_PIC:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The cropped image URI is held by the presenter, so a null value means no crop
                // output exists to decode.
                if (mPresenter.getUserHeadImgUriCropped() == null) {
                    return;
                }
                mPresenter.handleDecodePhoto(mPresenter.getUserHeadImgUriCropped(), mPresenter.getUserHeadImgUriCroppedPath(),
                        CROP_PIC, ScanQRCodeActivity.this);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the no-result panel with the given message, or with the default no-result text when
     * the message is null or empty.
     */
    private void showNoQrCodeResultTips(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.tip_no_qrcode_result);
        }
        tvNoQRCodeTips.setText(msg);
        layoutNoScanResult.setVisibility(View.VISIBLE);
    }

    /**
     * While this panel is visible, onScanResult ignores further decoded codes, so it acts as a
     * pause until the user taps the panel.
     */
    private boolean isShowNoQrCodeLayout() {
        return layoutNoScanResult != null && layoutNoScanResult.getVisibility() == View.VISIBLE;
    }

    /**
     * Only on Android 6.0 and above, and only when location is off, a dialog offers to open the
     * location settings.
     */
    private void checkIsGPSOpen(Bundle savedInstanceState) {
        //6.0系统定位判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.isGPSOpen(ScanQRCodeActivity.this)) {
                DialogUtils.getDialogBuilder(ScanQRCodeActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.dialog_enable_location_access)
                        .setPositiveButton(R.string.goto_setting)
                        .setClickCallBack(new CommonDialog.DialogCallback() {
                            @Override
                            public void onDialogCallback(boolean isDefaultBtnClick, boolean isPositiveBtnClick, int checkBoxItemCheckedBitValue) {
                                // This callback opens the location settings whichever button was
                                // used to close the dialog.
                                IntentUtils.goOpenLocationService(ScanQRCodeActivity.this);
                            }
                        }).show();
            }
        }
    }

    /**
     * Asks for the CAMERA permission under request code 906; a grant marks the surface as
     * initialised and starts the camera on the given holder.
     */
    private void permissionsCheck(final SurfaceHolder holder) {
        performCodeWithPermission(1, 906, new String[]{Manifest.permission.CAMERA}, new BaseActivity.PermissionCallback() {
            @Override
            public void hasPermission(List<String> grantedPerms) {
                // The flag is set before initCamera so a later surfaceCreated for the same surface
                // does not repeat the permission request.
                mIsHasSurface = true;
                mPresenter.initCamera(ScanQRCodeActivity.this, holder);
            }

            @Override
            public void noPermission(List<String> deniedPerms, List<String> grantedPerms, Boolean hasPermanentlyDenied) {
                // A permanent denial sends the user to the app settings, while an ordinary denial
                // closes the screen because scanning cannot work without the camera.
                if (hasPermanentlyDenied) {
                    EasyPermissions.goSettingsPermissions(ScanQRCodeActivity.this, 2, 906, 900);
                } else {
                    finishActivity();
                }
            }

            @Override
            public void showDialog(int dialogType, final EasyPermissions.DialogCallback callback) {
                // Both dialog types are non-cancelable and continue the request through
                // callback.onGranted on any button press; type 1 explains the request, type 2
                // leads toward settings.
                if (dialogType == 1) {
                    DialogUtils.getDialogBuilder(ScanQRCodeActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.dialog_camera_permission)
                            .setPositiveButton(R.string.sure)
                            .setClickCallBack(new CommonDialog.DialogCallback() {
                                @Override
                                public void onDialogCallback(boolean isDefaultBtnClick, boolean isPositiveBtnClick, int checkBoxItemCheckedBitValue) {
                                    callback.onGranted();
                                }
                            }).setCancelable(false).show();
                } else if (dialogType == 2) {
                    DialogUtils.getDialogBuilder(ScanQRCodeActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.dialog_camera_permission)
                            .setPositiveButton(R.string.goto_setting)
                            .setClickCallBack(new CommonDialog.DialogCallback() {
                                @Override
                                public void onDialogCallback(boolean isDefaultBtnClick, boolean isPositiveBtnClick, int checkBoxItemCheckedBitValue) {
                                    callback.onGranted();
                                }
                            }).setCancelable(false).show();
                }
            }
        });
    }

    /*
     *  扫码返回的数据格式如下:
     * {
     * "errorCode": 0, 非0 代表解析失败
     * "msg": "ok",
     * "type": 1, 二维码的类型 0：未识别类型  1.设备配网  2.账号转移  3.电视授权  4.绑定pad  5.摄像头  6.音箱  7.MixPad
     * "qrcode": "xxx", 扫码原始数据
     * "data": { 扩展字段
     *   type为3 的时候:
     *     sessionId:
     *     appId:
     *   type为4 绑定pad的时候:
     *     syncCode:
     *   摄像头:
     *     modelId:
     *    }
     * }
     */
    @Override
    public void onScanResult(boolean isFromPhoto, final String mQRCode) {
        // Classifies the decoded text by trying the checks in a fixed order, builds the JSON
        // described above and returns it with result code 1101 in the launching intent before
        // finishing. Device setup codes are tried first, then account transfer, TV authorization,
        // pad binding, and finally the camera, speaker and panel checks; a code that matches none
        // of these still finishes the screen with type 0.
        LogUtils.i(TAG, " 识别出的二维码 code : " + mQRCode);
        // Later codes are dropped while the screen is closing or the no-result panel is shown, so
        // one scan cannot be delivered twice.
        if (isFinishing() || isShowNoQrCodeLayout()) {
            return;
        }

        // An empty decode shows the no-result panel and asks the presenter to resume scanning via
        // resetScanParam(1000) instead of returning a result.
        if (TextUtils.isEmpty(mQRCode)) {
            layoutNoScanResult.setVisibility(View.VISIBLE);
            mPresenter.resetScanParam(1000);
            return;
        }

        // Scanning is paused right after the beep so no further frames reach this method while the
        // result is being built.
        mPresenter.playBeep();

        mPresenter.onPauseScanCode();

        int type = 0;
        JSONObject jsonObject = null;
        int errorCode = 0;
        String modelId = "";
        try {
            // isApplicationQRCode treats any code the SDK does not report as 6104 as a setup code,
            // and it shows the no-result panel as a side effect when it rejects one.
            if (isApplicationQRCode(mQRCode)) {
                jsonObject = new JSONObject();

                // The lowercased copy is used only for matching; trimmed values below are cut from
                // the original text, so after trimming the variable holds original case.
                String mQRCodeLowerCase = mQRCode.toLowerCase();
                if (mQRCodeLowerCase.contains("&ssid=") || mQRCodeLowerCase.contains("/kt_app/")) {
                    if (mQRCodeLowerCase.endsWith("&mode=0")) {
                        // Drops the trailing "&mode=0" (7 characters), e.g. "...&ssid=abc&mode=0"
                        // becomes "...&ssid=abc".
                        mQRCodeLowerCase = mQRCode.substring(0, mQRCode.length() - 7);
                    } else if (mQRCodeLowerCase.contains("&mode")) {
                        // Any other mode value is cut at the last '&', e.g. "x&ssid=a&mode=1"
                        // becomes "x&ssid=a".
                        int lastParmStartIndex = mQRCodeLowerCase.lastIndexOf("&");
                        if (lastParmStartIndex > 0) {
                            mQRCodeLowerCase = mQRCode.substring(0, lastParmStartIndex);
                        }
                    }
                }
                String ssid = BindDeviceUtil.getSSIDFromQRCode(mQRCodeLowerCase);

                // 微信小程序的体验码，或者APP跳转获取的二维码
                if (mQRCodeLowerCase.contains("?appliance=") || mQRCodeLowerCase.contains("?verifycode=")){
                    // These codes carry only the configuration type, with no device type, code or
                    // SSID fields.
                    jsonObject.put("configType", 6);
                }else {
                    // This first value is used only when no "0x"-prefixed parsed type replaces it
                    // below.
                    String deviceType = BindDeviceUtil.getDeviceTypeFromQrcode(mQRCode);
                    String parsedDeviceType;
                    String deviceMode = "";
                    if (TextUtils.isEmpty(ssid)) {
                        parsedDeviceType = BindDeviceUtil.getDeviceTypeFromQrcode(mQRCode);
                        deviceMode = BindDeviceUtil.getDeviceModelInGroupUnitQrode(mQRCode);
                    } else {
                        parsedDeviceType = BindDeviceUtil.getDeviceTypeFromSSID(ssid);
                        // A device type shorter than four characters, such as one without a
                        // two-digit hex value after "0x", ends the method here without setting a
                        // result.
                        if (TextUtils.isEmpty(parsedDeviceType) || parsedDeviceType.length() < 4) {
                            return;
                        }
                        // When the model field is found, its first two characters are dropped;
                        // when it is missing, the fallback depends on the parsed device type and
                        // the code length.
                        deviceMode = BindDeviceUtil.getDviceModel(mQRCode);
                        if (deviceMode == null) {
                            // For a "0xac" device whose code is 22 or 29 characters long, the
                            // model is the eight characters at positions 3 to 10 of the raw code.
                            if ("0xac".equals(parsedDeviceType.toLowerCase()) && (mQRCode.length() == 22 || mQRCode.length() == 29)) {
                                deviceMode = mQRCode.substring(3, 11);
                            } else {
                                deviceMode = "00000000";
                            }
                        } else {
                            deviceMode = deviceMode.substring(2);
                        }
                    }

                    // The same trimming rule as above is applied again before asking the SDK for
                    // the configuration type. Four SDK codes are mapped to 1 to 4 for the caller;
                    // any other value is passed through as it is.
                    int configureType = ((MSmartDeviceManager) MSmartSDK.getInstance().getSDKManager("device_manager")).getConfigureTypeByQRCode(
                            (mQRCodeLowerCase.contains("&ssid=") || mQRCodeLowerCase.contains("/kt_app/")) && mQRCodeLowerCase.endsWith("&mode=0") ?
                                    mQRCode.substring(0, mQRCode.length() - 7) : mQRCodeLowerCase);
                    // 将SDK的配网类型转换为返回给前端的类型
                    switch (configureType) {
                        case 6101:
                            configureType = 1;
                            break;
                        case 6102:
                            configureType = 2;
                            break;
                        case 6116:
                            configureType = 3;
                            break;
                        case 6117:
                            configureType = 4;
                            break;
                    }
                    if (TextUtils.isEmpty(deviceType)) {
                        deviceType = "";
                    }

                    // A parsed type such as "0xac" becomes "AC" and overrides the type read
                    // directly from the code.
                    if (!TextUtils.isEmpty(parsedDeviceType) && parsedDeviceType.startsWith("0x")) {
                        deviceType = parsedDeviceType.substring(2).toUpperCase();
                    }

                    if (TextUtils.isEmpty(deviceMode)) {
                        deviceMode = "";
                    }

                    // With no device type yet, the first two characters of the model are used, but
                    // only when the model is longer than two characters.
                    if (TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty(deviceMode) && deviceMode.length() > 2) {
                        deviceType = deviceMode.substring(0, 2);
                    }
                    if (TextUtils.isEmpty(ssid)) {
                        ssid = "";
                    }
                    // Empty or missing values are stored as empty strings so the caller always
                    // finds all four keys.
                    jsonObject.put("configType", configureType);
                    jsonObject.put("deviceType", deviceType);
                    jsonObject.put("code", deviceMode);
                    jsonObject.put("deviceSSID", ssid);
                }
                type = 1;
            } else if (isAccountTransferQRCode(mQRCode)) {
                // Account transfer codes need no extra fields; the caller gets only the raw code.
                type = 2;
                jsonObject = new JSONObject();
            } else if (isWhaleyTVQRCode(mQRCode)) {
                type = 3;
                jsonObject = new JSONObject();
                EncodeAndDecodeUtils.getInstance();
                // The current session id is passed through encodeAESByAppKey before being handed
                // back together with the app id.
                String sessionId = EncodeAndDecodeUtils.encodeAESByAppKey(SDKContext.getInstance().getSessionID());
                String appId = SDKContext.getInstance().getAppId();
                jsonObject.put("sessionId", sessionId);
                jsonObject.put("appId", appId);
            } else if (isPadQRCode(mQRCode)) {  //pad的绑定
                type = 4;
                jsonObject = new JSONObject();
                // The sync code is the text between the first and second colon, e.g.
                // "app/syncCode:ABC123" gives "ABC123".
                String[] splitData = mQRCode.split(":");
                if ((splitData.length > 1) && StringUtils.isNotEmpty(splitData[1])) {
                    String syncCode = splitData[1];
                    LogUtils.i(TAG + " syncCode = " + syncCode);
                    jsonObject.put("syncCode", syncCode);
                } else {
                    // Without a sync code the dialog is shown, and the result is still built below
                    // with type 4 and an empty data object.
                    showCustomerDialog(R.string.scan_correct_qrcode, mPresenter.handleScanErrorQRCodeDialogCallBack);
                }
            } else {
                // The lorreno check matches any code holding both "SN" and "DT" (case-sensitive),
                // so it must stay after the stricter prefix checks.
                if (isEZCameraQRCode(mQRCode)) {
                    //萤石摄像头类型
                    type = 5;
                    // Camera results are told apart through the modelId added to the data object
                    // below.
                    modelId = "camera-ezviz";
                } else if (isLorrenoQRCode(mQRCode)) {
                    type = 5;
                    modelId = "camera-lorreno";
                } else if (isSpeakerQRCode(mQRCode)) {
                    type = 6;
                } else if (isOrviboMixPadQRCode(mQRCode)) {
                    type = 7;
                } else if (mQRCode.contains("SMART_LIFE_WATCH#")) {
                    //智能手表
                    errorCode = -1;
                }
            }
        } catch (JSONException e) {
            // A JSON failure while building the data marks the result as an error and replaces the
            // data with an empty object.
            e.printStackTrace();
            errorCode = -1;
            jsonObject = null;
        }
        Timber.d("mQRCode=" + mQRCode);
        // "msg" is always "ok"; the outcome is read from errorCode and type.
        JSONObject result = new JSONObject();
        try {
            result.put("errorCode", errorCode);
            result.put("msg", "ok");
            result.put("type", type);
            result.put("qrcode", mQRCode);
            if (null == jsonObject) {
                jsonObject = new JSONObject();
            }
            if (!TextUtils.isEmpty(modelId)) {
                jsonObject.put("modelId", modelId);
            }
            result.put("data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Timber.d("Scan Result type = " + type + ", errorCode = " + errorCode);

        // The launching intent is reused, so any extras it was started with are returned alongside
        // scanData.
        Intent intent = getIntent();
        intent.putExtra("scanData", result.toString());
        setResult(1101, intent);
        finish();
    }

    /**
     * Matches when the lowercased code starts with either of the camera brand prefixes.
     */
    private boolean isEZCameraQRCode(String code) {
        code = code.toLowerCase();
        if (code.startsWith(EZ_CAMERA_SINGLR_BRAND) || code.startsWith(EZ_CAMERA_DOUBLE_BRAND)) {
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive: both uppercase markers must appear anywhere in the code, in any order.
     */
    private boolean isLorrenoQRCode(String code) {
        if (code.contains("SN")&& code.contains("DT")) {
            return true;
        }
        return false;
    }

    /**
     * Codes with "?appliance=" or "?verifycode=" are accepted without asking the SDK; others are
     * trimmed the same way onScanResult trims them and rejected only when the SDK reports 6104.
     */
    private boolean isApplicationQRCode(String code) {
        boolean isAppQRCode = true;
        String qrCodeLowercase = code.toLowerCase();
        if (!qrCodeLowercase.contains("?appliance=") && !qrCodeLowercase.contains("?verifycode=")) {
            if (qrCodeLowercase.contains("&ssid=") || qrCodeLowercase.contains("/kt_app/")) {
                // 去除二维码末尾的mode参数
                if (qrCodeLowercase.endsWith("&mode=0")) {
                    // Trimming here affects only the value sent to the SDK; onScanResult repeats
                    // the same trimming for its own use.
                    qrCodeLowercase = code.substring(0, code.length() - 7);
                } else if (qrCodeLowercase.contains("&mode")) {
                    int lastParmStartIndex = qrCodeLowercase.lastIndexOf("&");
                    if (lastParmStartIndex > 0) {
                        qrCodeLowercase = code.substring(0, lastParmStartIndex);
                    }
                }
            }
            int type = ((MSmartDeviceManager) MSmartSDK.getInstance().getSDKManager("device_manager")).getConfigureTypeByQRCode(qrCodeLowercase);
            // 6104: SDK无法识别该二维码的配网类型
            if (type == 6104) {
                // Showing this panel also makes onScanResult ignore later codes until the user
                // taps the panel.
                showNoQrCodeResultTips(getString(R.string.scan_correct_qrcode));
                isAppQRCode = false;
            }
        }

        return isAppQRCode;
    }

    /**
     * Matches any code starting with "setup", compared case-insensitively.
     */
    private boolean isAccountTransferQRCode(String code) {
        if (code.toLowerCase().startsWith(QRCODE_SETUP_UID)) {
            return true;
        }
        return false;
    }

    /**
     * A null code is rejected before the substring checks; a match needs both the fixed page
     * address and the word "content".
     */
    private boolean isOrviboMixPadQRCode(String code) {
        if (code == null) {
            return false;
        }
        boolean isOrviboQRCode = code.contains("http://www.orvibo.com/software/365.html") && code.contains("content");
        return isOrviboQRCode;
    }

    /**
     * 判断能否是pad二维码
     */
    private boolean isPadQRCode(String scanData) {
        // The prefix is compared against the lowercased code, so "APP/SYNCCODE:" and
        // "app/syncCode:" both match.
        if (scanData.toLowerCase().startsWith(QRCODE_PAD)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是电视授权登录二维码
     */
    private boolean isWhaleyTVQRCode(String code) {
        // All five markers must be present in the lowercased code, with the scheme required at the
        // start.
        code = code.toLowerCase();
        if (code.startsWith(WHALEY_START) && code.contains(WHALEY_SPECIAL_SIGN_ONE) && code.contains(WHALEY_SPECIAL_SIGN_TWO)
                && code.contains(WHALEY_SPECIAL_SIGN_THREE) && code.contains(WHALEY_SPECIAL_SIGN_FOUR)) {
            return true;
        }
        return false;
    }

    /**
     * 判断音箱识别二维码
     */
    private boolean isSpeakerQRCode(String code) {
        // Case-sensitive prefix match; an empty or null code is never treated as a speaker code.
        boolean flag = false;
        if (!TextUtils.isEmpty(code)) {
            if (code.startsWith(SPEAKER_IDENTIFICATION)) {
                return true;
            }
        }

        return flag;
    }
    @Override
    public boolean isActivityFinishing() {
        return isFinishing();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void showCustomerDialog(int messageId, final ScanQRCodeContract.DialogCallBack dialogCallBack) {
        // No dialog is built once the activity is finishing, and the callbacks are then never
        // invoked.
        if (isFinishing()) {
            return;
        }
        DialogUtils.getDialogBuilder(mContext)
                .setTitle(R.string.notify)
                .setMessage(messageId)
                .setPositiveButton(R.string.default_dialog_confirm_msg)
                .setClickCallBack(new CommonDialog.DialogCallback() {
                    @Override
                    public void onDialogCallback(boolean isDefaultBtnClick, boolean isPositiveBtnClick, int checkBoxItemCheckedBitValue) {
                        if (dialogCallBack != null) {
                            dialogCallBack.onConfirm(isDefaultBtnClick);
                        }
                    }
                })
                .show()
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dialogCallBack != null) {
                            dialogCallBack.onDismiss();
                        }
                    }
                });
    }

    /**
     * "type" defaults to 0 when absent, and isWifiDeviceAdd defaults to false, which hides the
     * Wi-Fi tips line.
     */
    @Override
    public void getBundleExtras(Bundle extras) {
        mType = extras.getInt("type");
        isWifiDeviceAdd = extras.getBoolean("isWifiDeviceAdd", false);
    }

    /**
     * Dispatches by view id; the help text currently only shows a toast.
     */
    @Override
    public void onClick(View v) {
        if (R.id.light_btn == v.getId()) {
            handleLight();
        } else if (R.id.photo_btn == v.getId()) {
            handlePhoto();
        } else if (R.id.no_qrcode_result_tips_layout == v.getId()) {
            // Hiding the panel reopens the guard in onScanResult, and resetScanParam(1000) asks
            // the presenter to resume decoding.
            layoutNoScanResult.setVisibility(View.INVISIBLE);
            mPresenter.resetScanParam(1000);
        } else if (R.id.cannot_find_qrcode_textView == v.getId()) {
            ToastUtil.showToast(mContext, "click help");
        } else if (R.id.back_btn == v.getId()) {
            finish();
        }
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_scan_qrcode;
    }

    @Override
    public boolean isLoadDefaultTitleBar() {
        return false;
    }

    /**
     * Every presenter call in this class relies on this having run first, including the ones made
     * from init.
     */
    @Override
    public void initInjector() {
        mPresenter = new ScanQRCodePresenter();
        mPresenter.initVM(this);
    }

    /**
     * The sync callback is registered before onStart connects the client, so the first data item
     * is not missed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSyncClient = new DataSyncClient(this);
        dataSyncClient.setOnSyncDataItemCallback(new TokenReceivedCallBackTask());
    }

    @Override
    public void onStart() {
        super.onStart();
        dataSyncClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        dataSyncClient.disconnect();
    }

    /**
     * Handles a synced data item from a paired wearable by ending the screen with RESULT_OK;
     * unlike a scan result, no scanData extra is set.
     */
    public class TokenReceivedCallBackTask extends DataSyncClient.OnSyncDataItemCallback {

        @Override
        public void onDataSync(DataMap dataMap) {
            // A fresh callback instance is registered before finishing, so the client keeps a
            // handler for any further items that arrive.
            dataSyncClient.setOnSyncDataItemCallback(new TokenReceivedCallBackTask());
            Toast.makeText(ScanQRCodeActivity.this, "手表端接收到了token值", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The resultCode argument is not used; the data is always returned with RESULT_OK before
     * finishing.
     */
    @Override
    public void setScanResult(int resultCode, Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The message id is turned into text here, so callers pass string resources rather than
     * literal text.
     */
    @Override
    public void showLoadingDialog(int messageId) {
        DialogUtils.showLoadingDialog(this, getString(messageId));
    }

    @Override
    public void dismissLoadingDialog() {
        DialogUtils.dismissLoadingDialog(this);
    }
}
