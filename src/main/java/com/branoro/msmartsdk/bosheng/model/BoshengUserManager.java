/*
 * Singleton that finds a background-audio host on the local network and forwards JSON commands to
 * it. requestBackAudio checks the argument JSON, queryBackAudioHost returns a cached
 * SearchHostBean or sends a UDP broadcast search, and HostSearchMapper then sends the whole
 * original JSON over TCP to the host it found. Static maps hold the found hosts per device id, the
 * device ids with a search in progress, and the UDP callbacks keyed by a use key. A single
 * udpClient field holds the current client, whose udpListener passes each UDP result to every
 * registered callback. After a search succeeds, startUdpMonitor replaces the search client with a
 * listening client on the same port.
 */
package com.branoro.msmartsdk.bosheng.model;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.util.JsonUtils;
import com.branoro.msmartsdk.bosheng.bean.SearchHostBean;
import com.branoro.msmartsdk.bosheng.callback.BoShengUdpCallback;
import com.branoro.msmartsdk.bosheng.callback.BoshengRequestCallback;
import com.branoro.msmartsdk.bosheng.utils.BoshengErrorCode;
import com.branoro.msmartsdk.bosheng.utils.BoshengJsonParamsUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BoshengUserManager {

    /**
     * Found hosts keyed by deviceId; stays null until putSearchHostMap stores the first host, so
     * every reader checks for null first.
     */
    public static volatile HashMap<String, SearchHostBean> searchHostMap = null;
    /**
     * Device ids with a UDP search in flight: an id is added before the broadcast and removed in
     * both the success and failure callbacks, and while it is present a second search for that id
     * fails with TYPE_INSEARCH_ERROR.
     */
    public static volatile HashMap<String, Boolean> searchFlags = new HashMap<String, Boolean>();
    /**
     * UDP callbacks keyed by use key; a ConcurrentHashMap iterator does not throw when callbacks
     * add or remove entries during notifyUdpCallbacks, which the search failure path does.
     */
    public static volatile Map<String, BoShengUdpCallback> udpCallback = new ConcurrentHashMap<>();

    public static BoshengUserManager instance;

    /**
     * The most recently created UDP client; the cleanup methods stop it and set it to null, which
     * queryBackAudioHost reads as "no monitor running".
     */
    public BoShengUdpClient udpClient = null;

    public static final String LOG_TAG = "BoshengUserManager";

    /**
     * Address of the last host found by a search, with every "/" removed.
     */
    public String boxHostName;

    /**
     * Passed to every UDP client created here; it does not check which key a message belongs to,
     * so every registered callback receives every result.
     */
    public BoShengUdpCallback udpListener = new BoShengUdpCallback() {

        @Override
        public void onFailure(int code,String data) {
            LogUtils.d(LOG_TAG, "mUdpListener onFailure() data = " + data);
            notifyUdpCallbacks(false,code,data);
        }

        @Override
        public void onSuccess(int code,String data) {
            LogUtils.d(LOG_TAG, "mUdpListener onSuccess() data = " + data);
            notifyUdpCallbacks(true,code,data);
        }
    };

    /**
     * 遍历所有注册的udp监听，派发成功或失败的消息
     *
     * @param isSuccess
     * @param errorCode
     * @param msg
     */
    private void notifyUdpCallbacks(boolean isSuccess,int errorCode,String msg) {
        // A callback may remove its own entry while this loop runs (the search onFailure calls
        // cleanUdpListenerByUdpUseKey); the concurrent map keeps the loop going.
        for(Map.Entry<String, BoShengUdpCallback> entry: udpCallback.entrySet()){
            BoShengUdpCallback value = entry.getValue();
            if (value!=null){
                if (isSuccess){
                    value.onSuccess(errorCode,msg);
                }else {
                    value.onFailure(errorCode,msg);
                }
            }
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static BoshengUserManager getInstance() {
        if (instance == null) {
            synchronized (BoshengUserManager.class) {
                if (instance == null) {
                    instance = new BoshengUserManager();
                }
            }
        }
        return instance;
    }

    /**
     * 向主机发送tcp命令
     *
     * @param params
     * @param host
     * @param port
     * @param dataLength
     * @param callback
     */
    public void sendTcpData(String params, String host, int port, int dataLength, BoshengRequestCallback callback) {
        // The params string is turned into bytes with no header added, and each call opens its own
        // BoShengTcpClient; curTime is only logged.
        byte[] bytes = BoshengJsonParamsUtils.getBosBytesNoAddHeader(params);
        String curTime = String.valueOf(System.currentTimeMillis());
        LogUtils.d(LOG_TAG, "sendTcpData() curTime = " + curTime);
        new BoShengTcpClient().send(dataLength, host, port, bytes, callback);
    }

    /**
     * 未注册该key时新建udp客户端并发送数据，已注册时只更新回调
     *
     * @param key
     * @param data
     * @param host
     * @param deviceHost
     * @param port
     * @param mDataLength
     * @param callback
     */
    public void sendUdpData(String key, byte[] data, String host, String deviceHost, int port, int mDataLength, BoShengUdpCallback callback) {
        LogUtils.d(LOG_TAG, "sendUdpData() host = " + host + ", port = " + port + ", deviceId = " + deviceHost);
        // For a new key a fresh client is created and the callback is registered before send, so a
        // reply that arrives during the send already finds it; the last argument is 60 * 1000 =
        // 60000.
        if(!udpCallback.containsKey(key)) {
            udpClient = new BoShengUdpClient(port, mDataLength, udpListener);
            udpCallback.put(key, callback);
            udpClient.send(data, host, deviceHost, port, 60 * 1000);
        }else{
            // For a known key only the callback is replaced and no packet is sent, so the new
            // caller receives the results of the earlier send.
            udpCallback.put(key, callback);
        }
    }

    /**
     * Registers only when the key is absent, so an existing callback is kept, unlike sendUdpData,
     * which overwrites it; port and dataLength are not read.
     */
    public void addUdpCallback(String useKey, int port, int dataLength, BoShengUdpCallback callback) {
        if(!udpCallback.containsKey(useKey)){
            udpCallback.put(useKey, callback);
        }
    }

    /**
     * Removes this key's callback and also stops and drops the shared client, even when other keys
     * are still registered.
     */
    public void cleanUdpListenerByUdpUseKey(String useKey){
        if(udpCallback.containsKey(useKey)){
            udpCallback.remove(useKey);
        }
        if (udpClient != null) {
            udpClient.stopUdpBroadCast(null);
            udpClient = null;
        }
    }

    /**
     * Removes the useKey callback and stops any current client, then starts a listening client on
     * the port with data length 1; once this returns, useKey itself is no longer registered.
     */
    public void startUdpMonitor(String useKey, int port) {
        if(udpCallback.containsKey(useKey)){
            udpCallback.remove(useKey);
        }
        if (udpClient != null) {
            udpClient.stopUdpBroadCast(null);
            udpClient = null;
        }
        udpClient = new BoShengUdpClient(port, 1, udpListener);
        udpClient.startUdpBroadCast(port,  60 * 1000);
    }

    //查询背景音乐主机，未缓存时通过udp广播搜索
    public Observable<SearchHostBean> queryBackAudioHost(final String recvId, final String sendId, final String version, final String deviceId,final int udpSendPort) {
        LogUtils.d(LOG_TAG, "queryBackAudioHost() recvId = " + recvId + ",sendId = " + sendId + ",version = " + version + ",deviceId = " + deviceId);
        return Observable.create(new ObservableOnSubscribe<SearchHostBean>() {
            @Override
            public void subscribe(final ObservableEmitter<SearchHostBean> e) throws Exception {
                SearchHostBean searchHostBean = BoshengUserManager.getInstance().getSearchHostByDeviceId(deviceId);
                LogUtils.d(BoshengUserManager.LOG_TAG, "queryBackAudioHost() searchHostBean = " + searchHostBean);
                if (searchHostBean != null) {
                    LogUtils.d(BoshengUserManager.LOG_TAG, "queryBackAudioHost() searchHost = " + searchHostBean.getHost());
                    // The host is cached but no UDP client is running, so listening restarts on
                    // the same port under the search key.
                    if(udpClient==null) {
                        // Key format: deviceId "abc" with port 8000 gives "SearchHost-abc-8000";
                        // the search path builds the same key, so both share one entry.
                        String useKey = new StringBuffer().append("SearchHost").append("-").append(deviceId).append("-").append(udpSendPort).toString();
                        startUdpMonitor(useKey,udpSendPort);
                    }
                    e.onNext(searchHostBean);
                    e.onComplete();
                } else {//是否search中
                    // Another subscription is already searching for this device, so this one fails
                    // at once with an error JSON carried as the Throwable message.
                    if(BoshengUserManager.getPendingSearchFlags().containsKey(deviceId)){
                        JSONObject errorObject = new JSONObject();
                        try {
                            errorObject.put("errorCode", BoshengErrorCode.TYPE_INSEARCH_ERROR.getErrorCode());
                            errorObject.put("errorMsg", BoshengErrorCode.TYPE_INSEARCH_ERROR.getErrorMsg());
                            errorObject.put("data", "{}");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        e.onError(new Throwable(errorObject.toString()));
                    }else {
                        // Set before the broadcast so that a subscription arriving while the
                        // search runs takes the in-search branch above.
                        BoshengUserManager.getPendingSearchFlags().put(deviceId,true);
                        final byte[] bytes = BoshengJsonParamsUtils.getSearchHostParams("FFFFFFFFFFFFFFFFFFFF", sendId, version);
                        String useKey = new StringBuffer().append("SearchHost").append("-").append(deviceId).append("-").append(udpSendPort).toString();
                        sendUdpData(useKey,bytes, "255.255.255.255", deviceId, udpSendPort, 1, new BoShengUdpCallback() {
                            @Override
                            public void onFailure(int code, String data) {
                                LogUtils.d(LOG_TAG, "queryBackAudioHost() onFailure = " + data);
                                JSONObject errorObject = new JSONObject();
                                try {
                                    // Clearing the flag, the listener and the client lets a later
                                    // subscription start a new search.
                                    BoshengUserManager.getPendingSearchFlags().remove(deviceId);
                                    cleanUdpListenerByUdpUseKey(useKey);
                                    errorObject.put("errorCode", BoshengErrorCode.TYPE_CONNECT_FAILED_ERROR.getErrorCode());
                                    errorObject.put("errorMsg", data);
                                    errorObject.put("data", "{}");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                e.onError(new Throwable(errorObject.toString()));
                            }

                            @Override
                            public void onSuccess(int code, String rs) {
                                try {
                                    BoshengUserManager.getPendingSearchFlags().remove(deviceId);
                                    // Switching to the monitor also removes useKey, so this
                                    // callback gets no later UDP messages.
                                    startUdpMonitor(useKey,udpSendPort);
                                    LogUtils.d(LOG_TAG, "queryBackAudioHost() searchHostName " + rs);
                                    String sp = rs.substring(rs.indexOf("{"), rs.length());
                                    if (!sp.isEmpty()) {
                                        String[] rs_Str = sp.split(" \\|hostname\\| ");
                                        if (rs_Str.length > 1) {
                                            String ip = rs_Str[1].replace("/", "");
                                            String js = rs_Str[0];
                                            BoshengUserManager.getInstance().setBoxHostName(ip);
                                            SearchHostBean sbean = JsonUtils.fromJson(js, SearchHostBean.class);
                                            sbean.setHost(ip);
                                            BoshengUserManager.getInstance().putSearchHostMap(deviceId, sbean);
                                            LogUtils.d(LOG_TAG + " getSendId " + sbean.getSendId() + " getRecvId " + sbean.getRecvId() + " host " + ip);
                                            e.onNext(sbean);
                                            e.onComplete();
                                        }
                                    }
                                } catch (Exception e1) {
                                    // Any exception during parsing goes to onFailure, which clears
                                    // the flag and the listener and errors the stream with the
                                    // exception message.
                                    onFailure(code,e1.getMessage());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    //get/set
    public void setSearchHostMap(HashMap<String, SearchHostBean> searchHostMap) {
        this.searchHostMap = searchHostMap;
    }

    public SearchHostBean getSearchHostByDeviceId(String deviceId) {
        if (searchHostMap != null)
            return searchHostMap.get(deviceId);
        else {
            return null;
        }
    }

    /**
     * Hands out the shared map itself as a raw type; callers read it and change it directly.
     */
    public static HashMap getPendingSearchFlags(){
        return searchFlags;
    }

    /**
     * The deviceId argument is looked up as a use key in udpCallback; the port does not affect the
     * result.
     */
    public boolean isRegisterUdpCallback(String deviceId, int port){
        if(udpCallback.containsKey(deviceId)){
            return true;
        }
        return false;
    }

    public void removeSearchHostMapByDeviceId(String deviceId) {
        if (searchHostMap != null)
            searchHostMap.remove(deviceId);
    }

    public String getBoxHostName() {
        return boxHostName;
    }

    public void setBoxHostName(String boxHostName) {
        this.boxHostName = boxHostName;
    }

    /**
     * The map is created on the first put; setSearchHostMap then assigns that same map back to the
     * static field.
     */
    public void putSearchHostMap(String deviceId, SearchHostBean sbeam) {
        if (searchHostMap == null)
            searchHostMap = new HashMap<>();
        searchHostMap.put(deviceId, sbeam);
        setSearchHostMap(searchHostMap);
    }

    public Observable<String> requestBackAudio(final String argJson) {
        LogUtils.d(LOG_TAG, "requestBackAudio() params " + argJson);
        JSONObject argO = null;
        try {
            argO = new JSONObject(argJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unparseable JSON gives the TYPE_FIELD_MISS error as a normal onNext value followed by
        // onComplete, not as onError.
        if(argO == null){
            return Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    JSONObject errorObject = new JSONObject();
                    try {
                        errorObject.put("errorCode", BoshengErrorCode.TYPE_FIELD_MISS.getErrorCode());
                        errorObject.put("errorMsg", BoshengErrorCode.TYPE_FIELD_MISS.getErrorMsg());
                        errorObject.put("data", "{}");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.onNext(errorObject.toString());
                    e.onComplete();
                }
            });
        }
        // optString returns "" and optInt returns 0 for missing keys, so a missing port fails the
        // <= 0 check below.
        String recvId = argO.optString("recvId");
        String sendId = argO.optString("sendId");
        String version = argO.optString("version");
        String deviceId = argO.optString("deviceId");
        int udpSendPort = argO.optInt("udpSendPort");
        int udpRevPort = argO.optInt("udpRevPort");
        int tcpPort = argO.optInt("tcpPort");
        LogUtils.d(LOG_TAG, "requestBackAudio() recvId = " + recvId + ",sendId = " + sendId + ",version = " + version + ",deviceId = " + deviceId
                + ",udpSendPort = " + udpSendPort + ",udpRevPort = " + udpRevPort + ",tcpPort = " + tcpPort);
        if(TextUtils.isEmpty(sendId) || TextUtils.isEmpty(version) || TextUtils.isEmpty(deviceId) || udpSendPort <= 0 || udpRevPort <= 0 || tcpPort <= 0  ){
            return Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    JSONObject errorObject = new JSONObject();
                    try {
                        errorObject.put("errorCode", BoshengErrorCode.TYPE_FIELD_MISS.getErrorCode());
                        errorObject.put("errorMsg", BoshengErrorCode.TYPE_FIELD_MISS.getErrorMsg());
                        errorObject.put("data", "{}");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.onNext(errorObject.toString());
                    e.onComplete();
                }
            });
        }else {
            // recvId is optional; an empty value is replaced with the fixed broadcast receiver id.
            if(TextUtils.isEmpty(recvId)){
                recvId = "FFFFFFFFFFFFFFFFFFFF";
            }
            // For the host that is found, flatMap sends the full original argJson over TCP to that
            // host on tcpPort.
            return queryBackAudioHost(recvId, sendId, version, deviceId,udpSendPort)
                    .flatMap(new HostSearchMapper(this,argJson,tcpPort));
        }
    }

    public void unRegisterUdpCallback(String useKey){
        // A null or empty key clears every callback and stops the client.
        if(TextUtils.isEmpty(useKey))
        {
            if(udpCallback.size()>0){
                udpCallback.clear();
            }
            if (udpClient != null) {
                udpClient.stopUdpBroadCast(null);
                udpClient = null;
            }
            return ;
        }
        // An unknown key returns without touching the client; otherwise the client is stopped only
        // after the last callback is removed.
        if(udpCallback.containsKey(useKey)){
            udpCallback.remove(useKey);
        }else{
            return ;
        }
        if(udpCallback.size()<=0){
            if (udpClient != null) {
                udpClient.stopUdpBroadCast(null);
                udpClient = null;
            }
        }
    }

}
