/*
 * Turns raw cloud push payloads into typed push objects and applies them to the local store and
 * the in-memory device pool. handlePushMsg parses the JSON wrapper and splits its "message" field
 * on semicolons into a type, a target user ID and a JSON body. getResultClass picks the class for
 * the body. Only messages addressed to the logged-in user reach dispatchPushMsg, which runs the
 * matching handler. A handler may update DAO tables, call the cloud or update DevicePoolManager,
 * and a successful handler is followed by an SDK event built from the push object.
 */
package com.branoro.msmartsdk.business.internal;

import android.os.Bundle;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.push.ApplianceActive;
import com.branoro.msmartsdk.access.cloud.push.ApplianceAdd;
import com.branoro.msmartsdk.access.cloud.push.ApplianceDelete;
import com.branoro.msmartsdk.access.cloud.push.ApplianceOnlineStatusOff;
import com.branoro.msmartsdk.access.cloud.push.ApplianceOnlineStatusOn;
import com.branoro.msmartsdk.access.cloud.push.ApplianceOwnerDelete;
import com.branoro.msmartsdk.access.cloud.push.ApplianceStatusReport;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserAskRequest;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserAskResponse;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserShareCancel;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserShareRequest;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserShareResponse;
import com.branoro.msmartsdk.access.cloud.push.DataPushMsg;
import com.branoro.msmartsdk.access.cloud.push.HomeDelete;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberAddRequest;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberAddResponse;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberDelete;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberJoinRequest;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberJoinResponse;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberQuit;
import com.branoro.msmartsdk.access.cloud.push.Pro2Base;
import com.branoro.msmartsdk.access.cloud.push.UserLogin;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.common.JsonParse;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.FamilyDao;
import com.branoro.msmartsdk.access.dao.FamilyDeviceDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserDeviceDao;
import com.branoro.msmartsdk.access.dao.UserFamilyDao;
import com.branoro.msmartsdk.access.dao.UserFriendDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.access.entity.UserFriend;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import org.json.JSONObject;

/**
 * Holds one reference to each DAO, taken from the DBManager singleton at construction, and shares
 * them across all handlers; it has no other mutable state.
 */
public class MSmartPushMsgHandler {

    public static final String TAG = "MSmartPushMsgHandler";

    /**
     * Field delimiter inside the "message" string, in the order type;userId;content;... that
     * handlePushMsg expects.
     */
    public static final String SEPARATOR = ";";
    /**
     * Push type strings; each must appear both in getResultClass and in dispatchPushMsg, or a new
     * type is either dropped as unknown or parsed but never handled.
     */
    public static final String LOGIN_TYPE = "user/login";
    public static final String HOMEGROUP_DELETE_TYPE = "homegroup/delete";
    public static final String MEMBER_ADD_REQUEST_TYPE = "homegroup/member/add/send";
    public static final String MEMBER_ADD_RESPONSE_TYPE = "homegroup/member/add/response";
    public static final String MEMBER_DELETE_TYPE = "homegroup/member/delete";
    public static final String MEMBER_JOIN_REQUEST_TYPE = "homegroup/member/join/send";
    public static final String MEMBER_JOIN_RESPONSE_TYPE = "homegroup/member/join/response";
    public static final String MEMBER_QUIT_TYPE = "homegroup/member/quit";
    public static final String OWNER_DELETE_TYPE = "appliance/owner/delete";
    public static final String STATUS_REPORT_TYPE = "appliance/status/report";
    public static final String VITAL_DATA_REPORT_TYPE = "appliance/vital/data/report";
    public static final String ONLINE_ON_TYPE = "appliance/online/status/on";
    public static final String ONLINE_OFF_TYPE = "appliance/online/status/off";
    public static final String ACTIVE_TYPE = "appliance/active";
    public static final String ADD_TYPE = "appliance/add";
    public static final String DELETE_TYPE = "appliance/delete";
    public static final String SHARE_CANCEL_TYPE = "appliance/user/share/cancel";
    public static final String ASK_SHARE_TYPE = "appliance/user/ask/share";
    public static final String ASK_SHARE_RESPONSE_TYPE = "appliance/user/ask/share/response";
    public static final String SHARE_RESPONSE_TYPE = "appliance/user/share/response";
    public static final String PRO2BASE_PUSH_TYPE = "pro2base/msg/push";
    public static final String USER_SHARE_SEND_TYPE = "appliance/user/share/send";

