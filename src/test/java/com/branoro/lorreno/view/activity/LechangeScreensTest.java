/*
 * Drives the camera screens on Robolectric against CameraClouds, which is created for each test
 * and stopped afterwards. Each test starts a screen through its static start method from a plain
 * activity, then builds that screen from the intent the launch recorded. Input dialogs are filled
 * through their password field and confirm button. Asynchronous results are awaited by condition:
 * a toast text, a view's visibility or enabled state, or an item count. Outcomes are also checked
 * on the cloud side, through LCHttpDataApi or the home backend, after the screen has acted.
 */
package com.branoro.lorreno.view.activity;

import static com.branoro.ezcamera.CameraClouds.HOUSE;
import static com.branoro.ezcamera.CameraClouds.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ezcamera.CameraClouds;
import com.branoro.lorreno.business.LCHttpDataApi;
import com.branoro.lorreno.business.entity.WifiInfo;
import com.branoro.lorreno.view.fragment.MediaPlayBackFragment;
import com.branoro.msmartsdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LechangeScreensTest {
    /**
     * The serial of the registered device in every test; channel uuids are "0$" followed by it.
     */
    private static final String SERIAL = "5K0ABCDEF";
    private CameraClouds clouds;
    private Activity from;

    @Before
    public void setUp() throws Exception {
        clouds = new CameraClouds();
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        clouds.stop();
    }

    /**
     * Builds the activity from the next intent started from `from`; each call consumes one intent,
     * so a start call must come just before it.
     */
    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Types into the password field of the open input dialog and confirms. */
    private static void enterInDialog(String text) {
        // Takes the most recently shown dialog, so this must run right after the click that opens
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_wifi_password)).setText(text);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void cameraIsAddedWithItsSecurityCode() {
        clouds.lechange.registerDevice(SERIAL, "sc01");
        LCCameraAddActivity.start(from, HOUSE, SERIAL);
        LCCameraAddActivity screen = open(LCCameraAddActivity.class);
        screen.addButton.performClick();
        // A wrong code first: the screen must show its error toast and the home backend must
        // record no camera name.
        enterInDialog("bad");
        await(() -> "设备安全码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(clouds.home.cameraName(SERIAL));

        screen.addButton.performClick();
        enterInDialog("sc01");
        // The screen finishing marks a successful add, after which the home backend holds the
        // device's default name.
        await(screen::isFinishing);
        assertEquals("乐橙摄像头", clouds.home.cameraName(SERIAL));
    }

    @Test
    public void offlineDeviceJoinsWifiBySoftApBeforeItIsAdded() {
        clouds.lechange.registerDevice(SERIAL, "sc01");
        // The device is marked offline, so the screen has to configure Wi-Fi before the device can
        // be added.
        clouds.lechange.setOnline(SERIAL, false);
        LCHttpDataApi.getAccessToken(HOUSE).blockingFirst();
        DeviceConfigWifiActivity.start(from, SERIAL, "sc01", HOUSE);
        DeviceConfigWifiActivity screen = open(DeviceConfigWifiActivity.class);
        screen.softApButton.performClick();
        // With no SSID entered, the click only shows a toast and goes no further.
        assertEquals("Wi-Fi 名称", ShadowToast.getTextOfLatestToast());

        screen.ssidEdit.setText("home");
        screen.passwordEdit.setText("home-pass");
        screen.softApButton.performClick();
        // While the device is offline the add button stays hidden, and it must become visible once
        // the cloud reports the device online.
        assertEquals(View.GONE, screen.addButton.getVisibility());
        clouds.lechange.setOnline(SERIAL, true);
        await(() -> screen.addButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void deviceMovesToAnotherWifiOnlyWithItsPassword() {
        clouds.addLechangeCamera();
        // home is marked connected and office is not; the wait below expects the current network
        // in the header and a single row in the list.
        clouds.lechange.addNetwork(SERIAL, "home", "aa:bb:cc:00:00:01", "home-pass", true);
        clouds.lechange.addNetwork(SERIAL, "office", "aa:bb:cc:00:00:02", "office-pass", false);
        LCNetworkSettingActivity.start(from, HOUSE, SERIAL);
        LCNetworkSettingActivity screen = open(LCNetworkSettingActivity.class);
        TextView current = screen.findViewById(R.id.tv_current_wifi);
        RecyclerView list = screen.findViewById(R.id.rv_wifi_list);
        await(() -> "home".equals(current.getText().toString()) && list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        enterInDialog("wrong");
        await(() -> "Wi-Fi 连接失败".equals(ShadowToast.getTextOfLatestToast()));

        list.getChildAt(0).performClick();
        enterInDialog("office-pass");
        await(() -> "更改wifi成功".equals(ShadowToast.getTextOfLatestToast()));
        for (WifiInfo wifi : LCHttpDataApi.getAroundWifiList(HOUSE, SERIAL).blockingFirst().getwLan()) {
            // After the switch, office has link status 2 and every other network has 0.
            assertEquals(wifi.getSsid().equals("office") ? 2 : 0, wifi.getLinkStatus());
        }
    }

    @Test
    public void firmwareIsUpgradedAfterConfirming() throws Exception {
        clouds.addLechangeCamera();
        clouds.lechange.releaseFirmware(SERIAL, "2.700.0000000.1.R");
        // The screen receives the current version, the latest version and release notes; the cloud
        // has that newer firmware released.
        LCUpdateActivity.start(from, HOUSE, SERIAL, "2.680.0000000.6.R", "2.700.0000000.1.R", "修复已知问题");
        LCUpdateActivity screen = open(LCUpdateActivity.class);
        View upgrade = screen.findViewById(R.id.btn_upgrade);
        upgrade.performClick();
        // Upgrading asks for confirmation in a dialog first; the wait below expects the upgrade
        // button to be disabled afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.sc_dialog_confirm).performClick();
        await(() -> !upgrade.isEnabled());
        String data = LCHttpDataApi.checkUpdateVersion(HOUSE, SERIAL).blockingFirst().getData();
        // The version the cloud reports is nested under data.deviceVersionList.
        JSONObject version = new JSONObject(data).getJSONObject("data").getJSONArray("deviceVersionList").getJSONObject(0);
        assertEquals("2.700.0000000.1.R", version.getString("version"));
    }

    @Test
    public void settingsOpenedFromLiveViewSwitchTheCoverAndOfferTheUpdate() {
        clouds.addLechangeCamera();
        clouds.lechange.releaseFirmware(SERIAL, "2.700.0000000.1.R");
        Intent live = new Intent(from, MediaPlayActivity.class).putExtra("houseId", HOUSE).putExtra("deviceSerial", SERIAL)
                .putExtra("devCode", "101").putExtra("devName", "乐橙摄像头").putExtra("UUID", "0$" + SERIAL);
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, live).setup().get();
        // The first child of the content frame is the layout root, and its fourth child (index 3)
        // opens the settings screen.
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(3).performClick();
        LCCameraSettingActivity settings = Robolectric.buildActivity(LCCameraSettingActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        TextView version = settings.findViewById(R.id.tv_version);
        // The settings screen shows the current firmware version once the cloud answers.
        await(() -> "2.680.0000000.6.R".equals(version.getText().toString()));

        SwitchCompat cover = settings.findViewById(R.id.switch_camera_shield);
        cover.performClick();
        // Toggling the switch must set the cloud's shield status to 1.
        await(() -> LCHttpDataApi.getShieldStatus(HOUSE, SERIAL).blockingFirst() == 1);

        version.performClick();
        Intent update = shadowOf(settings).getNextStartedActivity();
        // Clicking the version opens the update screen with the cloud's latest release as
        // last_version.
        assertEquals("2.700.0000000.1.R", update.getStringExtra("last_version"));
    }

    @Test
    public void playbackListsTodaysRecordsOfTheCard() {
        clouds.addLechangeCamera();
        long now = System.currentTimeMillis();
        clouds.lechange.addRecord(SERIAL, now - 60000, now - 30000);
        // One record within the last minute and one from three days earlier (3 × 86400000 ms);
        // only the first falls on today.
        clouds.lechange.addRecord(SERIAL, now - 3 * 86400000L, now - 3 * 86400000L + 60000);
        MediaPlayBackActivity.start(from, "0$" + SERIAL, HOUSE, SERIAL);
        MediaPlayBackActivity screen = open(MediaPlayBackActivity.class);
        // Idling the main looper lets the fragment transaction commit before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayBackFragment fragment = (MediaPlayBackFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        await(() -> fragment.adapter.getItemCount() == 1);
    }
}
