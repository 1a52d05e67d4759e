/*
 * Holds one gateway request: sender and receiver ids, message id, command, direction and an arg
 * kept as JSON text. It renders these as the JSON body that is sent. The Builder accumulates args
 * by reparsing and reserialising the arg text on each addArg, and build copies its fields into a
 * payload whose fields are final except arg. payload() then embeds arg as a nested object when it
 * parses as JSON, and otherwise as a plain string.
 */
package com.branoro.msmartsdk.mqtt;

import android.text.TextUtils;

import com.taobao.weex.dom.binding.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MSmartMQTTMessagePayload {
    public String arg;
    public final String cmd;
    public final String direction;
    public final String messageId;
    public final String reveId;
    public final String sendId;

    public MSmartMQTTMessagePayload(Builder builder){
        this.sendId = builder.sendId;
        this.reveId = builder.reveId;
        this.messageId = builder.messageId;
        this.cmd = builder.cmd;
        this.direction = builder.direction;
        this.arg = builder.arg;
    }


    public static class Builder{
        public String arg;
        public String cmd;
        /**
         * These defaults apply to every new builder: direction "request", sender "6" and receiver
         * "1".
         */
        public String direction = "request";
        public String messageId;
        public String reveId = "1";
        public String sendId= "6";

        public Builder(){
            // Uses the same id scheme as getMessageFromWeex: the milliseconds followed by an
            // unpadded random number from 0 to 999.
            long currentTimeMillis = System.currentTimeMillis();
            int random =(int)(Math.random()*1000);
            messageId = currentTimeMillis+""+random;
        }

        // Copies everything except the message id
        public Builder(MSmartMQTTMessagePayload payload){
            // This constructor does not run the default one, so messageId stays null until
            // messgeId is called.
            this.sendId = payload.sendId;
            this.reveId = payload.reveId;
            this.cmd = payload.cmd;
            this.direction = payload.direction;
            this.arg = payload.arg;
        }


        /**
         * Merges one key into arg, and an empty arg starts as {}. If arg is not a JSON object, the
         * parse fails, the exception is printed and arg is left unchanged. A null value removes
         * the key instead of adding it.
         */
        public Builder addArg(String key,Object value){
            try {
                JSONObject argJson = new JSONObject(TextUtils.isEmpty(arg) ? "{}" : arg);
                argJson.put(key,value);
                arg = argJson.toString();
            }catch (JSONException e){
                e.printStackTrace();
            }
            return this;
        }


        public MSmartMQTTMessagePayload build() {
            return new MSmartMQTTMessagePayload(this);
        }

        public Builder cmd(String str) {
            this.cmd = str;
            return this;
        }

        public Builder messgeId(String str) {
            this.messageId = str;
            return this;
        }

        /**
         * The text is stored without checking that it is JSON, and payload() decides later how to
         * embed it.
         */
        public Builder putArg(String str) {
            this.arg = str;
            return this;
        }

    }

    public String arg(){
        return this.arg;
    }

    public String cmd(){
        return this.cmd;
    }

    public String direction(){
        return this.direction;
    }

    public String messageId(){
        return messageId;
    }

    /**
     * Builds the wire JSON. JSONObject.put drops null values, so for example a null cmd produces
     * no cmd key. arg is left out entirely when it is empty.
     */
    public String payload(){
        JSONObject payloadObject = new JSONObject();
        try {
            payloadObject.put("sendId", sendId);
            payloadObject.put("reveId", reveId);
            payloadObject.put("messageId",messageId);
            payloadObject.put("cmd", cmd);
            payloadObject.put("direction", direction);
            if (!TextUtils.isEmpty(arg)) {
                // JSON text such as {"houseId":"h1"} becomes a nested object. Anything else, such
                // as AES-encoded text, is kept as a string.
                if (JSONUtils.isJSON(this.arg)) {
                    payloadObject.put("arg", new JSONObject(this.arg));
                } else {
                    payloadObject.put("arg", this.arg);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return payloadObject.toString();
    }

    public String reveId(){
        return reveId;
    }

    public String sendId(){
        return sendId;
    }

    @Override
    public String toString() {
        return "sendId:"+sendId+";reveId:"+reveId+";messageId:"+messageId+";cmd"+cmd+";direction"+direction+";arg:"+arg;
    }
}
