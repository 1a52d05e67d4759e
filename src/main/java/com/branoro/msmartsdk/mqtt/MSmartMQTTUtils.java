/*
 * Provides static helpers around gateway MQTT traffic. They AES-encode and decode message args
 * with a key kept in shared preferences, derive such a key from raw text through MD5, pull the
 * messageId out of a received message, and wrap results as JSON strings for the H5 side. encodeAES
 * and decodeAES both read the key through getEncryptKey on every call, so a newly stored key takes
 * effect on the next call.
 */
package com.branoro.msmartsdk.mqtt;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.model.PreferencesManager;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MSmartMQTTUtils {

    public final static String MIN_MUL_SECOND_GW_FIR_VER = "000000000500";

    public static final String ENCRYPT_HEADER = "RHcbEfk";

    /**
     * Returns {"status":1} for true and {"status":0} for false.
     */
    public static String buildBackCheckWifiInfoToH5(boolean status){
        JSONObject data = new JSONObject();
        try {
            data.put("status", status ? 1 : 0);
        }catch (Exception e){

        }
        return data.toString();
    }

    /**
     * An errorCode of 0 gives msg "ok" and any other value gives "fail". A null data is dropped by
     * put, so the result then has no data key.
     */
    public static String buildBackToH5Date(JSONObject data, int errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", errorCode == 0 ? "ok" : "fail");
            json.put("data", data);
            json.put("errorCode", errorCode);
        }catch (Exception e){

        }
        return json.toString();
    }

    public static String decodeAES(byte[] payload){
        return decodeAES(payload,true);
    }

    public static String encodeAES(String argData) {
        // The key is reread from preferences on every call rather than cached.
        String encryptKey = getEncryptKey();
        String result = EncodeAndDecodeUtils.getInstance().encodeAES(argData,encryptKey);
        return result;
    }

    public static String encryptKey(String data) {
        Timber.tag("gwAction").d("rawKey received");
        // Keeps the first 16 characters of the MD5 string from EncodeAndDecodeUtils and
        // upper-cases them.
        String encryptKey = EncodeAndDecodeUtils.getInstance().encodeMD5(data);
        encryptKey = encryptKey.substring(0,16);
        return encryptKey.toUpperCase();
    }

    /**
     * Returns the payload's messageId, "" when the JSON has no such field, and null when the
     * payload is not JSON. The bytes are decoded with the platform default charset.
     */
    public static synchronized String getMessageID(MqttMessage mqttMessage){
        String messageId = null;
        try {
            String messageStr = new String(mqttMessage.getPayload());
            JSONObject jsonObject = new JSONObject(messageStr);
            messageId = jsonObject.optString("messageId");
        }catch (Exception e){

        }
        return messageId;
    }

    public static String getEncryptKey() {
        // Falls back to the default passed to getParam when nothing is stored under
        // GATEWAY2_ENCRYPT_KEY.
        String encryptKey = (String) PreferencesManager.getInstance(SDKContext.getInstance().getContext()).getParam("GATEWAY2_ENCRYPT_KEY","");
        return encryptKey;
    }

    /**
     * When isNeedDecode is false, the raw text is returned unchanged. A payload that contains the
     * text "arg" anywhere, even inside another key or value, is treated as a JSON envelope: only
     * its arg field is decrypted and put back as a nested object. Any other payload is decrypted
     * whole. Returns null if the envelope is not valid JSON or the decrypted arg is not a JSON
     * object.
     */
    public static String decodeAES(byte[] payload,boolean isNeedDecode){
        String _payload = new String(payload);
        if(!isNeedDecode){
            return _payload;
        }
        Timber.tag("gwAction").d("decodeAES entered");
        String result = null;
        if(_payload.contains("arg")) {
            try {
                JSONObject body = new JSONObject(_payload);
                JSONObject data = new JSONObject(_payload);
                String args = data.getString("arg");
                String decoceKey = getEncryptKey();
                Timber.tag("gwAction").d("decodeAES started");
                String decodeContent = EncodeAndDecodeUtils.getInstance().decodeAES(args, decoceKey);
                Timber.tag("gwAction").d("decodeAES ended, decodeContent="+decodeContent);
                // When decryption yields nothing, an EventCenter with code 2142 is posted on the
                // default EventBus. The arg is then replaced by {"resultCode":1000}, so callers
                // still receive a parseable envelope.
                if(TextUtils.isEmpty(decodeContent)){
                    Timber.tag("gwAction").d("mqtt 通讯解密失败");
                    EventBus.getDefault().post(new EventCenter(2142));
                    JSONObject json = new JSONObject();
                    json.put("resultCode",1000);
                    body.put("arg",json);
                    result = body.toString();
                }else {
                    JSONObject bodyArg = new JSONObject(decodeContent);
                    // Copies every other field back through getString, which turns non-string
                    // values into strings; for example, a numeric 5 comes out as "5".
                    Iterator keys = data.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        if (TextUtils.equals("arg", key)) {
                            body.put(key, bodyArg);
                        } else {
                            body.put(key, data.getString(key));
                        }
                    }
                    result = body.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            String decoceKey = getEncryptKey();
            result = EncodeAndDecodeUtils.getInstance().decodeAES(_payload, decoceKey);
        }
        return result;
    }



}
