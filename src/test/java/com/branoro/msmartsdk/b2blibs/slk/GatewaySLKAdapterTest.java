package com.branoro.msmartsdk.b2blibs.slk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.cloud.AccountCloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** The B2B gateway (SLK) calls: houses, gateway, sub-devices, control and scenes, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewaySLKAdapterTest {

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private final GatewaySLKAdapter adapter = new GatewaySLKAdapter();
    private AccountCloudServer.Family home;
    private AccountCloudServer.Gateway gateway;

    @Before
    public void setUp() throws Exception {
        // Login runs first, so the adapter is initialised with the seed user already logged in.
        sdk.login();
        adapter.initialize();
        home = sdk.cloud.addFamily("Home", sdk.seed.userId);
        gateway = sdk.cloud.addGateway("2000001", home.id, "node-1", "node-2");
        // Scene 7 has one action, turning node-2 on, which controlASubDeviceAndRunAScene checks
        // after executing it.
        gateway.scenes.put(7, new JSONObject().put("sceneID", 7).put("name", "Evening").put("stype", 1)
                .put("actions", new JSONArray().put(new JSONObject().put("nodeid", "node-2").put("OnOff", 1))));
    }

    @After
    public void tearDown() {
        adapter.release();
    }

    /**
     * Fails with the result's text unless it succeeded, then unwraps the data object from the raw
     * reply JSON.
     */
    private static JSONObject data(GatewaySLKAdapter.PostResult result) throws Exception {
        assertTrue(String.valueOf(result), result.isSuccess());
        return new JSONObject(result.getRawData()).getJSONObject("data");
    }

    @Test
    public void findTheHousesGatewayAndItsSubDevices() throws Exception {
        assertEquals(home.id, data(adapter.getFamilyList()).getJSONArray("list").getJSONObject(0).getString("houseid"));
        assertEquals("2000001", data(adapter.getGateway(home.id)).getString("applianceid"));
        assertEquals(2, data(adapter.getSubDeviceList("2000001")).getJSONArray("list").length());
        assertEquals(1, data(adapter.getSceneList("2000001", 1)).getJSONArray("list").length());
    }

    @Test
    public void controlASubDeviceAndRunAScene() throws Exception {
        assertEquals(1, data(adapter.setSubDeviceControl("2000001", "node-1", 1, 1, -1)).getInt("OnOff"));
        assertEquals(1, gateway.subDevices.get("node-1").getInt("OnOff"));
        assertEquals(40, data(adapter.setSubDeviceControl("2000001", "node-1", 1, -1, 40)).getInt("Level"));

        AtomicReference<Object> done = new AtomicReference<>();
        adapter.executeScene(7, "2000001", new GatewayVM.OnExecuteSceneCallBack() {
            @Override
            public void onComplete() {
                done.set("ok");
            }

            @Override
            public void onError(Error error) {
                done.set(error);
            }
        });
        assertEquals("ok", SdkCloudRule.await(done));
        assertEquals(1, gateway.subDevices.get("node-2").getInt("OnOff"));
    }

    @Test
    public void aGatewayOfAnotherHouseOrAnUnknownNodeIsRefused() throws Exception {
        // This house belongs to another user id, so gateway 2000002 is not the seed user's:
        // listing its nodes fails with sub-code 3401, and asking for node-7, which gateway 2000001
        // lacks, gives 3402.
        AccountCloudServer.Family theirs = sdk.cloud.addFamily("Theirs", "someone");
        sdk.cloud.addGateway("2000002", theirs.id, "node-9");

        GatewaySLKAdapter.PostResult foreign = adapter.getSubDeviceList("2000002");
        assertFalse(foreign.isSuccess());
        assertEquals(3401, foreign.getError().getSubCode());
        assertEquals(3402, adapter.getSubDeviceStatus("2000001", "node-7", "light").getError().getSubCode());
    }
}