    /**
     * DAO handles filled once in the constructor; the private getters below return these same
     * fields.
     */
    public DeviceDao deviceDao;
    public FamilyDeviceDao familyDeviceDao;
    public FamilyDao familyDao;
    public UserFamilyDao userFamilyDao;
    public UserDao userDao;
    public UserDeviceDao userDeviceDao;
    public UserFriendDao userFriendDao;

    /**
     * Every DAO is fetched from the same DBManager instance, so DBManager must be ready before
     * this handler is built.
     */
    public MSmartPushMsgHandler() {
        deviceDao = DBManager.getInstance().getDeviceDao();
        familyDeviceDao = DBManager.getInstance().getFamilyDeviceDao();
        familyDao = DBManager.getInstance().getFamilyDao();
        userFamilyDao = DBManager.getInstance().getUserFamilyDao();
        userDao = DBManager.getInstance().getUserDao();
        userDeviceDao = DBManager.getInstance().getUserDeviceDao();
        userFriendDao = DBManager.getInstance().getUserFriendDao();
    }

    /**
     * Returns the parsed push object whether or not it was dispatched, or null when the wrapper
     * has no "message" key, the message has fewer than four fields, or the type is unknown.
     */
    public DataPushMsg handlePushMsg(String pushMsg) {
        DataPushMsg result = null;
        try {
            JSONObject jsonObject = new JSONObject(pushMsg);
            if (jsonObject.has("message")) {

                String message = jsonObject.getString("message");

                // String.split drops trailing empty fields, so "appliance/add;42;{...};" yields
                // three parts and is rejected, while "appliance/add;42;{...};x" passes. The
                // content field must hold no semicolon, because the split breaks at every one.
                String[] msgs = message.split(SEPARATOR);
                if (msgs.length < 4) {
                    return null;
                }

                // Only the first three fields are read; the fourth and any later ones only need to
                // exist.
                String pushType = msgs[0];
                String pushUserId = msgs[1];
                String pushContent = msgs[2];

                // An unknown type logs inside getResultClass and ends here with null, before any
                // JSON body parsing.
                Class targetClass = getResultClass(pushType);
                if (targetClass == null) {
                    return null;
                }

                JSONObject tmp = new JSONObject(pushContent);
                // JsonParse maps the body onto the chosen class; if it yields null, nothing is set
                // or dispatched and null is returned.
                result = (DataPushMsg) JsonParse.parse(tmp, targetClass, null);

                if (result != null) {
                    result.setPushType(pushType);
                    result.setPushUserId(pushUserId);
                    result.setPushContent(pushContent);
                    // The routing fields are copied onto the object before dispatch, since
                    // handlers such as handleApplianceActive and handleHomeMemberJoinResponse read
                    // getPushUserId() and handlePro2Base reads getPushType().
                    result.setPushMessage(message);

                    // Pushes for another user ID are parsed and returned but change no local data
                    // and fire no event. If the SDK has no current user ID, equals is false and
                    // the push is only logged.
                    if (result.getPushUserId().equals(getCurrentUserId())) {
                        dispatchPushMsg(pushType, result);
                    } else {
                        LogUtils.d(TAG, "PUSH USERID NOT CURRENT USER ! CURRENT:" + getCurrentUserId() + " PUSHUSERID:" + result.getPushUserId());
                    }
                }

            } else {
                LogUtils.e(TAG, "push content no [message] key exists!");
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "json exception " + pushMsg + " " + e.getMessage());
        }
        return result;
    }

