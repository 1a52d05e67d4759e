/*
 * Builds the outgoing request messages for the gateway. Each factory method starts a payload
 * builder, sets a fixed command name and, where the command takes parameters, adds them one at a
 * time as keys of a JSON arg object, then wraps the payload in a message builder. Every payload
 * gets the builder defaults (direction "request", sender "6", receiver "1") and a time-plus-random
 * message id. getMessageFromWeex instead takes an already formed JSON request, stamps one id into
 * both its arg and the payload, and can AES-encode the arg with the stored gateway key.
 */
package com.branoro.msmartsdk.mqtt;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MSmartMQTTMessageCollection {

    public static MSmartMQTTMessage bindingMessage(){
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("Binding").build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage getApListMessage(){
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("GetApList").build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage getBindingStatusMessage(){
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("GetBindingStatus").build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage getDHCPMessage(){
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("GetDhcpd").build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage getGatewayInfoMessage(String houseId){
        // A null houseId is dropped by JSONObject.put, which leaves the arg as "{}".
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("GetGatewayInfo").addArg("houseId",houseId).build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    /**
     * Turns a JSON string of the form {"cmd":..., "arg":...} into a message. An absent or empty
     * arg becomes "{}" so that an id can still be added to it. Returns null only when msgJson
     * itself is not valid JSON. If arg is text that is not a JSON object, no msgId is added and
     * the raw text is sent, encoded if asked.
     */
    public static MSmartMQTTMessage getMessageFromWeex(String msgJson,boolean isNeedEncode) {
        try {
            JSONObject jsonObject = new JSONObject(msgJson);
            String cmd = jsonObject.optString("cmd");
            String arg = jsonObject.optString("arg");
            if(TextUtils.isEmpty(arg)){
                arg = "{}";
            }
            String messageId = null;
            // The id is the epoch milliseconds followed by an unpadded random number from 0 to
            // 999. For example, millis 1000 and random 7 give "10007". The same id is set on the
            // payload below, so arg.msgId and the payload messageId agree.
            long currentTimeMillis = System.currentTimeMillis();
            int random = (int) (Math.random() * 1000);
            Timber.tag("gwAction").d("random ="+random);
            messageId = currentTimeMillis+""+random;
            try {
                // Inserting msgId reserialises arg through JSONObject.toString, so key order and
                // spacing can differ from the input text.
                JSONObject arg_Obj = new JSONObject(arg);
                arg_Obj.put("msgId",messageId);
                arg = arg_Obj.toString();
            } catch (Exception e) {
                if(true) {
                    Timber.e(e.getMessage());
                }
            }
            // Encoding runs after msgId is inserted, so the id is inside the encoded text while
            // the payload's messageId stays readable.
            if(isNeedEncode) {
                arg = MSmartMQTTUtils.encodeAES(arg);
            }
            // putArg replaces the arg text as a whole, and messgeId overrides the id that the
            // Builder constructor generated.
            MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd(cmd).messgeId(messageId).putArg(arg).build();
            return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    public static MSmartMQTTMessage getWifiAPMessage(){
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("GetWifiap").build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage setDHCPMessage(int enable,String start,String end,String ip,String mask,String dns1,String dns2){
        // enable goes in as a JSON number and the address fields as strings. Each addArg reparses
        // and reserialises the arg, and the keys are added in the order written.
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("SetDhcpd").addArg("enable",enable).addArg("start",start).addArg("end",end).addArg("ip",ip).addArg("mask",mask).addArg("dns1",dns1).addArg("dns2",dns2).build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage setLoginPasswordMessage(String oldPsw,String newPsw){
        // The old password goes under usrid_password, the same key systemLoginMessage uses for the
        // login password. The new password goes under new_password.
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("SetLoginPassword").addArg("usrid_password",oldPsw).addArg("new_password",newPsw).build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage setWanMessage(String ssid, String key, String mac, int channel, String security) {
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("SetWan").addArg("ssid",ssid).addArg("key",key).addArg("mac",mac).addArg("channel",channel).addArg("security",security).build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage setWifiAPMessage(String ssid,String passwd,int hidden,int channel,int bw,int country,String mode){
        // hidden, channel, bw and country are added as JSON numbers, and ssid, passwd and mode as
        // strings.
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("SetWifiap").addArg("ssid",ssid).addArg("passwd",passwd).addArg("hidden",hidden).addArg("channel",channel).addArg("bw",bw).addArg("country",country).addArg("mode",mode).build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage systemDefaultMessage(){
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("SystemDefault").build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage systemLoginMessage(String usrId_password){
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("SystemLogin").addArg("usrid_password",usrId_password).build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage systemLogoutMessage(){
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("SystemLogout").build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    public static MSmartMQTTMessage systemMainGetMessage(){
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("SystemMainGet").build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }

    /**
     * This no-argument overload sends the command "SetDhcp", which is a different name from the
     * "SetDhcpd" used by the seven-argument version.
     */
    public static MSmartMQTTMessage setDHCPMessage(){
        MSmartMQTTMessagePayload payloadBean = new MSmartMQTTMessagePayload.Builder().cmd("SetDhcp").build();
        return new MSmartMQTTMessage.Builder().payload(payloadBean).build();
    }
}
