/*
 * Turns SDK data into Android Bundles and error messages for the public API. Device, user, family
 * and shared-user objects become flat key/value Bundles, and HTTP failures become
 * MSmartErrorMessage codes. Device online and offline changes become MSmartEvent dispatches
 * through the MSmartEventCenter singleton. All methods are static and keep no state; the string
 * constants supply shared messages and Bundle keys. Each convert method returns an empty Bundle
 * for null input, so callers can read keys without a null check and get null or false back.
 */
package com.branoro.msmartsdk.business.common;

import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.user.DeviceShareUserListResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertUtils {
    /**
     * These status strings serve both as the MESSAGE_KEY value inside the event Bundle and as the
     * event's own message.
     */
    public static final String DEVICE_ONLINE_STATUS = "Device online";
    public static final String DEVICE_OFFLINE_STATUS = "Device offline";
    public static final String LOCAL_NO_DEVICE_MESSAGE = "Local without this device!";
    public static final String NOT_IN_FAMILY_MESSAGE = "Member not in the family!";
    /**
     * Shared by the notify methods and convertShareUserToBundle; the other device converters write
     * the same "deviceID" literal directly.
     */
    public static final String DEVICE_ID_KEY = "deviceID";
    public static final String MESSAGE_KEY = "message";

    /**
     * Maps the transport-level response code to a business error code, keeping the server result
     * code and message alongside it. The fixed mapping is -100 to 4352, -101 to 4353, -102 to 4354
     * and -104 to 4356. Any other code, including -103, maps to 4355. The response must be
     * non-null.
     */
    public static MSmartErrorMessage getHttpErrorMessage(HttpResponse response) {
        int code = response.getCode();
        int businessError;
        Bundle bundle = null;

        switch (code) {
            case -100:
                businessError = 4352;
                break;
            case -101:
                businessError = 4353;
                break;
            case -102:
                businessError = 4354;
                break;
            case -104:
                businessError = 4356;
                // A Bundle is attached only for code -104 with result code 3101; every other case
                // passes null as the extra data.
                if (response.getResultCode() == 3101) {
                    bundle = new Bundle();
                    // leftCount defaults to 0. A null result, a result without the key, or a
                    // JSONException all yield 0 instead of an error. For example, a result of
                    // {"leftCount": 2} gives 2, while {} gives 0.
                    int leftCount = 0;
                    try {
                        if (response.getResult() != null) {
                            JSONObject res = (JSONObject) response.getResult();
                            if (res.has("leftCount")) {
                                leftCount = res.getInt("leftCount");
                            }
                        }
                    } catch (JSONException ignore) {

                    }

                    bundle.putInt("leftCount", leftCount);
                }
                break;
            default:
                businessError = 4355;
                break;

        }

        return new MSmartErrorMessage(businessError, response.getResultCode(), response.getMessage(), bundle);
    }

    /**
     * Both factory methods return a fixed code and message with no extra Bundle, building a fresh
     * instance on each call.
     */
    public static MSmartErrorMessage getNotInFamilyErrorMessage() {
        return new MSmartErrorMessage(8274, NOT_IN_FAMILY_MESSAGE, null);
    }

    public static MSmartErrorMessage getDBErrorMessage() {
        return new MSmartErrorMessage(16385, LOCAL_NO_DEVICE_MESSAGE, null);
    }

    /**
     * Builds the full device Bundle and dispatches it as event 24580 through dispatchSDKEvent. The
     * device must be non-null. isAdded and isActivated are always true here. isOnline is computed
     * from the LAN and WAN flags, so it can be false even inside an "online" event.
     */
    public static void notifyDeviceOnline(Device device) {
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_ID_KEY, device.getDeviceID());
        bundle.putString(MESSAGE_KEY, DEVICE_ONLINE_STATUS);
        bundle.putString("deviceName", device.getDeviceName());
        bundle.putString("deviceType", device.getDeviceType());
        bundle.putString("deviceSubType", device.getDeviceModelNum());
        bundle.putString("SN", device.getDeviceSN());
        bundle.putString("deviceSSID", device.getDeviceSSID());
        bundle.putBoolean("isAdded", true);
        bundle.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline());
        bundle.putBoolean("isActivated", true);

        MSmartEvent event = new MSmartEvent(24580, DEVICE_ONLINE_STATUS, bundle);
        MSmartEventCenter.getInstance().dispatchSDKEvent(event);
    }

    /**
     * Sends the same payload as notifyDeviceOnline but with the offline message, as event 24581
     * through dispatchInternalEvent instead of dispatchSDKEvent.
     */
    public static void notifyDeviceOffline(Device device) {
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_ID_KEY, device.getDeviceID());
        bundle.putString(MESSAGE_KEY, DEVICE_OFFLINE_STATUS);
        bundle.putString("deviceName", device.getDeviceName());
        bundle.putString("deviceType", device.getDeviceType());
        bundle.putString("deviceSubType", device.getDeviceModelNum());
        bundle.putString("SN", device.getDeviceSN());
        bundle.putString("deviceSSID", device.getDeviceSSID());
        bundle.putBoolean("isAdded", true);
        bundle.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline());
        bundle.putBoolean("isActivated", true);

        MSmartEvent event = new MSmartEvent(24581, DEVICE_OFFLINE_STATUS, bundle);
        MSmartEventCenter.getInstance().dispatchInternalEvent(event);
    }

    /**
     * Produces only the two type keys, which are used for device-type listings rather than device
     * instances.
     */
    public static Bundle convertDeviceTypeNameToBundle(DeviceTypeName deviceTypeName) {
        if (deviceTypeName == null) {
            return new Bundle();
        }

        Bundle bundle = new Bundle();
        bundle.putString("deviceTypeName", deviceTypeName.getDeviceTypeName());
        bundle.putString("deviceType", deviceTypeName.getDeviceType());

        return bundle;
    }

    /**
     * Uses the same keys as convertDeviceToBundle plus familyId. isAdd and isActive come from the
     * caller rather than from the device.
     */
    public static Bundle convertDataFamilyDeviceToBundle(Device device,
                                                         boolean isAdd,
                                                         boolean isActive,
                                                         String familyId) {
        if (device == null) {
            return new Bundle();
        }

        Bundle bundle = new Bundle();

        bundle.putString("deviceName", device.getDeviceName());
        bundle.putString("deviceID", device.getDeviceID());
        bundle.putString("deviceType", device.getDeviceType());
        bundle.putString("deviceSubType", device.getDeviceModelNum());
        bundle.putString("deviceSSID", device.getDeviceSSID());
        bundle.putBoolean("isAdded", isAdd);
        bundle.putBoolean("isActivated", isActive);
        // isOnline is true when either flag is set. For example, LAN offline with WAN online gives
        // true; only both false gives false.
        bundle.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline());
        bundle.putString("SN", device.getDeviceSN());
        bundle.putString("familyId", familyId);

        return bundle;
    }

    /**
     * Base device Bundle. deviceSubType holds the model number from getDeviceModelNum, and SN
     * holds the serial.
     */
    public static Bundle convertDeviceToBundle(Device device, boolean isAdd, boolean isActive) {
        if (device == null) {
            return new Bundle();
        }

        Bundle bundle = new Bundle();

        bundle.putString("deviceName", device.getDeviceName());
        bundle.putString("deviceID", device.getDeviceID());
        bundle.putString("deviceType", device.getDeviceType());
        bundle.putString("deviceSubType", device.getDeviceModelNum());
        bundle.putString("deviceSSID", device.getDeviceSSID());
        bundle.putBoolean("isAdded", isAdd);
        bundle.putBoolean("isActivated", isActive);
        bundle.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline());
        bundle.putString("SN", device.getDeviceSN());

        return bundle;
    }

    /**
     * Device Bundle extended with the caller-supplied isOwner flag; otherwise the keys match
     * convertDeviceToBundle.
     */
    public static Bundle convertDataUserDeviceToBundle(Device device,
                                                       boolean isAdd,
                                                       boolean isActive,
                                                       boolean isOwner) {
        if (device == null) {
            return new Bundle();
        }

        Bundle bundle = new Bundle();

        bundle.putString("deviceSSID", device.getDeviceSSID());
        bundle.putString("deviceName", device.getDeviceName());
        bundle.putString("deviceID", device.getDeviceID());
        bundle.putString("deviceType", device.getDeviceType());
        bundle.putString("deviceSubType", device.getDeviceModelNum());
        bundle.putString("SN", device.getDeviceSN());
        bundle.putBoolean("isAdded", isAdd);
        bundle.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline());
        bundle.putBoolean("isActivated", isActive);
        bundle.putBoolean("isOwner", isOwner);

        return bundle;
    }

    /**
     * Copies the result's public fields one-to-one into "user"-prefixed keys. Every value is
     * stored as a string, including age and registration time.
     */
    public static Bundle convertDataUserBySearchToBundle(UserInfoResult userInfoResult) {
        if (userInfoResult == null) {
            return new Bundle();
        }

        Bundle bundle = new Bundle();
        bundle.putString("userId", userInfoResult.id);
        bundle.putString("userNickName", userInfoResult.nickname);
        bundle.putString("userMobile", userInfoResult.mobile);
        bundle.putString("userEmail", userInfoResult.email);
        bundle.putString("userSex", userInfoResult.sex);
        bundle.putString("userAge", userInfoResult.age);
        bundle.putString("userAddress", userInfoResult.address);
        bundle.putString("userPhone", userInfoResult.phone);
        bundle.putString("userRegisterTime", userInfoResult.registerTime);
        bundle.putString("userPicUrl", userInfoResult.profilePicUrl);
        bundle.putString("userSignature", userInfoResult.signature);
        return bundle;
    }

    /**
     * Shorter user Bundle. The isMember argument is stored under "isParent", and getUserMobile is
     * stored under "userPhone".
     */
    public static Bundle convertDataUserToBundle(User user, boolean isMember) {
        if (user == null) {
            return new Bundle();
        }

        Bundle bundle = new Bundle();
        bundle.putString("userId", user.getUserID());
        bundle.putString("userNickName", user.getUserNickName());
        bundle.putString("userPhone", user.getUserMobile());
        bundle.putString("userEmail", user.getUserEmail());
        bundle.putBoolean("isParent", isMember);

        return bundle;
    }

    /**
     * Family details plus the creator's email, mobile and nickname, which come from the caller
     * rather than from the Family object.
     */
    public static Bundle convertDataFamilyBySearchToBundle(Family family,
                                                           String userEmail,
                                                           String userMobile,
                                                           String userNickName) {
        if (family == null) {
            return new Bundle();
        }

        Bundle familyBundle = new Bundle();
        familyBundle.putString("familyId", family.getFamilyID());
        familyBundle.putString("familyNumber", family.getFamilyNumber());
        familyBundle.putString("familyName", family.getFamilyName());
        familyBundle.putString("familyDescription", family.getFamilyDescription());
        familyBundle.putString("familyAddress", family.getFamilyAddress());
        familyBundle.putString("familyCoordinate", family.getFamilyCoordinate());
        familyBundle.putString("familyCreateTime", family.getFamilyCreateTime());
        familyBundle.putString("familyCreateUserEmail", userEmail);
        familyBundle.putString("familyCreateUserMobile", userMobile);
        familyBundle.putString("familyCreateUserNickName", userNickName);

        return familyBundle;
    }


    /**
     * A shared-device user in the same user key style, with the shared appliance id under
     * DEVICE_ID_KEY.
     */
    public static Bundle convertShareUserToBundle(DeviceShareUserListResult.User shareUser) {
        if (shareUser == null) {
            return new Bundle();
        }
        Bundle bundle = new Bundle();
        bundle.putString("userEmail", shareUser.email);
        bundle.putString("userMobile", shareUser.mobile);
        bundle.putString("userNickName", shareUser.nickname);
        bundle.putString("userId", shareUser.id);
        bundle.putString(DEVICE_ID_KEY, shareUser.applianceId);

        return bundle;
    }

    /**
     * The Bundle is created before the null check, so null input still yields an empty Bundle.
     * isCurrent is stored as "isDefault" and isMember as "isParent".
     */
    public static Bundle convertFamilyToBundle(Family family,
                                               boolean isCurrent,
                                               boolean isMember) {
        Bundle familyBundle = new Bundle();
        if (family == null) {
            return familyBundle;
        }

        familyBundle.putString("familyId", family.getFamilyID());
        familyBundle.putString("familyNumber", family.getFamilyNumber());
        familyBundle.putString("familyName", family.getFamilyName());
        familyBundle.putBoolean("isDefault", isCurrent);
        familyBundle.putBoolean("isParent", isMember);
        familyBundle.putString("familyDescription", family.getFamilyDescription());
        familyBundle.putString("familyAddress", family.getFamilyAddress());
        familyBundle.putString("familyCoordinate", family.getFamilyCoordinate());
        familyBundle.putString("familyCreateTime", family.getFamilyCreateTime());

        return familyBundle;
    }
}