    /**
     * Routes by the same type string that chose the class in getResultClass, so each cast matches
     * the parsed object.
     */
    private boolean dispatchPushMsg(String pushType, DataPushMsg target) {
        boolean ret = false;

        switch (pushType) {
            case LOGIN_TYPE:
                ret = handleUserLogin((UserLogin) target);
                break;
            case HOMEGROUP_DELETE_TYPE:
                ret = handleHomeDelete((HomeDelete) target);
                break;
            case MEMBER_ADD_REQUEST_TYPE:
                ret = handleHomeMemberAddRequest((HomeMemberAddRequest) target);
                break;
            case MEMBER_ADD_RESPONSE_TYPE:
                ret = handleHomeMemberAddResponse((HomeMemberAddResponse) target);
                break;
            case MEMBER_DELETE_TYPE:
                ret = handleHomeMemberDelete((HomeMemberDelete) target);
                break;
            case MEMBER_JOIN_REQUEST_TYPE:
                ret = handleHomeMemberJoinRequest((HomeMemberJoinRequest) target);
                break;
            case MEMBER_JOIN_RESPONSE_TYPE:
                ret = handleHomeMemberJoinResponse((HomeMemberJoinResponse) target);
                break;
            case MEMBER_QUIT_TYPE:
                ret = handleHomeMemberQuit((HomeMemberQuit) target);
                break;
            case OWNER_DELETE_TYPE:
                ret = handleApplianceOwnerDelete((ApplianceOwnerDelete) target);
                break;
            case STATUS_REPORT_TYPE:
                ret = handleApplianceStatusReport((ApplianceStatusReport) target);
                break;
            // Vital data reports share the status report class and handler.
            case VITAL_DATA_REPORT_TYPE:
                ret = handleApplianceStatusReport((ApplianceStatusReport) target);
                break;
            case ONLINE_ON_TYPE:
                ret = handleApplianceOnlineStatusOn((ApplianceOnlineStatusOn) target);
                break;
            case ONLINE_OFF_TYPE:
                ret = handleApplianceOnlineStatusOff((ApplianceOnlineStatusOff) target);
                break;
            case ACTIVE_TYPE:
                ret = handleApplianceActive((ApplianceActive) target);
                break;
            case ADD_TYPE:
                ret = handleApplianceAdd((ApplianceAdd) target);
                break;
            case DELETE_TYPE:
                ret = handleApplianceDelete((ApplianceDelete) target);
                break;
            case SHARE_CANCEL_TYPE:
                ret = handleApplianceUserShareCancel((ApplianceUserShareCancel) target);
                break;
            case ASK_SHARE_TYPE:
                ret = handleApplianceUserAskRequest((ApplianceUserAskRequest) target);
                break;
            case ASK_SHARE_RESPONSE_TYPE:
                ret = handleApplianceUserAskResponse((ApplianceUserAskResponse) target);
                break;
            case SHARE_RESPONSE_TYPE:
                ret = handleApplianceUserShareResponse((ApplianceUserShareResponse) target);
                break;
            case PRO2BASE_PUSH_TYPE:
                ret = handlePro2Base((Pro2Base) target);
                break;
            case USER_SHARE_SEND_TYPE:
                ret = handleApplianceUserShareRequest((ApplianceUserShareRequest) target);
                break;
            // Not reached through handlePushMsg, because getResultClass already returned null for
            // any unknown type; here it leaves ret false so no event fires.
            default:
                LogUtils.e(TAG, "no result class by push type:" + pushType);
                break;
        }

        // Every handler in this class returns true, so an SDK event is dispatched for every known
        // type. That includes handlers that change nothing locally.
        if (ret) {
            // For event code 24582 an internal event with code 4099 is sent before the SDK event.
            // It carries the report's msg string turned into bytes by Util.decStringToBytes, plus
            // the current time in milliseconds. The cast requires that only ApplianceStatusReport
            // objects return this code.
            if (24582 == target.getEventCode()) {
                //内部事件
                Bundle bundle = new Bundle();
                bundle.putByteArray("byte_array", Util.decStringToBytes(((ApplianceStatusReport)target).getMsg()));
                bundle.putLong("time",System.currentTimeMillis());
                MSmartEvent event = new MSmartEvent(4099,"设备状态更新",bundle);
                MSmartEventCenter.getInstance().dispatchInternalEvent(event);
            }
            //SDK事件
            MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(target.getEventCode(), target.getTips(), target.getExtras(target)));
        }

