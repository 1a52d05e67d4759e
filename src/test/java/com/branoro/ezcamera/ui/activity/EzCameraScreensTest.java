/*
 * Drives the screens reached after a camera is added: firmware upgrade, SD card formatting,
 * playback, the settings page opened from live view, and the alarm photo list. Each setUp starts
 * the local clouds and binds the EZVIZ camera D12345678 to the account and house, so every test
 * begins with that camera; tearDown stops the clouds. A screen is usually opened by taking the
 * intent that a static starter or a click queued on a host activity, then building the target
 * activity from it. The tests then wait on toasts, dialogs, view text or cloud state.
 */
package com.branoro.ezcamera.ui.activity;

import static com.branoro.ezcamera.CameraClouds.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ezcamera.CameraClouds;
import com.branoro.ezcamera.helper.EzCameraManager;
import com.branoro.ezcamera.list.PlayBackListActivity;
import com.branoro.ezcamera.model.bean.HKCameraBean;
import com.branoro.ezcamera.ui.realplay.EZRealPlayActivity;
import com.branoro.libui.smart.lib.ui.dialog.CommonDialog;
import com.branoro.msmartsdk.R;
import com.taobao.weex.bridge.JSCallback;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EzCameraScreensTest {
    private static final String SERIAL = "D12345678";
    private CameraClouds clouds;
    private Activity from;

    @Before
    public void setUp() throws Exception {
        clouds = new CameraClouds();
        clouds.addEzvizCamera();
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        clouds.stop();
    }

    /**
     * This consumes the host's next started intent, so it must directly follow the call that
     * started the wanted screen.
     */
    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * This acts on the most recently shown dialog, so it must come after the click that opens it.
     */
    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sc_dialog_confirm).performClick();
    }

    @Test
    public void firmwareIsUpgradedToTheReleasedVersion() throws Exception {
        // The cloud releases the same version the screen is told is the latest. The update click
        // must end in the success toast, and the SDK must then report that version as current.
        clouds.ezviz.releaseFirmware(SERIAL, "V5.2.0 build 190601");
        CameraFirmwareUpdateActivity.startCameraFirmwareUpdateActivity(from, SERIAL, 1, "V5.1.0 build 180101", "V5.2.0 build 190601");
        CameraFirmwareUpdateActivity screen = open(CameraFirmwareUpdateActivity.class);
        assertEquals("检查更新", screen.tvTitle.getText().toString());
        screen.findViewById(R.id.btn_update).performClick();
        await(() -> "升级成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("V5.2.0 build 190601", EZOpenSDK.getInstance().getDeviceVersion(SERIAL).getCurrentVersion());
    }

    @Test
    public void upgradeWithoutNewFirmwareOffersARetry() {
        // No firmware is released on the cloud here, so the upgrade ends in a CommonDialog while
        // the update button stays visible for another try.
        CameraFirmwareUpdateActivity.startCameraFirmwareUpdateActivity(from, SERIAL, 1, "V5.1.0 build 180101", "V5.2.0 build 190601");
        CameraFirmwareUpdateActivity screen = open(CameraFirmwareUpdateActivity.class);
        screen.findViewById(R.id.btn_update).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_update).getVisibility());
    }

    @Test
    public void unformattedCardIsFormatted() {
        // Card status 2 is set both on the cloud and in the screen's start call. Confirming the
        // dialog starts the format, and success shows as text in the first line.
        clouds.ezviz.setCardStatus(SERIAL, 2);
        SDCardSettingActivity.startSDCardSettingActivity(from, SERIAL, 2);
        SDCardSettingActivity screen = open(SDCardSettingActivity.class);
        screen.findViewById(R.id.btn_update).performClick();
        confirmDialog();
        TextView line1 = screen.findViewById(R.id.tv_line1);
        await(() -> "格式化成功".equals(line1.getText().toString()));
    }

    @Test
    public void playbackPlaysTheWholeDayOfTheCamera() {
        EZCameraInfo camera = new EZCameraInfo();
        camera.setDeviceSerial(SERIAL);
        // The player is built directly from a camera info that carries only the serial. The third
        // child of its root opens the playback list.
        Intent live = new Intent(from, EZRealPlayActivity.class).putExtra("com.videogo.EXTRA_CAMERA_INFO", camera);
        EZRealPlayActivity player = Robolectric.buildActivity(EZRealPlayActivity.class, live).setup().get();
        View root = ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) root).getChildAt(2).performClick();
        Intent playback = shadowOf(player).getNextStartedActivity();
        // queryDate is added to the captured intent before the list is built, so the list queries
        // the previous day. After the play click, the progress area shows and the end time reads
        // 24:00:00, covering the full day.
        playback.putExtra("queryDate", new Date(System.currentTimeMillis() - 86400000L));
        PlayBackListActivity list = Robolectric.buildActivity(PlayBackListActivity.class, playback).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.loading_play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.progress_area).getVisibility());
        assertEquals("24:00:00", ((TextView) list.findViewById(R.id.end_time_tv)).getText().toString());
    }

    @Test
    public void settingsFromLiveViewShowTheNewFirmwareAndCloseTheLens() throws Exception {
        clouds.ezviz.releaseFirmware(SERIAL, "V5.2.0 build 190601");
        // The bean carries the house, the serial, the devCode from the backend and shieldSupport 1
        // before live play is started from it.
        HKCameraBean bean = new HKCameraBean();
        bean.houseId = CameraClouds.HOUSE;
        bean.deviceSerial = SERIAL;
        bean.devId = clouds.home.devCode(SERIAL);
        bean.shieldSupport = 1;
        JSCallback none = new JSCallback() {
            @Override
            public void invoke(Object data) {
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
            }
        };
        EzCameraManager.startEZRealPlayActivity(from, bean, CameraClouds.HOUSE, true, "master1", none, none);
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        EZRealPlayActivity player = open(EZRealPlayActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The fourth child of the player's root opens the settings page; this lookup by position
        // breaks if that layout's order changes.
        root.getChildAt(3).performClick();
        CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        TextView checkStatus = settings.findViewById(R.id.tv_check_status_value);
        // Because firmware was released, the check status must turn to the new-version string. The
        // verify code must show the one the camera was registered with.
        await(() -> settings.getString(R.string.has_new_camera_firmware_version).equals(checkStatus.getText().toString()));
        TextView verifyCode = settings.findViewById(R.id.tv_verify_code_value);
        await(() -> "ABCDEF".equals(verifyCode.getText().toString()));

        // Toggling the switch must reach the EZVIZ cloud, whose shield value for the camera
        // becomes 1.
        settings.findViewById(R.id.switch_camera_shield).performClick();
        await(() -> clouds.ezviz.shield(SERIAL) == 1);

        settings.findViewById(R.id.rl_check_update).performClick();
        Intent update = shadowOf(settings).getNextStartedActivity();
        assertEquals(CameraFirmwareUpdateActivity.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void alarmPhotosAreListedAndOpenOneByOne() {
        // Only the list size and the intent started by a click are checked; the photo URLs
        // themselves are never asserted as loaded.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg"));
        Intent intent = new Intent(from, EZAlarmPhotoListActivity.class)
                .putStringArrayListExtra("capture_photo_url_list", urls).putExtra("domain", "客厅").putExtra("time", "12:00");
        EZAlarmPhotoListActivity screen = Robolectric.buildActivity(EZAlarmPhotoListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("告警图片", screen.tvTitle.getText().toString());
        ListView photos = screen.findViewById(R.id.lv_capture_photo);
        assertEquals(2, photos.getAdapter().getCount());
        // Clicking position 1 must start the item view with index 1 and a URL list that holds the
        // second photo.
        photos.performItemClick(null, 1, 1);
        Intent item = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, item.getIntExtra("capture_photo_item_index", -1));
        assertTrue(item.getStringArrayListExtra("capture_photo_url_item").contains("http://127.0.0.1:1/b.jpg"));
    }
}
