/*
 * Tests the camera helper against the local camera clouds and home backend that CameraClouds
 * starts before each test and stops after it. It covers the token fetch, the QR add flow, probing,
 * renaming, deleting, the privacy shield and live play. Most tests either block on the first Rx
 * emission of a helper call or drive the Robolectric main looper through await until a started
 * activity, a toast or a backend state shows the outcome. Each setUp builds fresh clouds and a
 * plain host Activity, and the CameraClouds constructor sets the SDK account, auth token, access
 * token and device list again each time.
 */
package com.branoro.ezcamera.helper;

import static com.branoro.ezcamera.CameraClouds.HOUSE;
import static com.branoro.ezcamera.CameraClouds.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.ezcamera.CameraClouds;
import com.branoro.ezcamera.HkNet.HKHttpClient;
import com.branoro.ezcamera.model.bean.HKCameraBean;
import com.branoro.ezcamera.ui.activity.CameraRegisterActivity;
import com.branoro.ezcamera.ui.devicelist.SeriesNumSearchActivity;
import com.branoro.ezcamera.ui.realplay.EZRealPlayActivity;
import com.taobao.weex.bridge.JSCallback;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EzCameraManagerTest {
    /**
     * The serial and verify code in this QR text are the ones registerCamera and addEzvizCamera
     * use, so one string serves every scan test.
     */
    private static final String QR = "ys7\nD12345678\nABCDEF\nCS-C6";
    private CameraClouds clouds;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        clouds = new CameraClouds();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        clouds.stop();
    }

    /**
     * Only one looper idle runs after addCamera, so this covers only the checks that finish
     * synchronously with a toast; it returns the text of the latest toast.
     */
    private String toastAfterAdding(String qrCode) {
        EzCameraManager.addCamera(activity, HOUSE, "master1", qrCode);
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The wait uses peek so that polling does not consume the intent; the intent is consumed only
     * once, by the return.
     */
    private Intent awaitStarted() {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void accessTokenComesFromTheBackendAndGoesToTheSdk() {
        // Blocking on the first emission makes the fetch synchronous. The token must match the one
        // the EZVIZ cloud issued for the account, and it must also have been stored in the
        // EZOpenSDK singleton as a side effect.
        String token = EzCameraManager.getEzCameraAccessToken(HOUSE).blockingFirst();
        assertEquals(clouds.ezviz.accessToken(CameraClouds.ACCOUNT), token);
        assertEquals(token, EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
    }

    @Test
    public void accountWithoutEzvizServiceIsSentToRegister() {
        // This switches the SDK to an account whose EZVIZ service the setup never opened. The add
        // flow must then start the register screen instead of a search, passing the house id
        // along.
        com.branoro.msmartsdk.access.SDKContext.getInstance().setAccount("13900000000");
        EzCameraManager.addCamera(activity, HOUSE, "master1", QR);
        Intent next = awaitStarted();
        assertEquals(CameraRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HOUSE, next.getStringExtra("houseId"));
    }

    @Test
    public void ezvizServiceIsOpenedWithTheSmsCodeAndThenGivesAToken() {
        // The second account is signed in on the backend but has no EZVIZ service, so the register
        // screen sends it an SMS code when it starts. The await holds until the backend has
        // recorded the code and the sent toast has appeared.
        String account = "13900000000";
        com.branoro.msmartsdk.access.SDKContext.getInstance().setAccount(account);
        com.branoro.msmartsdk.access.SDKContext.getInstance().setAuthToken("auth-2");
        clouds.home.signIn("auth-2", account);
        Intent intent = new Intent(activity, CameraRegisterActivity.class).putExtra("houseId", HOUSE);
        CameraRegisterActivity screen = Robolectric.buildActivity(CameraRegisterActivity.class, intent).setup().get();
        await(() -> clouds.home.sentSmsCode(account) != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView code = screen.findViewById(com.branoro.msmartsdk.R.id.et_verify_code);
        // This picks a code that cannot match the one sent: 111111 if the sent code is 000000,
        // otherwise 000000. The first submit must therefore fail with the wrong-code toast.
        code.setText("000000".equals(clouds.home.sentSmsCode(account)) ? "111111" : "000000");
        screen.findViewById(com.branoro.msmartsdk.R.id.btn_submit_verify_code).performClick();
        await(() -> "验证失败：验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Submitting the real code opens the service. Success shows only when the SDK access token
        // becomes the one the EZVIZ cloud holds for this account.
        code.setText(clouds.home.sentSmsCode(account));
        screen.findViewById(com.branoro.msmartsdk.R.id.btn_submit_verify_code).performClick();
        await(() -> clouds.ezviz.accessToken(account).equals(EZOpenSDK.getInstance().getEZAccessToken().getAccessToken()));
    }

    @Test
    public void scannedCameraIsAddedToTheAccountAndTheHouse() throws Exception {
        // The camera exists on the EZVIZ cloud but is not yet bound to the account, so the add
        // flow routes to the serial search screen. The QR verify code arrives in that intent under
        // very_code.
        clouds.ezviz.registerCamera("D12345678", "ABCDEF");
        EzCameraManager.addCamera(activity, HOUSE, "master1", QR);
        Intent search = awaitStarted();
        assertEquals("ABCDEF", search.getStringExtra("very_code"));
        // The search screen is built from the routed intent and finishes itself once the add
        // completes. Afterwards the house backend names the camera by its serial, and the SDK
        // device list holds it first.
        SeriesNumSearchActivity screen = Robolectric.buildActivity(SeriesNumSearchActivity.class, search).setup().get();
        await(screen::isFinishing);
        assertEquals("D12345678", clouds.home.cameraName("D12345678"));
        assertEquals("D12345678", EZOpenSDK.getInstance().getDeviceList(0, 20).get(0).getDeviceSerial());
    }

    @Test
    public void wrongVerifyCodeAddsNothing() {
        // The SDK token is set directly, and the search screen is opened with a verify code that
        // differs from the registered one.
        clouds.ezviz.registerCamera("D12345678", "ABCDEF");
        EZOpenSDK.getInstance().setAccessToken(clouds.ezviz.accessToken(CameraClouds.ACCOUNT));
        Intent search = new Intent(activity, SeriesNumSearchActivity.class)
                .putExtra("type", 1).putExtra("SerialNo", "D12345678").putExtra("very_code", "XXXXXX").putExtra("houseId", HOUSE);
        SeriesNumSearchActivity screen = Robolectric.buildActivity(SeriesNumSearchActivity.class, search).setup().get();
        // The result text is found by position, as the fourth child of the layout root, so
        // reordering that layout breaks this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        TextView result = (TextView) root.getChildAt(3);
        await(() -> result.getText().toString().contains("设备验证码错误"));
        // A rejected verify code must leave the house backend without the camera.
        assertNull(clouds.home.cameraName("D12345678"));
    }

    @Test
    public void probeTellsCamerasOfThisAccountAndUnknownOnesApart() throws Exception {
        // Probing a camera that is already added must fail with error code 120020. Probing a
        // serial the cloud never registered must fail with the not-registered message. If either
        // probe passes, the test fails.
        clouds.addEzvizCamera();
        try {
            EzCameraManager.probeDeviceInfo("D12345678", "ABCDEF").blockingFirst();
            throw new AssertionError("probe of an added camera passed");
        } catch (ServerHttpException e) {
            assertEquals(120020, e.getErrorCode());
        }
        try {
            EzCameraManager.probeDeviceInfo("E99999999", "ABCDEF").blockingFirst();
            throw new AssertionError("probe of an unknown camera passed");
        } catch (ServerHttpException e) {
            assertEquals("设备没有注册到萤石平台", e.getMessage());
        }
    }

    @Test
    public void withoutAddOnlyTheFlagIsEmitted() {
        // With the add flag false, the call emits true even for a serial the cloud does not know.
        assertTrue(EzCameraManager.activityCameraOnEz(false, "E12345678", "ABCDEF").blockingFirst());
    }

    @Test
    public void qrSerialNumbersAreCheckedBeforeAnyRequest() {
        // Three bad inputs are tried in turn: an empty string, a five-character serial, and a
        // serial containing a '#'. Each must be rejected with its own toast before any request is
        // made.
        assertEquals("序列号为空", toastAfterAdding(""));
        assertEquals("序列号有误", toastAfterAdding("ys7\n12345\nABCDEF\nCS-C6"));
        assertEquals("无法识别该二维码", toastAfterAdding("ys7\nD1234#678\nABCDEF\nCS-C6"));
    }

    @Test
    public void validSerialWithoutNetworkStopsAtTheNetworkCheck() {
        // Clearing the shadowed active network lets the valid serial pass validation and then stop
        // at the connectivity check with the network toast.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("网络异常，查询摄像头失败", toastAfterAdding(QR));
    }

    @Test
    public void cameraIsRenamedInTheHouse() throws Exception {
        // The rename is keyed by the devCode the add returned, while the house backend is still
        // queried by serial.
        String devCode = clouds.addEzvizCamera();
        EzCameraManager.updateEZCameraName(devCode, "客厅").blockingFirst();
        assertEquals("客厅", clouds.home.cameraName("D12345678"));
    }

    @Test
    public void deletedCameraLeavesTheHouseAndTheAccount() throws Exception {
        // Only devId is set on the bean. After the delete toast, the house must no longer hold the
        // camera, and a probe no longer fails as it does for an added camera but emits 1.
        HKCameraBean bean = new HKCameraBean();
        bean.devId = clouds.addEzvizCamera();
        EzCameraManager.deleteCamera(activity, HOUSE, "master1", bean);
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(clouds.home.cameraName("D12345678"));
        assertEquals(1, EzCameraManager.probeDeviceInfo("D12345678", "ABCDEF").blockingFirst().intValue());
    }

    @Test
    public void shieldIsSwitchedOnAndOffThroughTheBackend() throws Exception {
        clouds.addEzvizCamera();
        // After setting 1, the raw HKHttpClient reply is read, which wraps the value in a data
        // object. After setting 0, the helper's getter is used, and it returns that inner object
        // already unwrapped.
        EzCameraManager.setEZCameraShieldStatus("D12345678", 1).blockingFirst();
        String status = HKHttpClient.getInstance().getCameraShieldStatus("D12345678").blockingFirst();
        assertEquals(1, new JSONObject(status).getJSONObject("data").getInt("enable"));
        EzCameraManager.setEZCameraShieldStatus("D12345678", 0).blockingFirst();
        String data = EzCameraManager.getEZCameraShieldStatus("D12345678", HOUSE).blockingFirst();
        assertEquals(0, new JSONObject(data).getInt("enable"));
    }

    @Test
    public void shieldStatusWithAnExpiredTokenIsAnError() throws Exception {
        clouds.addEzvizCamera();
        // Replacing the SDK token with one the cloud never issued makes the status read fail with
        // a ServerHttpException carrying code 200.
        EZOpenSDK.getInstance().setAccessToken("at.expired");
        try {
            HKHttpClient.getInstance().getCameraShieldStatus("D12345678").blockingFirst();
            throw new AssertionError("status read with an expired token");
        } catch (ServerHttpException e) {
            assertEquals(200, e.getErrorCode());
        }
    }

    /**
     * Records every payload passed to either method, so a test can count how often the success or
     * failure path ran.
     */
    private static class Callback implements JSCallback {
        final List<Object> calls = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            calls.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            calls.add(data);
        }
    }

    @Test
    public void livePlayOpensWithTheCameraOfTheAccount() throws Exception {
        // The first call uses a serial on the account. It must start the live player with that
        // camera parcelled in the intent and call the success callback once. The second call
        // reuses the same callbacks with an unknown serial and must reach the failure callback and
        // show the deleted-camera toast.
        clouds.addEzvizCamera();
        HKCameraBean bean = new HKCameraBean();
        bean.houseId = HOUSE;
        bean.deviceSerial = "D12345678";
        Callback ok = new Callback();
        Callback failed = new Callback();
        EzCameraManager.startEZRealPlayActivity(activity, bean, HOUSE, true, "master1", ok, failed);
        Intent play = awaitStarted();
        assertEquals(EZRealPlayActivity.class.getName(), play.getComponent().getClassName());
        EZCameraInfo camera = play.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        assertEquals("D12345678", camera.getDeviceSerial());
        assertEquals(1, ok.calls.size());

        bean.deviceSerial = "E99999999";
        EzCameraManager.startEZRealPlayActivity(activity, bean, HOUSE, true, "master1", ok, failed);
        await(() -> failed.calls.size() == 1);
        assertEquals("没有获取到摄像头信息，请确认摄像头是否删除", ShadowToast.getTextOfLatestToast());
    }
}