        return ret;
    }

    /**
     * Performs no local change; returning true only lets dispatchPushMsg send the SDK event.
     */
    private boolean handleApplianceUserShareRequest(ApplianceUserShareRequest target) {


        return true;
    }

    /**
     * Splits the push type on '/' but uses none of the parts; the method only returns true so the
     * SDK event is sent.
     */
    private boolean handlePro2Base(Pro2Base target) {

        String pushType = target.getPushType();

        String[] temp = pushType.split("/");

        return true;
    }

    /**
     * On accept, fetches user info from the cloud and records three things in order: the user row,
     * a user_friend row, and a user_device row with role 1004. A declined share, a failed request
     * or a null result leaves the store unchanged.
     */
    private boolean handleApplianceUserShareResponse(ApplianceUserShareResponse target) {

        if (target.isAccept()) {
            // submitRequest(null) is used here, and the response is read as soon as it returns.
            HttpSession<UserInfoResult> httpSession = new UserRequest().getUserInfoRequestContext().submitRequest(null);
            if (httpSession.getResponse().isSuccess()) {

                UserInfoResult result = httpSession.getResponse().getResult();

                if (result != null) {

                    //#1 保存或更新用户本地信息
                    getUserDao().add(result.getUser());

                    //#2 更新本地user_friend表

                    UserFriend userFriend = new UserFriend(target.getUserId()+"", target.getPushUserId());
                    // The friend note name is taken from the nickname in the fetched user info.
                    userFriend.setFriendNoteName(result.nickname);

                    getUserFriendDao().addOrUpdate(userFriend);

                    //#3 保存或更新本地user_device表

                    Device device = DBManager.getInstance().getDeviceDao().queryByDeviceID(target.getApplianceId());
                    if (device != null) {

                        // getUserId() is concatenated with "" to build the string ID the
                        // UserDevice constructor receives.
                        UserDevice userDevice = new UserDevice(target.getUserId()+"", device.getDeviceSN());
                        userDevice.setDeviceName(device.getDeviceName());
                        userDevice.setRoleID("1004");

                        getUserDeviceDao().addOrUpdate(userDevice);
                    }
                }
            }
        }

        return true;
    }

    /**
     * On accept, rebuilds the device from cloud bind info, saves it and a bound user_device link
     * with role 1004, then registers the device in the pool. The database is written before the
     * pool is updated.
     */
    private boolean handleApplianceUserAskResponse(ApplianceUserAskResponse target) {

        if (target.isAccept()) {

            DeviceRequest deviceRequest = new DeviceRequest();
            HttpSession httpSession = deviceRequest.getDevBindInfoReqContext(target.getApplianceId()).submitRequest(null);

            if (httpSession.getResponse().isSuccess()) {

                DeviceBindInfoResult result = (DeviceBindInfoResult) httpSession.getResponse().getResult();
                if (result != null) {

                    Device device = new Device();

                    device.setDeviceSN(result.getDevice().getDeviceSN());
                    device.setDeviceID(target.getApplianceId());
                    device.setDeviceName(result.name);
                    device.setDeviceSSID(result.getDevice().getDeviceSSID());
                    device.setDeviceType(result.type);
                    // The protocol version is always stored as "0", whatever the bind info holds.
                    device.setDeviceProtocolVersion("0");
                    device.setDeviceModelNum(result.modelNumber);
                    device.setWanOnline(result.isOnline());
                    device.setDeviceDescription(result.des);

                    getDeviceDao().addOrUpdate(device);

                    UserDevice userDevice = new UserDevice();
                    userDevice.setDeviceSN(result.getDevice().getDeviceSN());
                    userDevice.setUserID(target.getUserId()+"");
                    userDevice.setDeviceName(result.name );
                    userDevice.setBind(true);
                    userDevice.setRoleID("1004");

                    getUserDeviceDao().addOrUpdate(userDevice);

                    DevicePoolManager.getInstance().addDevice(device);
                }
            } else {
                LogUtils.e(TAG, "getApplianceInfo error:" + httpSession.getResponse().getCode() + " " + httpSession.getResponse().getMessage());
            }
        }


        return true;
    }

    /**
     * Performs no local change; it returns true only so the SDK event is dispatched.
     */
    private boolean handleApplianceUserAskRequest(ApplianceUserAskRequest target) {

        return true;
    }

    /**
     * Does nothing beyond a log if the appliance is not stored locally. Otherwise it either
     * deletes the device and all its user links, or deletes only the one user's link, depending on
     * the owner lookup.
     */
    private boolean handleApplianceUserShareCancel(ApplianceUserShareCancel target) {

        Device device = getDeviceDao().queryByDeviceID(target.getApplianceId());

        if (device != null) {
            //#1 删除本地user_device

            UserDevice userDevice = getUserDeviceDao().queryByDeviceAndOwner(target.getSn());

            // With no owner row, every user_device row for this SN is removed before the device
            // row itself, so no link is left pointing at a missing device.
            if(userDevice==null){

                getUserDeviceDao().deleteByDevice(device.getDeviceSN());

                getDeviceDao().delete(device.getDeviceSN());
            }else {
                // With an owner row present, the device and the other links stay, and only the
                // pair (push userId, device SN) is deleted.
                UserDevice deleteDevice = new UserDevice(target.getUserId(), device.getDeviceSN());
                getUserDeviceDao().delete(deleteDevice);
            }

        } else {
            LogUtils.e(TAG, "appliance " + target.getApplianceId() + " not exists local!");
        }
        return true;
    }

    /**
     * Removes the device from the given home, deletes the device row and drops it from the pool by
     * SN. Note that it reads the deviceDao field directly, which is the same object the getter
     * returns.
     */
    private boolean handleApplianceDelete(ApplianceDelete target) {

        Device device = deviceDao.queryByDeviceID(target.getApplianceId());

        if (device != null) {

            FamilyDevice familyDevice = new FamilyDevice(target.getHomegroupId(), device.getDeviceSN());

            getFamilyDeviceDao().delete(familyDevice);
            //TODO 这里如果没有还有其他家庭就需要改动
            getDeviceDao().delete(device);

            DevicePoolManager.getInstance().removeDeviceBySN(device.getDeviceSN());
        } else {
            LogUtils.e(TAG, "appliance " + target.getApplianceId() + " not exists local!");
        }
        return true;
    }

    /**
     * Fetches bind info for the new appliance. It saves or updates the device row, links it to the
     * home from the push, and then adds it to the pool. A failed request only logs and still
     * returns true.
     */
    private boolean handleApplianceAdd(ApplianceAdd target) {

        DeviceRequest deviceRequest = new DeviceRequest();
        HttpSession httpSession = deviceRequest.getDevBindInfoReqContext(target.getApplianceId()).submitRequest(null);

        if (httpSession.getResponse().isSuccess()) {

            DeviceBindInfoResult result = (DeviceBindInfoResult) httpSession.getResponse().getResult();

            if (result != null) {

                Device device = new Device();
                device.setDeviceSN(result.getDevice().getDeviceSN());
                device.setDeviceID(target.getApplianceId());
                device.setDeviceName(result.name);
                device.setDeviceSSID(result.getDevice().getDeviceSSID());
                device.setDeviceType(result.type);
                device.setDeviceProtocolVersion("0");
                device.setDeviceModelNum(result.modelNumber);
                device.setWanOnline(result.isOnline());
                device.setDeviceDescription(result.des);

                getDeviceDao().addOrUpdate(device);

                FamilyDevice familyDevice = new FamilyDevice();
                // The link is marked activated only when activeStatus equals "1"; any other value
                // leaves it inactive. A null activeStatus throws here, after the device row was
                // saved, and handlePushMsg catches it, so no family link or pool entry is made.
                familyDevice.setActivated(result.activeStatus.equals("1") ? true : false);
                familyDevice.setFamilyID(target.getHomegroupId());
                familyDevice.setDeviceSN(result.getDevice().getDeviceSN());

                getFamilyDeviceDao().addOrUpdate(familyDevice);

                DevicePoolManager.getInstance().addDevice(device);
            }
        } else {
            LogUtils.e(TAG, "getApplianceInfo error:" + httpSession.getResponse().getCode() + " " + httpSession.getResponse().getMessage());
        }
        return true;
    }

    /**
     * Acts only on locally stored devices. The family build moves the activated link from the old
     * home to the new one, and the other build removes the pushing user's link and the device row.
     */
    private boolean handleApplianceActive(ApplianceActive target) {
        Device device = getDeviceDao().queryByDeviceID(target.getApplianceId());
        if (device != null) {
            // BuildConfig.IS_FAMILY_TYPE is fixed when the app is built, so a given build always
            // takes the same branch.
            if (BuildConfig.IS_FAMILY_TYPE) {

                // The old link is deleted before the new one is read, so the delete cannot remove
                // a new link when the old and new home IDs are equal.
                FamilyDevice oldRelation = new FamilyDevice(target.getOldHomegroupId(), device.getDeviceSN());
                getFamilyDeviceDao().delete(oldRelation);

                FamilyDevice newRelation = getFamilyDeviceDao().get(target.getNewHomegroupId(), device.getDeviceSN());

                // An existing new-home link is written only if it was still inactive; a missing
                // one is created already activated.
                if (newRelation != null) {
                    if (!newRelation.isActivated()) {
                        newRelation.setActivated(true);
                        getFamilyDeviceDao().update(newRelation);
                    }
                } else {
                    //如果为空则新建
                    newRelation = new FamilyDevice(target.getNewHomegroupId(), device.getDeviceSN());
                    newRelation.setActivated(true);
                    getFamilyDeviceDao().add(newRelation);
                }
            } else {

                // This branch keys the user_device row by the push user ID, which handlePushMsg
                // has checked to be the current user.
                UserDevice userDevice = new UserDevice(target.getPushUserId(),device.getDeviceSN());

                getUserDeviceDao().delete(userDevice);
                getDeviceDao().delete(device.getDeviceSN());
            }
        } else {
            LogUtils.w(TAG, "appliance " + target.getApplianceId() + " not exists local!");
        }


        return true;
    }

    /**
     * Marks a stored device online, persists the change, and adds it to the pool; unknown
     * appliance IDs are only logged.
     */
    private boolean handleApplianceOnlineStatusOn(ApplianceOnlineStatusOn target) {

        Device device = getDeviceDao().queryByDeviceID(target.getApplianceId());

        if (device != null) {
            device.setWanOnline(true);
            getDeviceDao().update(device);
            DevicePoolManager.getInstance().addDevice(device);
        } else {
            LogUtils.e(TAG, "appliance " + target.getApplianceId() + " not exists local!");
        }
        return true;
    }

    /**
     * Removes the appliance from the pool by ID even when it is not stored locally; the offline
     * flag is saved only if the device row exists.
     */
    private boolean handleApplianceOnlineStatusOff(ApplianceOnlineStatusOff target) {
        Device device = getDeviceDao().queryByDeviceID(target.getApplianceId());

        if (device != null) {
            device.setWanOnline(false);
            getDeviceDao().update(device);
        }
        DevicePoolManager.getInstance().removeDeviceByID(target.getApplianceId());
        return true;
    }

    /**
     * Does nothing locally; status and vital data reports are sent on as SDK events, plus the
     * 24582 internal event in dispatchPushMsg.
     */
    private boolean handleApplianceStatusReport(ApplianceStatusReport target) {

        return true;
    }

    /**
     * The local lookup by appliance ID is only an existence check; both deletions use the SN
     * carried in the push. The device row is removed first, then every user_device row for that
     * SN.
     */
    private boolean handleApplianceOwnerDelete(ApplianceOwnerDelete target) {
        Device device = getDeviceDao().queryByDeviceID(target.getApplianceId());

        if (device != null) {
            getDeviceDao().delete(target.getSn());
            getUserDeviceDao().deleteByDevice(target.getSn());
        } else {
            LogUtils.e(TAG, "appliance " + target.getApplianceId() + " not exists local!");
        }
        return true;
    }

    /**
     * Deletes the membership row keyed by home ID and the push's userId. It does the same as
     * handleHomeMemberDelete, and deleting a row that does not exist needs no special case here.
     */
    private boolean handleHomeMemberQuit(HomeMemberQuit target) {

        UserFamily member = new UserFamily();
        member.setFamilyID(target.getHomegroupId());
        member.setUserID(target.getUserId());
        getUserFamilyDao().delete(member);
        return true;
    }

    /**
     * On accept, the push user (the current user) is added to the home with role 1002; a declined
     * push changes nothing.
     */
    private boolean handleHomeMemberJoinResponse(HomeMemberJoinResponse target) {

        if (target.isAccept()) {

            UserFamily member = new UserFamily();
            member.setFamilyID(target.getHomegroupId());
            member.setUserID(target.getPushUserId());
            member.setRoleID("1002");

            getUserFamilyDao().addOrUpdate(member);
        }

        return true;
    }

    private boolean handleHomeMemberJoinRequest(HomeMemberJoinRequest target) {

        return true;
    }

    private boolean handleHomeMemberDelete(HomeMemberDelete target) {

        UserFamily member = new UserFamily();
        member.setFamilyID(target.getHomegroupId());
        member.setUserID(target.getUserId());
        getUserFamilyDao().delete(member);
        return true;
    }

    /**
     * On accept, fetches user info from the cloud, stores the user and links target.getUserId() to
     * the home without setting a role. A failed request or null result writes nothing.
     */
    private boolean handleHomeMemberAddResponse(HomeMemberAddResponse target) {

        if (target.isAccept()) {
            HttpSession<UserInfoResult> httpSession = new UserRequest().getUserInfoRequestContext().submitRequest(null);
            if (httpSession.getResponse().isSuccess()) {
                UserInfoResult result = httpSession.getResponse().getResult();
                if (result != null) {

                    getUserDao().addOrUpdate(result.getUser());

                    UserFamily member = new UserFamily();
                    member.setFamilyID(target.getHomegroupId());
                    member.setUserID(target.getUserId());
                    getUserFamilyDao().addOrUpdate(member);
                }
            }
        }
        return true;
    }

    /**
     * Performs no local change; returns true so the SDK event is dispatched.
     */
    private boolean handleHomeMemberAddRequest(HomeMemberAddRequest target) {
        return true;
    }

    /**
     * Family-device links and memberships are removed before the family row, so no rows referring
     * to the deleted home stay behind.
     */
    private boolean handleHomeDelete(HomeDelete target) {

        getFamilyDeviceDao().deleteByFamily(target.getHomegroupId());
        getUserFamilyDao().deleteByFamily(target.getHomegroupId());
        getFamilyDao().delete(new Family(target.getHomegroupId()));
        return true;
    }

    /**
     * A login push addressed to the current user logs that user out, but only if the manager
     * registered as "user_manager" is an MSmartUserManager; otherwise it only logs.
     */
    private boolean handleUserLogin(UserLogin target) {

        Object obj = MSmartSDK.getInstance().getSDKManager("user_manager");

        LogUtils.w(TAG, "handleUserLogin " + target);

        if (obj != null) {
            if (obj instanceof MSmartUserManager) {
                LogUtils.w(TAG, "handleUserLogin  but object is instanceof MSmartUserManager , logout !!!");
                ((MSmartUserManager) obj).logout();
            }
        }

        return true;
    }

    /**
     * Maps a push type to the class JsonParse builds; both status report and vital data report map
     * to ApplianceStatusReport. An unknown type logs and returns null, which makes handlePushMsg
     * return null without parsing the body.
     */
    private Class getResultClass(String pushType) {
        switch (pushType) {
            case LOGIN_TYPE:
                return UserLogin.class;
            case HOMEGROUP_DELETE_TYPE:
                return HomeDelete.class;
            case MEMBER_ADD_REQUEST_TYPE:
                return HomeMemberAddRequest.class;
            case MEMBER_ADD_RESPONSE_TYPE:
                return HomeMemberAddResponse.class;
            case MEMBER_DELETE_TYPE:
                return HomeMemberDelete.class;
            case MEMBER_JOIN_REQUEST_TYPE:
                return HomeMemberJoinRequest.class;
            case MEMBER_JOIN_RESPONSE_TYPE:
                return HomeMemberJoinResponse.class;
            case MEMBER_QUIT_TYPE:
                return HomeMemberQuit.class;
            case OWNER_DELETE_TYPE:
                return ApplianceOwnerDelete.class;
            case STATUS_REPORT_TYPE:
            case VITAL_DATA_REPORT_TYPE:
                return ApplianceStatusReport.class;
            case ONLINE_ON_TYPE:
                return ApplianceOnlineStatusOn.class;
            case ONLINE_OFF_TYPE:
                return ApplianceOnlineStatusOff.class;
            case ACTIVE_TYPE:
                return ApplianceActive.class;
            case ADD_TYPE:
                return ApplianceAdd.class;
            case DELETE_TYPE:
                return ApplianceDelete.class;
            case SHARE_CANCEL_TYPE:
                return ApplianceUserShareCancel.class;
            case ASK_SHARE_TYPE:
                return ApplianceUserAskRequest.class;
            case ASK_SHARE_RESPONSE_TYPE:
                return ApplianceUserAskResponse.class;
            case SHARE_RESPONSE_TYPE:
                return ApplianceUserShareResponse.class;
            case PRO2BASE_PUSH_TYPE:
                return Pro2Base.class;
            case USER_SHARE_SEND_TYPE:
                return ApplianceUserShareRequest.class;
            default:
                LogUtils.e(TAG, "no result class by push type:" + pushType);
                break;
        }

        return null;
    }

    /**
     * Reads the user ID from SDKContext on every call, so a login or logout between pushes is
     * picked up.
     */
    private String getCurrentUserId() {

        return SDKContext.getInstance().getUserID();
    }

    private DeviceDao getDeviceDao() {
        return deviceDao;
    }

    private FamilyDeviceDao getFamilyDeviceDao() {
        return familyDeviceDao;
    }

    private FamilyDao getFamilyDao() {
        return familyDao;
    }

    private UserFamilyDao getUserFamilyDao() {
        return userFamilyDao;
    }

    private UserDao getUserDao() {
        return userDao;
    }

    private UserDeviceDao getUserDeviceDao() {
        return userDeviceDao;
    }

    private UserFriendDao getUserFriendDao() {
        return userFriendDao;
    }
}
