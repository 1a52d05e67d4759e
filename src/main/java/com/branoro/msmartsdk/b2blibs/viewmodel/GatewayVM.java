/*
 * Keeps one process-wide gateway session and exposes it to the app, along with family, gateway,
 * domain, scene and sub-device queries and commands. Login is a chain of adapter events: login
 * asks GatewaySLKAdapter for a session, the GetSessionCallBackEvent handler calls
 * loginWithSession, and the LoginCallBackEvent handler saves the credentials, loads the family
 * list, and only then marks the user LOGGED_IN and starts a main-looper timer. Every ten minutes
 * the timer calls updateSession, which replays the saved credentials through the same
 * loginWithSession path. The query methods run blocking adapter calls inside AsyncTasks, turn the
 * raw JSON into beans with JsonResolverB2B, and report on the main thread through one-shot
 * callbacks. initialize must run first, because it creates both adapters and the timer handler
 * that every other method uses.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.ThreadCache;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkUtil;
import com.branoro.msmartsdk.b2blibs.gateway.GWBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWFamilyBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWSceneBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWSubDeviceBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserConfirmReturn;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserIdGet;
import com.branoro.msmartsdk.b2blibs.gateway.http.DomainDeviceList;
import com.branoro.msmartsdk.b2blibs.gateway.http.DomainList;
import com.branoro.msmartsdk.b2blibs.gateway.http.GateWayStatusBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.GatewayBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.HomeList;
import com.branoro.msmartsdk.b2blibs.gateway.http.SceneList;
import com.branoro.msmartsdk.b2blibs.gateway.http.SubDeviceList;
import com.branoro.msmartsdk.b2blibs.gateway.http.SubDeviceStatus;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GatewayVM {

    public static final String TAG = GatewayVM.class.getSimpleName();

    /**
     * Shared-preference keys for the saved credentials. cleanInfo blanks the access token, user
     * id, session id and sync id keys, and updateSession refuses to run unless all four are
     * non-empty.
     */
    public static final String KEY_SP_ACCESS_TOKEN = "accessToken";
    public static final String KEY_SP_NAME = "login_info";
    /**
     * The other id is not among the keys cleanInfo blanks, so the UUID generated in initialize
     * stays the same across logouts.
     */
    public static final String KEY_SP_OTHER_ID = "otherid";
    public static final String KEY_SP_SESSION_ID = "sessionId";
    public static final String KEY_SP_SYNC_ID = "syncid";
    public static final String KEY_SP_USER_ID = "userid";

    /**
     * Prefix of the text handed to onQRCodeGet; requestQRCode appends ":" and the sync id, so a
     * sync id "abc" gives "app/syncid:abc".
     */
    public static final String QRCODE_HEAD = "app/syncid";

    /**
     * Handler delay in milliseconds: 10 * 60 * 1000 = 600000 ms, so the session is refreshed every
     * ten minutes.
     */
    public static final int UPDATE_SESSION_INTERVAL = 10 * 60 * 1000;
    /**
     * Created eagerly when the class loads; getInstance always returns this same object, so every
     * caller shares the fields below.
     */
    public static final GatewayVM sInstance = new GatewayVM();
    /**
     * Both adapters are null until initialize runs, and every network method dereferences one of
     * them.
     */
    public DeviceSLKAdapter mDeviceSLKAdapter;
    /**
     * One-shot callbacks: each event handler that uses one of these fields clears it after
     * answering, so only one pending request per field can be answered.
     */
    public volatile OnExecuteSceneCallBack mOnExecuteSceneCallBack;
    public volatile OnGetDeviceListCallBack mOnGetDeviceListCallBack;
    public volatile OnLoginCallBack mOnLoginCallBack;
    public volatile OnSetGatewayEnabledCallBack mOnSetGatewayEnabledCallBack;
    /**
     * Written by login, by the successful family-list load in the login event, and by the logout
     * notification event; autoLogin and login both refuse to start while it is LOGGING.
     */
    public volatile LoginStatus mLoginStatus = LoginStatus.LOGGED_OUT;
    /**
     * Shared, live list: getFamilyListFromServer clears it before the request and fills it on the
     * worker thread, and getFamilyListFromLocal returns this same object rather than a copy.
     */
    public final List<GWFamilyBean> mFamilyList = new ArrayList<>();
    /**
     * Listeners are keyed by hashCode(), so two distinct listeners with equal hash codes occupy
     * one slot and the second add is ignored.
     */
    public volatile SparseArray<OnLoginListener> mOnLoginListenerArray = new SparseArray<>();
    public volatile SparseArray<OnLogoutListener> mOnLogOutListenerArray = new SparseArray<>();
    public GatewaySLKAdapter mGatewaySLKAdapter;
    /**
     * Guards startUpdateSession so repeated successful logins do not queue a second timer message;
     * stopUpdateSession resets it.
     */
    public boolean isStartUpdating;
    /**
     * The MAC and other id are sent with getSession and getSyncId so the server can identify this
     * installation.
     */
    public String mMAC;
    public String mOtherId;
    /**
     * Bound to the main looper in initialize; its single message type drives the periodic session
     * refresh.
     */
    public Handler mHandler;

    /**
     * Blanks the four saved credentials, after which updateSession returns false until a new login
     * saves fresh values.
     */
    private void cleanInfo() {
        LogUtils.d(TAG, "clean info");
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_SP_ACCESS_TOKEN, "");
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_SP_USER_ID, "");
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_SP_SESSION_ID, "");
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_SP_SYNC_ID, "");
    }

    public static GatewayVM getInstance() {
        return sInstance;
    }

    /**
     * The four getters read the saved credentials and return "" when a key has never been written,
     * which updateSession treats as missing.
     */
    private String getSavedAccessToken() {
        return (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), KEY_SP_ACCESS_TOKEN, "");
    }

    private String getSavedSessionId() {
        return (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), KEY_SP_SESSION_ID, "");
    }

    private String getSavedSyncId() {
        return (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), KEY_SP_SYNC_ID, "");
    }

    private String getSavedUserId() {
        return (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), KEY_SP_USER_ID, "");
    }

    /**
     * Blocking status query for one sub-device. It returns null when the adapter reports failure
     * or any exception is thrown, so callers must handle null.
     */
    private GWSubDeviceBean getSubDeviceStatusSync(String gatewayId, String deviceId, String modelId) {
        try {
            GatewaySLKAdapter.PostResult ret = mGatewaySLKAdapter.getSubDeviceStatus(gatewayId, deviceId, modelId);
            if (ret.isSuccess()) {
                JsonResolverB2B<SubDeviceStatus> resolverB2B = new JsonResolverB2B<>(SubDeviceStatus.class);
                SubDeviceStatus subDeviceStatus = resolverB2B.resolverHttpRespData(ret.getRawData());

                // The new bean carries the gateway id passed in, with model, node, guard and
                // status copied from the parsed response.
                GWSubDeviceBean gwSubDeviceStatusBean = new GWSubDeviceBean(gatewayId);
                gwSubDeviceStatusBean.setModelId(subDeviceStatus.getModelId());
                gwSubDeviceStatusBean.setNodeId(subDeviceStatus.getNodeId());
                gwSubDeviceStatusBean.setGuard(subDeviceStatus.getGuard());
                gwSubDeviceStatusBean.setStatus(subDeviceStatus.getStatus());

                List<SubDeviceStatus.endlist> endlist = subDeviceStatus.getEndlist();
                // Endpoints are copied only when the response lists at least one, so an empty or
                // absent list leaves the bean's end list unset rather than empty.
                if (endlist != null && endlist.size() > 0) {
                    List<GWSubDeviceBean.EndList> endLists = new ArrayList<>();
                    for (SubDeviceStatus.endlist list : endlist) {
                        // Each endpoint entry keeps the endpoint id together with its event's
                        // on/off and zone-status values.
                        endLists.add(new GWSubDeviceBean.EndList(
                                list.getEndpoint(),
                                list.getEvent().getOnOff(),
                                list.getEvent().getZoneStatus()));
                    }
                    gwSubDeviceStatusBean.setEndList(endLists);
                }
                return gwSubDeviceStatusBean;
            } else {
                LogUtils.e(TAG, String.format("getSubDeviceStatusSync failed:%s", ret.getError()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The notify methods walk the SparseArray by index and run each listener synchronously on the
     * caller's thread; the size is read once before the loop.
     */
    private void notifyLogging() {
        for (int i = 0, size = mOnLoginListenerArray.size(); i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onLogging();
        }
    }

    private void notifyLoginFailed(Error error) {
        for (int i = 0, size = mOnLoginListenerArray.size(); i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onError(error);
        }
    }

    private void notifyLoginSuccess() {
        for (int i = 0, size = mOnLoginListenerArray.size(); i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onLogin();
        }
    }

    /**
     * isKickedOut is passed through unchanged to every registered logout listener.
     */
    private void notifyLogout(boolean isKickedOut) {
        for (int i = 0, size = mOnLogOutListenerArray.size(); i < size; i++) {
            mOnLogOutListenerArray.valueAt(i).onLogout(isKickedOut);
        }
    }

    /**
     * The save methods write single keys; the login event writes all four before it requests the
     * family list.
     */
    private void saveAccessToken(String accessToken) {
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_SP_ACCESS_TOKEN, accessToken);
    }

    private void saveSessionId(String sessionId) {
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_SP_SESSION_ID, sessionId);
    }

    private void saveSyncId(String syncId) {
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_SP_SYNC_ID, syncId);
    }

    private void saveUserId(String userId) {
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_SP_USER_ID, userId);
    }

    private void setLoginStatus(LoginStatus loginStatus) {
        this.mLoginStatus = loginStatus;
    }

    /**
     * Only the first call after a stop posts the delayed message; later calls return early while
     * isStartUpdating is true, and the handler then re-posts itself on each tick.
     */
    private void startUpdateSession() {
        if (isStartUpdating) {
            return;
        }
        isStartUpdating = true;
        mHandler.sendEmptyMessageDelayed(0, UPDATE_SESSION_INTERVAL);
    }

    /**
     * Clears the flag and removes every pending message on mHandler, which stops the refresh loop
     * until startUpdateSession is called again.
     */
    private void stopUpdateSession() {
        isStartUpdating = false;
        LogUtils.v(TAG,"stop update session by timer");
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Null listeners are ignored, and adding the same listener twice keeps a single entry because
     * its hashCode key is already present.
     */
    public void addOnLoginListener(OnLoginListener onLoginListener) {
        LogUtils.d(TAG, String.format("add listener: %s", onLoginListener));
        if (onLoginListener != null && mOnLoginListenerArray.get(onLoginListener.hashCode()) == null) {
            mOnLoginListenerArray.put(onLoginListener.hashCode(), onLoginListener);
        }
    }

    /**
     * Same rules as addOnLoginListener, applied to the logout listener array.
     */
    public void addOnLogoutListener(OnLogoutListener onLogOutListener) {
        LogUtils.d(TAG, String.format("add listener: %s", onLogOutListener));
        if (onLogOutListener != null && mOnLogOutListenerArray.get(onLogOutListener.hashCode()) == null) {
            mOnLogOutListenerArray.put(onLogOutListener.hashCode(), onLogOutListener);
        }
    }

    /**
     * Returns false while a login is in progress; otherwise returns updateSession's result. True
     * only means that saved credentials existed and a refresh request was sent.
     */
    public boolean autoLogin() {
        if (mLoginStatus == LoginStatus.LOGGING) {
            LogUtils.e(TAG, "logging,could not call login()");
            return false;
        }
        return updateSession();
    }

    /**
     * Forwards the scene id, gateway id and the caller's callback directly to the adapter, which
     * reports the outcome.
     */
    public void executeScene(int sceneId, String gatewayId, OnExecuteSceneCallBack onExecuteSceneCallBack) {
        LogUtils.i(TAG, String.format("start execute scene : sceneId = %s | gatewayId = %s", sceneId, gatewayId));
        mGatewaySLKAdapter.executeScene(sceneId, gatewayId, onExecuteSceneCallBack);
    }

    /**
     * Sends on/off and level values for one endpoint on a background task. doInBackground always
     * returns null after the adapter call and only prints an exception, so the callback's
     * onComplete runs whenever one is supplied.
     */
    public void executeSubDeviceControl(String gatewayId, String deviceId, String modelId, int endPoint, int onOff, int endLevel, final OnCallBack callback) {
        new AsyncTask<Void, Void, Error>() {
            @Override
            public void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (callback != null) {
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        callback.onComplete();
                    }
                }
            }

            @Override
            public Error doInBackground(Void... voids) {
                try {
                    mGatewaySLKAdapter.setSubDeviceControl(gatewayId,deviceId,endPoint,onOff,endLevel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Loads the devices of one domain in one family and delivers them on the main thread as
     * GWDomainDevice beans.
     */
    public void getDomainDeviceList(final String domainId, final String familyId, final OnGetDomainDeviceListCallBack callBack) {

        // The result list is captured by the task, filled on the worker thread and read in
        // onPostExecute only after doInBackground has finished.
        final List<GWDomainBean.GWDomainDevice> gwDomainDevices = new ArrayList<>();
        new AsyncTask<Void, Void, Error>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Error doInBackground(Void... voids) {
                try {
                    GatewaySLKAdapter.PostResult result = mGatewaySLKAdapter.getDomainDeviceList(domainId, familyId);
                    if (result.isSuccess()) {
                        LogUtils.i(TAG, String.format("getDomainDeviceList success:%s", result.getRawData()));
                        JsonResolverB2B<DomainDeviceList> resolverB2B = new JsonResolverB2B<>(DomainDeviceList.class);
                        DomainDeviceList deviceList = resolverB2B.resolverHttpRespData(result.getRawData());

                        List<DomainDeviceList.DomainDevice> devicesList = deviceList.getDevicesList();
                        // A missing or empty device list still counts as success, and onComplete
                        // then receives an empty list.
                        if (devicesList != null && devicesList.size() > 0) {
                            for (DomainDeviceList.DomainDevice device : devicesList) {
                                GWDomainBean.GWDomainDevice gwDomainDevice = new GWDomainBean.GWDomainDevice(device.getDevId(), device.getDomainId(), device.getHouseId(), device.getNodeType());
                                gwDomainDevices.add(gwDomainDevice);
                            }
                        }
                        return null;
                    } else {
                        // Adapter failures and exceptions are both reported with code -1; the
                        // message comes from the adapter error or the exception.
                        return new Error(-1, result.getError().toString());
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, ex.getMessage());
                    return new Error(-1, ex.getMessage());
                }
            }

            @Override
            public void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (callBack != null) {
                    if (error == null) {
                        callBack.onComplete(gwDomainDevices);
                    } else {
                        callBack.onError(error);
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads the domains of a family as id/name pairs; failures are delivered as Error(-1, message)
     * through onError.
     */
    public void getDomainList(final String familyId, final OnGetDomainListCallBack callBack) {
        final List<GWDomainBean> gwDomainList = new ArrayList<>();
        new AsyncTask<Void, Void, Error>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Clearing here runs on the main thread before doInBackground starts.
                gwDomainList.clear();
            }

            @Override
            public Error doInBackground(Void... voids) {
                try {
                    GatewaySLKAdapter.PostResult result = mGatewaySLKAdapter.getDomainList(familyId);
                    if (result.isSuccess()) {
                        JsonResolverB2B<DomainList> resolverB2B = new JsonResolverB2B<>(DomainList.class);
                        DomainList domainList = resolverB2B.resolverHttpRespData(result.getRawData());
                        List<DomainList.Domain> list = domainList.getList();
                        // No null check is made here; a response without a list throws, and the
                        // catch block turns that into an Error(-1, ...) for onError.
                        for (DomainList.Domain domain : list) {
                            GWDomainBean gwDomainBean = new GWDomainBean(domain.getID(), domain.getName());
                            gwDomainList.add(gwDomainBean);
                        }
                        return null;
                    } else {
                        return new Error(-1, result.getError().toString());
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, ex.getMessage());
                    return new Error(-1, ex.getMessage());
                }
            }

            @Override
            public void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (callBack != null) {
                    if (error == null) {
                        callBack.onComplete(gwDomainList);
                    } else {
                        callBack.onError(error);
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns the live list from the most recent getFamilyListFromServer call, which can be empty
     * or still filling while that call runs.
     */
    public List<GWFamilyBean> getFamilyListFromLocal() {
        return mFamilyList;
    }

    /**
     * For each family the server returns, this fetches the family's gateway and then that
     * gateway's status, producing one GWFamilyBean per family with its GWBean attached. The login
     * event depends on this call to decide between success and failure.
     */
    public void getFamilyListFromServer(final OnGetFamilyListCallBack onGetFamilyListCallBack) {
        new AsyncTask<Void, Void, Error>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Clears the shared list up front, so readers of getFamilyListFromLocal see it
                // empty until the worker adds entries.
                mFamilyList.clear();
            }

            @Override
            public Error doInBackground(Void... voids) {
                try {
                    GatewaySLKAdapter.PostResult gatewayListResult = mGatewaySLKAdapter.getFamilyList();
                    if (gatewayListResult.isSuccess()) {
                        LogUtils.i(TAG, String.format("get gateway list success:%s", gatewayListResult.getRawData()));

                        JsonResolverB2B<HomeList> resolverB2B = new JsonResolverB2B<>(HomeList.class);
                        HomeList container = resolverB2B.resolverHttpRespData(gatewayListResult.getRawData());
                        // When the response is well formed but has no families, the loop is
                        // skipped and null is returned, so onComplete receives an empty list.
                        if (resolverB2B.isSuccess()) {
                            if (container.getHouseinfos() != null && container.getHouseinfos().size() != 0) {
                                for (HomeList.Container mContainer : container.getHouseinfos()) {
                                    GWFamilyBean familyBean = new GWFamilyBean();
                                    familyBean.setFamilyId(mContainer.getHouseid());
                                    familyBean.setFamilyName(mContainer.getHousename());
                                    familyBean.setUserId(mContainer.getUserid());

                                    // One blocking request per family. A failure to fetch or parse
                                    // any family's gateway ends the whole load with that error,
                                    // and families added before it remain in mFamilyList.
                                    GatewaySLKAdapter.PostResult getGatewayResult = mGatewaySLKAdapter.getGateway(familyBean.getFamilyId());
                                    if (getGatewayResult.isSuccess()) {
                                        LogUtils.i(TAG, String.format("get gateway info success:%s", getGatewayResult.getRawData()));

                                        JsonResolverB2B<GatewayBean> getGatewayResolver = new JsonResolverB2B<>(GatewayBean.class);
                                        GatewayBean gatewayBean = getGatewayResolver.resolverHttpRespData(getGatewayResult.getRawData());
                                        if (getGatewayResolver.isSuccess()) {
                                            GWBean gwBean = new GWBean();
                                            gwBean.setGatewayId(gatewayBean.getGatewayid());
                                            gwBean.setGatewayName(gatewayBean.getGatewayname());
                                            gwBean.setFamilyId(familyBean.getFamilyId());

                                            // The status is read through the adapter's transport
                                            // call on the "/gateway/get_status" path of this
                                            // gateway.
                                            GatewaySLKAdapter.PostResult getStatusResult = mGatewaySLKAdapter.transport(gwBean.getGatewayId(), "/gateway/get_status");
                                            if (getStatusResult.isSuccess()) {
                                                LogUtils.i(TAG, String.format("get gateway status success:%s", getStatusResult.getRawData()));
                                                JsonResolverB2B<GateWayStatusBean> statusBeanResolverB2B = new JsonResolverB2B<>(GateWayStatusBean.class);
                                                GateWayStatusBean gateWayStatusBean = statusBeanResolverB2B.resolverHttpRespData(getStatusResult.getRawData());
                                                // A parsed status with guard 1 and devnum 3 gives
                                                // defending true, three sub-devices and online true.
                                                // A status that fails to parse gives false, 0 and
                                                // false, the same values as a failed request.
                                                gwBean.setDefending(statusBeanResolverB2B.isSuccess() && gateWayStatusBean.getGuard() == 1);
                                                gwBean.setSubDeviceCount(statusBeanResolverB2B.isSuccess() ? gateWayStatusBean.getDevnum() : 0);
                                                gwBean.setOnline(statusBeanResolverB2B.isSuccess());
                                            } else {
                                                LogUtils.e(TAG, String.format("get gateway status failed:%s", getStatusResult.getError()));
                                                gwBean.setDefending(false);
                                                gwBean.setSubDeviceCount(0);
                                                gwBean.setOnline(false);
                                            }
                                            familyBean.setGatewayBean(gwBean);
                                            // A family is added only after its gateway bean is
                                            // complete; a failed status request does not stop the
                                            // load and only marks the gateway offline.
                                            mFamilyList.add(familyBean);
                                        } else {
                                            return ErrorCode.createError(getGatewayResolver.getErrorCode());
                                        }
                                    } else {
                                        LogUtils.e(TAG, String.format("get gateway failed:%s", getGatewayResult.getError()));
                                        return getGatewayResult.getError();
                                    }
                                }
                            }
                        } else {
                            return ErrorCode.createError(resolverB2B.getErrorCode());
                        }
                    } else {
                        LogUtils.e(TAG, String.format("get gateway list failed:%s", gatewayListResult.getError()));
                        return gatewayListResult.getError();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtils.e(TAG, ex.getMessage());
                    return new Error(-1, ex.getMessage());
                }
                // Reached after every family has been processed, or when the server listed none.
                return null;
            }

            @Override
            public void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (onGetFamilyListCallBack != null) {
                    if (error == null) {
                        onGetFamilyListCallBack.onComplete(mFamilyList);
                    } else {
                        onGetFamilyListCallBack.onError(error);
                    }
                }
            }
        }.execute();
    }

    /**
     * Delegates to the gateway adapter.
     */
    public String getMsgID() {
        return mGatewaySLKAdapter.getMsgID();
    }

    /**
     * Loads a gateway's scenes. The raw response is URL-decoded before parsing, because the scene
     * info arrives percent-encoded.
     */
    public void getSceneList(final String gatewayId, final OnGetSceneListCallBack onGetSceneListCallBack) {
        final List<GWSceneBean> gwSceneBeanList = new ArrayList<>();
        new AsyncTask<Void, Void, Error>() {
            @Override
            public Error doInBackground(Void... voids) {
                try {
                    // The second argument is passed to the adapter unchanged.
                    GatewaySLKAdapter.PostResult getSceneListResult = mGatewaySLKAdapter.getSceneList(gatewayId, 2);
                    if (getSceneListResult.isSuccess()) {
                        JsonResolverB2B<SceneList> resolverB2B_2 = new JsonResolverB2B<>(SceneList.class);
                        String rawData = getSceneListResult.getRawData();
                        // escape '%' signs that do not start a valid escape sequence before decoding
                        rawData = rawData.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                        // For example, "50%off%20x" becomes "50%25off%20x" and then decodes to
                        // "50%off x". The one-argument URLDecoder.decode also turns '+' into a
                        // space.
                        rawData = URLDecoder.decode(rawData);

                        LogUtils.i(TAG, String.format("get scene list success:%s", rawData));

                        if (resolverB2B_2.isSuccess()) {
                            SceneList sceneList = resolverB2B_2.resolverHttpRespData(rawData);
                            // A response without a scene list still succeeds, with an empty
                            // result.
                            if (sceneList.getScene_list() != null) {
                                for (SceneList.Container container1 : sceneList.getScene_list()) {
                                    GWSceneBean gwSceneBean = new GWSceneBean(container1.getSceneid(), container1.getInfo().getsType(), container1.getInfo().getsName());
                                    gwSceneBeanList.add(gwSceneBean);
                                }
                            }
                        } else {
                            return ErrorCode.createError(resolverB2B_2.getErrorCode());
                        }
                    } else {
                        LogUtils.e(TAG, String.format("get scene list failed:%s", getSceneListResult.getError()));
                        return getSceneListResult.getError();
                    }
                } catch (Exception ex) {
                    // An exception is only printed, doInBackground returns null, and onComplete
                    // then receives whichever scenes were collected before it.
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (onGetSceneListCallBack != null) {
                    if (error == null) {
                        onGetSceneListCallBack.onComplete(gwSceneBeanList);
                    } else {
                        onGetSceneListCallBack.onError(error);
                    }
                }
            }
        }.execute();
    }

    /**
     * Lists a gateway's sub-devices and, for each one, makes a separate blocking status request. n
     * nodes therefore cost n + 1 adapter round trips on one worker thread.
     */
    public void getSubDeviceList(final String gatewayId, final OnGetSubDeviceListCallBack callback) {
        final List<GWSubDeviceBean> listDst = new ArrayList<>();
        new AsyncTask<Void, Void, Error>() {
            @Override
            public Error doInBackground(Void... voids) {
                try {
                    GatewaySLKAdapter.PostResult ret = mGatewaySLKAdapter.getSubDeviceList(gatewayId);
                    if (ret.isSuccess()) {
                        LogUtils.i(TAG, String.format("getSubDeviceList success:%s", ret.getRawData()));
                        JsonResolverB2B<SubDeviceList> resolverB2B = new JsonResolverB2B<>(SubDeviceList.class);
                        SubDeviceList subDeviceList = resolverB2B.resolverHttpRespData(ret.getRawData());
                        List<SubDeviceList.nlist> list = subDeviceList.getList();
                        // Node id, device name, model id and node name come from the list entry;
                        // guard, status and endpoints come from the per-node status request.
                        if (list != null && list.size() > 0) {
                            for (SubDeviceList.nlist item : list) {
                                GWSubDeviceBean bean = new GWSubDeviceBean(gatewayId);
                                bean.setNodeId(item.nodeid);
                                bean.setDeviceName(item.nodeinfo.deviceName);
                                bean.setModelId(item.nodeinfo.modelid);
                                bean.setNodeName(item.nodeinfo.nodename);

                                // When the status request returns null, the node is still added,
                                // with guard, status and end list left unset.
                                GWSubDeviceBean statusBean = getSubDeviceStatusSync(gatewayId, item.nodeid, item.nodeinfo.modelid);
                                if (statusBean != null) {
                                    bean.setGuard(statusBean.getGuard());
                                    bean.setStatus(statusBean.getStatus());
                                    bean.setEndList(statusBean.getEndList());
                                }
                                listDst.add(bean);
                            }
                        }
                        return null;
                    } else {
                        LogUtils.e(TAG, String.format("getSubDeviceList failed:%s", ret.getError()));
                        // Failure here is reported as code -1 with the adapter error's text, not
                        // as the adapter's own Error object.
                        return new Error(-1, ret.getError().toString());
                    }
                } catch (Exception ex) {
                    // An exception is printed and null is returned, so onComplete receives
                    // whatever nodes were added before it.
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (callback != null) {
                    if (error == null) {
                        callback.onComplete(listDst);
                    } else {
                        callback.onError(error);
                    }
                }
            }
        }.execute();
    }

    /**
     * Async wrapper around getSubDeviceStatusSync. onComplete is called from doInBackground, so it
     * runs on the worker thread, and only when a bean was obtained.
     */
    public void getSubDeviceStatus(final String gatewayId, final String deviceId, final String modelId, final OnGetSubDeviceCallBack callback) {
        new AsyncTask<Void, Void, Error>() {
            @Override
            public Error doInBackground(Void... voids) {
                GWSubDeviceBean gwSubDeviceBean = getSubDeviceStatusSync(gatewayId, deviceId, modelId);
                // doInBackground always returns null, so the onError branch in onPostExecute
                // receives nothing from this task.
                if (gwSubDeviceBean != null && callback != null) {
                    callback.onComplete(gwSubDeviceBean);
                }
                return null;
            }

            @Override
            public void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (callback != null) {
                    if (error != null) {
                        callback.onError(error);
                    }
                }
            }
        }.execute();
    }

    /**
     * Must be called before any other method: it creates both adapters, reads the local MAC, loads
     * or creates the other id, and builds the refresh handler on the given context's main looper.
     */
    public void initialize(Context context) {
        mDeviceSLKAdapter = new DeviceSLKAdapter();
        mGatewaySLKAdapter = new GatewaySLKAdapter();
        this.mMAC = NetworkUtil.getLocalMac();

        // The other id is generated once as a random UUID and persisted; every later initialize
        // reads the saved value.
        this.mOtherId = (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), KEY_SP_OTHER_ID, "");
        if (TextUtils.isEmpty(mOtherId)) {
            mOtherId = UUID.randomUUID().toString();
            SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), KEY_SP_OTHER_ID, mOtherId);
            LogUtils.w(TAG, String.format("otherId is null,create :%s", mOtherId));
        }
        LogUtils.i(TAG, String.format("init gateway vm success : mac = %s | otherId = %s",mMAC,mOtherId));
        // Each message triggers a refresh and re-posts itself, so after one startUpdateSession the
        // handler keeps firing every UPDATE_SESSION_INTERVAL until stopUpdateSession removes the
        // pending message.
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtils.i(TAG, "start update session by timer");
                updateSession();
                mHandler.sendEmptyMessageDelayed(0, UPDATE_SESSION_INTERVAL);
            }
        };
    }

    /**
     * These three checks read mLoginStatus and match only its exact value, so they never report a
     * mix of states.
     */
    public boolean isLogging() {
        return mLoginStatus == LoginStatus.LOGGING;
    }

    public boolean isLogin() {
        return mLoginStatus == LoginStatus.LOGGED_IN;
    }

    public boolean isLogout() {
        return mLoginStatus == LoginStatus.LOGGED_OUT;
    }

    /**
     * Starts the login chain: the status becomes LOGGING and listeners are told before the
     * request, and the outcome later arrives through the session and login events. A call made
     * while already LOGGING is ignored without a callback.
     */
    public void login(String userName, OnLoginCallBack onLoginCallBack) {
        if (this.mLoginStatus == LoginStatus.LOGGING) {
            LogUtils.e(TAG, "logging,could not call login()");
            return;
        }
        setLoginStatus(LoginStatus.LOGGING);
        notifyLogging();

        // Replaces any earlier login callback; it is cleared after the login event answers it.
        this.mOnLoginCallBack = onLoginCallBack;
        // The request carries the user name together with this installation's other id and MAC.
        this.mGatewaySLKAdapter.getSession(userName, mOtherId, mMAC);
    }

    /**
     * Optionally blanks the saved credentials, always stops the refresh timer and asks the adapter
     * to log out. mLoginStatus is left as it is here; it becomes LOGGED_OUT when a
     * NotifyLogoutEvent is handled.
     */
    public void logout(boolean isNeedClearInfo) {
        LogUtils.d(TAG, String.format("logout,needClearLoginInfo = %s", isNeedClearInfo));
        if (isNeedClearInfo) {
            cleanInfo();
        }
        stopUpdateSession();
        mGatewaySLKAdapter.logout(false);
    }

    /**
     * Answers the pending device-list callback from the adapter event and then clears it. An event
     * that arrives with no callback set is only logged.
     */
    public void onEvent(DeviceSLKAdapter.GetDeviceListB2BEvent getDeviceListB2BEvent) {
        LogUtils.d(TAG, String.format("get gate way device list event : %s",getDeviceListB2BEvent.toString()));
        if (mOnGetDeviceListCallBack != null) {
            if (getDeviceListB2BEvent.isSuccess()) {
                mOnGetDeviceListCallBack.onComplete(getDeviceListB2BEvent.getDeviceList());
            } else {
                mOnGetDeviceListCallBack.onError(new Error(getDeviceListB2BEvent.getErrorCode(), getDeviceListB2BEvent.getErrorMessage()));
            }
            mOnGetDeviceListCallBack = null;
        }
    }

    /**
     * Forwards the device-state query and wraps the caller's callback. On an error whose code
     * isSessionInvalidError accepts, a session refresh is started before the error is passed on.
     */
    public void queryDeviceStateByDeviceID(String deviceId, final DeviceSLKAdapter.OnGetDeviceStateCallBack onGetDeviceStateCallBack) {
        LogUtils.i(TAG, String.format("start query device state by id =%s  | callback = %s",deviceId,onGetDeviceStateCallBack));
        mDeviceSLKAdapter.queryDeviceStateByDeviceID(deviceId, new DeviceSLKAdapter.OnGetDeviceStateCallBack() {
            @Override
            public void onComplete(Map map) {
                if (onGetDeviceStateCallBack != null) {
                    onGetDeviceStateCallBack.onComplete(map);
                }
            }

            @Override
            public void onError(Error e) {
                // The refresh runs first; the caller still receives the original error and has to
                // retry on its own.
                if (isSessionInvalidError(e.getCode())) {
                    updateSession();
                }
                if (onGetDeviceStateCallBack != null) {
                    onGetDeviceStateCallBack.onError(e);
                }
            }
        });
    }

    /**
     * Removal also goes by hashCode, so it removes whichever listener holds that key.
     */
    public void removeOnLoginListener(OnLoginListener onLoginListener) {
        LogUtils.i(TAG, String.format("remove listener: %s", onLoginListener));
        if (onLoginListener != null && mOnLoginListenerArray.get(onLoginListener.hashCode()) != null) {
            mOnLoginListenerArray.remove(onLoginListener.hashCode());
        }
    }

    public void removeOnLogoutListener(OnLogoutListener onLogOutListener) {
        LogUtils.i(TAG, String.format("remove listener: %s", onLogOutListener));
        if (onLogOutListener != null && mOnLogOutListenerArray.get(onLogOutListener.hashCode()) != null) {
            mOnLogOutListenerArray.remove(onLogOutListener.hashCode());
        }
    }

    /**
     * Two-step QR login on the ThreadCache pool rather than AsyncTask's shared serial executor, so
     * its run does not hold up the tasks started with execute(). The QR text is sent through
     * onQRCodeGet while the task continues with confirmLoginReturn, and onComplete receives the
     * sync id from the confirmation response.
     */
    public void requestQRCode(final OnQRCodeGetCallBack onQRCodeGetCallBack) {
        new AsyncTask<Void, String, Error>() {
            public String mSyncId;

            public Error doInBackground(Void... voids) {
                try {
                    // First step: obtain a sync id for this MAC and other id.
                    GatewaySLKAdapter.PostResult getSyncIdResult = mGatewaySLKAdapter.getSyncId(mMAC, mOtherId);
                    if (getSyncIdResult.isSuccess()) {
                        JsonResolverB2B<AppUserIdGet> syncIdResolver = new JsonResolverB2B<>(AppUserIdGet.class);
                        if (syncIdResolver.isSuccess()) {
                            AppUserIdGet appUserIdGet = syncIdResolver.resolverHttpRespData(getSyncIdResult.getRawData());
                            // The QR text is QRCODE_HEAD, a colon and the server's sync id.
                            String str = QRCODE_HEAD + ":" + appUserIdGet.getSyncid();
                            LogUtils.d(TAG, String.format("request qrcode success :%s", str));
                            // publishProgress hands the QR text to onProgressUpdate on the main
                            // thread, so the app can show the code while the worker goes on.
                            publishProgress(str);
                            // Second step: send the sync id to confirmLoginReturn; the task ends
                            // only when this call returns.
                            GatewaySLKAdapter.PostResult postResult = mGatewaySLKAdapter.confirmLoginReturn(appUserIdGet.getSyncid());
                            if (postResult.isSuccess()) {
                                JsonResolverB2B<AppUserConfirmReturn> confirmReturnB2B = new JsonResolverB2B<>(AppUserConfirmReturn.class);
                                if (confirmReturnB2B.isSuccess()) {
                                    AppUserConfirmReturn appUserConfirmReturn = confirmReturnB2B.resolverHttpRespData(postResult.getRawData());
                                    // Kept in a task field because onPostExecute receives only the
                                    // Error; it is null on every failure path.
                                    this.mSyncId = appUserConfirmReturn.getSyncid();
                                    return null;
                                }
                                return ErrorCode.createError(confirmReturnB2B.getErrorCode());
                            }
                            return postResult.getError();
                        }
                        return ErrorCode.createError(syncIdResolver.getErrorCode());
                    }
                    return getSyncIdResult.getError();
                } catch (Exception ex) {
                    LogUtils.e(TAG, ex.getMessage());
                    return new Error(-1, ex.getMessage());
                }
            }

            public void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (onQRCodeGetCallBack != null) {
                    if (error == null) {
                        onQRCodeGetCallBack.onComplete(this.mSyncId);
                    } else {
                        onQRCodeGetCallBack.onError(error);
                    }
                }
            }

            public void onProgressUpdate(String... strArr) {
                super.onProgressUpdate(strArr);
                if (onQRCodeGetCallBack != null) {
                    onQRCodeGetCallBack.onQRCodeGet(strArr[0]);
                }
            }
        }.executeOnExecutor(ThreadCache.getCacheThreadPool());
    }

    /**
     * Stores the callback before sending the request; the SetGatewayEnabledCallBackEvent handler
     * answers and clears it. A second call before that event replaces the first callback.
     */
    public void setDefenceEnabled(String gatewayId, boolean isEnable,OnSetGatewayEnabledCallBack onSetGatewayEnabledCallBack) {
        mOnSetGatewayEnabledCallBack = onSetGatewayEnabledCallBack;
        mGatewaySLKAdapter.setDefenceEnabled(gatewayId, isEnable);
    }

    /**
     * Same wrapping as queryDeviceStateByDeviceID: a session-invalid error starts a refresh before
     * the error is forwarded.
     */
    public void updateDeviceStateByDeviceID(String deviceId, Map updateDeviceState, final DeviceSLKAdapter.OnGetDeviceStateCallBack onGetDeviceStateCallBack) {
        LogUtils.i(TAG, String.format("start update device state by id =%s  | callback = %s",deviceId,onGetDeviceStateCallBack));
        mDeviceSLKAdapter.updateDeviceStateByDeviceID(deviceId, updateDeviceState, new DeviceSLKAdapter.OnGetDeviceStateCallBack() {
            @Override
            public void onComplete(Map map) {
                if (onGetDeviceStateCallBack != null) {
                    onGetDeviceStateCallBack.onComplete(map);
                }
            }

            @Override
            public void onError(Error e) {
                if (isSessionInvalidError(e.getCode())) {
                    updateSession();
                }
                if (onGetDeviceStateCallBack != null) {
                    onGetDeviceStateCallBack.onError(e);
                }
            }
        });
    }

    /**
     * Resends the saved credentials so the adapter can renew the session; the answer arrives as an
     * UpdateSessionCallBackEvent.
     */
    public boolean updateSession() {
        LogUtils.d(TAG, "update session");
        String savedSyncId = getSavedSyncId();
        String savedSessionId = getSavedSessionId();
        String savedAccessToken = getSavedAccessToken();
        String savedUserId = getSavedUserId();
        // If any one of the four saved values is empty, for example after cleanInfo, nothing is
        // sent and false is returned.
        if (TextUtils.isEmpty(savedSyncId) || TextUtils.isEmpty(savedSessionId) || TextUtils.isEmpty(savedAccessToken) || TextUtils.isEmpty(savedUserId)) {
            LogUtils.e(TAG, "update session failed : syncId,userId , sessionId or accessToken is null");
            return false;
        }
        mGatewaySLKAdapter.updateSession(savedSyncId, savedSessionId, savedUserId, savedAccessToken);
        return true;
    }

    /**
     * Endpoint-list variant of sub-device control. doInBackground returns null after the adapter
     * call and only prints an exception, and onPostExecute consults the callback only when an
     * Error is present.
     */
    private void executeSubDeviceControl(final String gatewayId, final String deviceId, final String modelId, final List<GWSubDeviceBean.EndList> endList, final OnCallBack callback) {
        new AsyncTask<Void, Void, Error>() {
            @Override
            public void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (callback != null) {
                    if (error != null) {
                        callback.onError(error);
                    }
                }
            }

            @Override
            public Error doInBackground(Void... voids) {
                try {
                    mGatewaySLKAdapter.executeSubDeviceControl(gatewayId, deviceId, endList);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Normal path: LOGGED_OUT, then LOGGING in login, then LOGGED_IN once the login event's family
     * load succeeds. Only NotifyLogoutEvent sets LOGGED_OUT again.
     */
    public enum LoginStatus {
        LOGGED_OUT,
        LOGGING,
        LOGGED_IN
    }

    public interface OnCallBack {
        void onComplete();

        void onError(Error error);
    }

    public interface OnExecuteSceneCallBack {
        void onComplete();

        void onError(Error error);
    }

    public interface OnGetDomainDeviceListCallBack {
        void onComplete(List<GWDomainBean.GWDomainDevice> list);

        void onError(Error error);
    }

    public interface OnGetDomainListCallBack {
        void onComplete(List<GWDomainBean> list);

        void onError(Error error);
    }

    public interface OnGetSubDeviceListCallBack {
        void onComplete(List<GWSubDeviceBean> list);

        void onError(Error error);
    }

    public interface OnGetSubDeviceCallBack {
        void onComplete(GWSubDeviceBean bean);

        void onError(Error error);
    }

    public interface OnGetFamilyListCallBack {
        void onComplete(List<GWFamilyBean> list);

        void onError(Error error);
    }

    public interface OnGetDeviceListCallBack {
        void onComplete(List<SLKDeviceBean> list);

        void onError(Error error);
    }

    public interface OnGetSceneListCallBack {
        void onComplete(List<GWSceneBean> list);

        void onError(Error error);
    }

    public interface OnLoginCallBack {
        void onComplete();

        void onError(Error error);
    }

    /**
     * onLogging runs at login start and again each time a session or session-refresh event
     * succeeds, so it can repeat on every timer refresh.
     */
    public interface OnLoginListener {
        void onError(Error e);

        void onLogging();

        void onLogin();
    }

    /**
     * isKickedOut is true when the logout event reports a kick-out; in that case the saved
     * credentials are blanked before listeners are told.
     */
    public interface OnLogoutListener {
        void onLogout(boolean isKickedOut);
    }

    /**
     * onQRCodeGet runs first with the QR text, and then either onComplete with the confirmed sync
     * id or onError.
     */
    public interface OnQRCodeGetCallBack {
        void onComplete(String syncId);

        void onError(Error error);

        void onQRCodeGet(String qrcode);

    }

    public interface OnSetGatewayEnabledCallBack {
        void onComplete();

        void onError(Error error);
    }

    public interface onCallBackEx {
        void onComplete(Object obj);

        void onError(Error error);
    }

    /**
     * Blocking overload: returns whatever the device adapter's synchronous query returns, with no
     * session handling.
     */
    public Map queryDeviceStateByDeviceID(String deviceId) {
        LogUtils.i(TAG, String.format("start query device state by id =%s",deviceId));
        return mDeviceSLKAdapter.queryDeviceStateByDeviceID(deviceId);
    }

    /**
     * Final step of a login or session refresh. On success the credentials are saved and the
     * family list is loaded; only a non-empty list moves the status to LOGGED_IN. Any failure
     * notifies listeners, answers and clears the login callback, and calls logout(true).
     */
    public void onEvent(GatewaySLKAdapter.LoginCallBackEvent loginCallBackEvent) {
        LogUtils.d(TAG, String.format("get login event : %s",loginCallBackEvent.toString()));
        if (loginCallBackEvent.isSuccess()) {
            // All four values are saved before the family load, so updateSession can use them as
            // soon as this handler returns.
            saveSyncId(loginCallBackEvent.getSyncId());
            saveSessionId(loginCallBackEvent.getSessionId());
            saveAccessToken(loginCallBackEvent.getAccessToken());
            saveUserId(loginCallBackEvent.getUserId());
            // The outcome is decided in this callback, which runs in the family task's
            // onPostExecute on the main thread.
            getFamilyListFromServer(new OnGetFamilyListCallBack() {
                @Override
                public void onComplete(List<GWFamilyBean> list) {
                    // An account with no families counts as a failed login: listeners and the
                    // callback receive ErrorCode.createError(2) and the saved credentials are
                    // blanked.
                    if (list.isEmpty()) {
                        notifyLoginFailed(ErrorCode.createError(2));
                        if (mOnLoginCallBack != null) {
                            mOnLoginCallBack.onError(ErrorCode.createError(2));
                            mOnLoginCallBack = null;
                        }

                        logout(true);
                        return;
                    }

                    for (GWFamilyBean bean : list) {
                        LogUtils.i(TAG, bean.toString());
                    }

                    // The status is set before listeners are told, so isLogin() is already true
                    // inside onLogin.
                    setLoginStatus(LoginStatus.LOGGED_IN);
                    notifyLoginSuccess();
                    if (mOnLoginCallBack != null) {
                        mOnLoginCallBack.onComplete();
                        mOnLoginCallBack = null;
                    }
                    // Called on every successful login event, including the timer's own refreshes;
                    // the isStartUpdating guard keeps a single timer chain.
                    startUpdateSession();
                }

                @Override
                public void onError(Error error) {
                    notifyLoginFailed(error);
                    if (mOnLoginCallBack != null) {
                        mOnLoginCallBack.onError(error);
                        mOnLoginCallBack = null;
                    }
                    // logout(true) blanks the credentials, so the next timer tick or autoLogin
                    // finds them empty and does not retry.
                    logout(true);
                }
            });
        } else {
            // Listeners and the callback each receive a new Error built from the event's code and
            // message.
            notifyLoginFailed(new Error(loginCallBackEvent.getErrorCode(), loginCallBackEvent.getErrorMessage()));
            if (mOnLoginCallBack != null) {
                mOnLoginCallBack.onError(new Error(loginCallBackEvent.getErrorCode(), loginCallBackEvent.getErrorMessage()));
                mOnLoginCallBack = null;
            }
            logout(true);
        }
    }

    /**
     * The status becomes LOGGED_OUT before listeners run; the saved credentials are blanked only
     * on a kick-out.
     */
    public void onEvent(GatewaySLKAdapter.NotifyLogoutEvent notifyLogoutEvent) {
        LogUtils.d(TAG, String.format("get notify logout event : %s",notifyLogoutEvent.toString()));
        setLoginStatus(LoginStatus.LOGGED_OUT);
        if (notifyLogoutEvent.isKickedOut()) {
            cleanInfo();
        }
        notifyLogout(notifyLogoutEvent.isKickedOut());
    }

    /**
     * Reports the scene result through mOnExecuteSceneCallBack and clears it after either outcome.
     * A session-invalid error also starts a refresh.
     */
    public void onEvent(GatewaySLKAdapter.ExecuteSceneCallBackEvent executeSceneCallBackEvent) {
        LogUtils.d(TAG, String.format("get execute scene event : %s",executeSceneCallBackEvent.toString()));
        if (executeSceneCallBackEvent.isSuccess()) {
            if (mOnExecuteSceneCallBack != null) {
                mOnExecuteSceneCallBack.onComplete();
            }
        } else {
            if (isSessionInvalidError(executeSceneCallBackEvent.getErrorCode())) {
                updateSession();
            }
            if (mOnExecuteSceneCallBack != null) {
                mOnExecuteSceneCallBack.onError(ErrorCode.createError(executeSceneCallBackEvent.getErrorCode()));
            }
        }
        // Cleared even when no callback was set, so each event answers at most one request.
        mOnExecuteSceneCallBack = null;
    }

    /**
     * Second step of login: on success the session, sync id, token and user id from this event are
     * passed to loginWithSession, whose answer is the LoginCallBackEvent. On failure logout(true)
     * blanks the credentials.
     */
    public void onEvent(GatewaySLKAdapter.GetSessionCallBackEvent getSessionCallBackEvent) {
        LogUtils.d(TAG, String.format("get session event : %s",getSessionCallBackEvent.toString()));
        if (getSessionCallBackEvent.isSuccess()) {
            notifyLogging();
            mGatewaySLKAdapter.loginWithSession(getSessionCallBackEvent.getSyncId(), getSessionCallBackEvent.getSessionId(), getSessionCallBackEvent.getAccessToken(), getSessionCallBackEvent.getUserId());
        } else {
            logout(true);
        }
    }

    /**
     * Timer and error-driven refreshes end here and follow the same loginWithSession path as a
     * fresh login, so each successful refresh reloads the family list in the login event.
     */
    public void onEvent(GatewaySLKAdapter.UpdateSessionCallBackEvent updateSessionCallBackEvent) {
        LogUtils.d(TAG, String.format("get update session event : %s  | savedSession = %s", updateSessionCallBackEvent.toString(), getSavedSessionId()));
        if (updateSessionCallBackEvent.isSuccess()) {
            notifyLogging();
            mGatewaySLKAdapter.loginWithSession(updateSessionCallBackEvent.getSyncId(), updateSessionCallBackEvent.getSessionId(), updateSessionCallBackEvent.getAccessToken(), updateSessionCallBackEvent.getUserId());
        } else {
            logout(true);
        }
    }

    /**
     * Answers the pending defence callback from the adapter event and clears it after either
     * outcome; a session-invalid error also starts a refresh.
     */
    public void onEvent(GatewaySLKAdapter.SetGatewayEnabledCallBackEvent setGatewayEnabledCallBackEvent) {
        LogUtils.d(TAG, String.format("get set gateway enabled event : %s",setGatewayEnabledCallBackEvent.toString()));
        if (setGatewayEnabledCallBackEvent.isSuccess()) {
            if (mOnSetGatewayEnabledCallBack != null) {
                mOnSetGatewayEnabledCallBack.onComplete();
            }
        } else {
            if (isSessionInvalidError(setGatewayEnabledCallBackEvent.getErrorCode())) {
                updateSession();
            }
            if (mOnSetGatewayEnabledCallBack != null) {
                mOnSetGatewayEnabledCallBack.onError(ErrorCode.createError(setGatewayEnabledCallBackEvent.getErrorCode()));
            }
        }
        mOnSetGatewayEnabledCallBack = null;
    }

    // server error codes that mean the session has to be refreshed
    private boolean isSessionInvalidError(int errorCode){
        return errorCode == 3106 || errorCode == 3126;
    }

    public void login() {
    }
}
