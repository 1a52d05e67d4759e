package com.branoro.msmartsdk.business;

import static com.branoro.msmartsdk.SdkCloudRule.call;
import static com.branoro.msmartsdk.SdkCloudRule.callback;
import static com.branoro.msmartsdk.SdkCloudRule.dataCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.openapi.MSmartFamilyManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The family jobs through MSmartSDK's family manager against the account cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MSmartFamilyManagerTest {

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private MSmartFamilyManager families;

    @Before
    public void setUp() {
        // The manager is obtained before login, and the login is done once per test by the rule.
        families = sdk.manager(MSmartSDK.FAMILY_MANAGER);
        sdk.login();
    }

    /**
     * Creates a family with fixed description, address and coordinates, checks the creator is
     * marked as parent and returns the new family's id.
     */
    private String create(String name) {
        Bundle family = (Bundle) call(ref -> families.createFamily(name, "our flat", "Main St 1", "31.2,121.5", dataCallback(ref)));
        assertTrue(family.getBoolean("isParent"));
        return family.getString("familyId");
    }

    /**
     * Casts the Object that call yields to a list of family bundles; on an error the cast fails
     * with a ClassCastException instead of an assertion.
     */
    @SuppressWarnings("unchecked")
    private List<Bundle> list(java.util.function.Consumer<java.util.concurrent.atomic.AtomicReference<Object>> job) {
        return (List<Bundle>) call(job);
    }

    @Test
    public void createListAndRenameAFamily() {
        String id = create("Home");

        Object renamed = call(ref -> families.modifyFamilyInfo(id, "Flat", "renamed", dataCallback(ref)));
        // On failure the message shows whatever came back, such as an error object, rather than a
        // bare false.
        assertTrue(String.valueOf(renamed), renamed instanceof Bundle);
        List<Bundle> all = list(ref -> families.getFamilyList(dataCallback(ref)));

        assertEquals(1, all.size());
        assertEquals("Flat", all.get(0).getString("familyName"));
        // The address is unchanged by the rename; it still holds the value given at creation.
        assertEquals("Main St 1", all.get(0).getString("familyAddress"));
        // After getFamilyList the local copy holds the same single family.
        assertEquals(1, families.getFamilyListFromLocal().size());
    }

    @Test
    public void anInvitedUserJoinsAndTheMembersAreListed() {
        String id = create("Home");
        sdk.cloud.addAccount("13900000005", null, "bob-pw", "Bob");
        // Inviting by phone number needs the account to exist in the cloud, so it is added just
        // before.
        assertEquals("ok", call(ref -> families.inviteFamilyMember(id, "13900000005", callback(ref))));

        MSmartUserManager users = sdk.manager(MSmartSDK.USER_MANAGER);
        // Logging in as Bob makes the SDK act for Bob, so the next response is Bob accepting the
        // invitation.
        assertEquals("ok", call(ref -> users.loginWithAccount("13900000005", "bob-pw", null, callback(ref))));
        assertEquals("ok", call(ref -> families.inviteFamilyMemberResponse(id, true, callback(ref))));

        List<Bundle> members = list(ref -> families.getFamilyMemberList(id, dataCallback(ref)));
        // Two members: the creator and Bob.
        assertEquals(2, members.size());
        assertTrue(members.toString().contains("Bob"));
    }

    @Test
    public void onlyTheCreatorDeletesAFamily() {
        String id = create("Home");
        sdk.cloud.addAccount("13900000006", null, "eve-pw", "Eve");
        // Eve is added straight to the cloud's member set, bypassing the invite flow, so she is a
        // member but not the creator.
        sdk.cloud.families.get(id).members.add(sdk.cloud.findAccount("13900000006").userId);
        MSmartUserManager users = sdk.manager(MSmartSDK.USER_MANAGER);
        call(ref -> users.loginWithAccount("13900000006", "eve-pw", null, callback(ref)));

        MSmartErrorMessage refused = (MSmartErrorMessage) call(ref -> families.deleteFamily(id, callback(ref)));
        // A non-creator's delete is refused with sub-error code 3301.
        assertEquals(3301, refused.getSubErrorCode());

        // Signs back in as the seeded account that created the family.
        sdk.login();
        assertEquals("ok", call(ref -> families.deleteFamily(id, callback(ref))));
        assertTrue(sdk.cloud.families.isEmpty());
    }
}
