/*
 * Builds the JSON strings and signed form requests sent to the OVS and XiaoWei endpoints. Each of
 * the getIntent, getIntentList, getIntentObject and getIntentString families wraps one intent
 * description in a one-element list and serializes it with Gson. That description holds the
 * domain, English domain, fixed source "2", fixed intent type "interface", intent code and slots,
 * and the families differ only in how slots are shaped. The Action overloads pass action.domain as
 * both domains and action.code as the intent. The request builders serialize a freshly built
 * Params, sign it through SignUtil and send it with fixed text and a random sid.
 */
package com.sdk.orion.utils.ParamsUtils;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.h.o.StringRequest;
import com.sdk.orion.orion.OrionClient;
import com.sdk.orion.utils.Action;
import com.sdk.orion.utils.Constant;
import com.sdk.orion.utils.Md5Util;
import com.sdk.orion.utils.PublicMethod;
import com.sdk.orion.utils.SignUtil;
import com.sdk.orion.utils.Urls;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 通用请求参数工具类
 */

public class CommonParamsUtil {

    public static String getIntent(Action action) {
        String domain = action.domain;
        // Passes an empty JsonObject as the only slot, so the output carries "slots":[{}] instead
        // of leaving slots out.
        return getIntent(domain, domain, action.code, new JsonObject());
    }

    public static String getIntent(Action action, Object... slots) {
        String domain = action.domain;
        return getIntent(domain, domain, action.code, slots);
    }

    public static String getIntent(String domain, String englishDomain, String intent) {
        return getIntent(domain, englishDomain, intent, new JsonObject());
    }

    // 获取intent 格式
    public static String getIntent(String domain, String englishDomain, String intent, Object... slots) {

        // The result is always a JSON array with exactly one intent object.
        List<ParamsIntent> list = new ArrayList<>();
        ParamsIntent paramsIntent = new ParamsIntent();

        paramsIntent.setDomain(domain);
        paramsIntent.setSource("2");
        paramsIntent.setEnglish_domain(englishDomain);
        paramsIntent.setIntent_type("interface");
        paramsIntent.setIntent(intent);

        // With no slots the field stays null, and Gson skips nulls by default, so "slots" is left
        // out of the output.
        if (slots != null && slots.length > 0) {
            JsonArray jsonArray = new JsonArray();

            JsonParser jsonParser = new JsonParser();
            Gson gson = new Gson();
            for (Object o : slots) {
                // Each slot is serialized and parsed back into a JsonElement so that beans, maps
                // and JsonObjects can all sit in one JsonArray.
                JsonElement jsonElement = jsonParser.parse(gson.toJson(o));
                jsonArray.add(jsonElement);
            }

            paramsIntent.setSlots(jsonArray);
        }

        list.add(paramsIntent);

        // Example: domain "d", intent "i" and one slot {"k":1} give a list holding one object with
        // domain and english_domain "d", source "2", intent_type "interface", intent "i" and slots
        // [{"k":1}].
        return new Gson().toJson(list);
    }

    public static String getIntentList(Action action, Object... slots) {
        String domain = action.domain;
        return getIntentList(domain, domain, action.code, slots);
    }

    // 与 getIntent 相同，但把嵌套的数组括号压平一层
    public static String getIntentList(String domain, String englishDomain, String intent, Object... slots) {

        List<ParamsIntent> list = new ArrayList<>();
        ParamsIntent paramsIntent = new ParamsIntent();

        paramsIntent.setDomain(domain);
        paramsIntent.setSource("2");
        paramsIntent.setEnglish_domain(englishDomain);
        paramsIntent.setIntent_type("interface");
        paramsIntent.setIntent(intent);

        if (slots != null && slots.length > 0) {
            JsonArray jsonArray = new JsonArray();

            JsonParser jsonParser = new JsonParser();
            Gson gson = new Gson();
            for (Object o : slots) {
                JsonElement jsonElement = jsonParser.parse(gson.toJson(o));
                jsonArray.add(jsonElement);
            }

            paramsIntent.setSlots(jsonArray);
        }

        list.add(paramsIntent);

        // A slot that is itself a list serializes as a nested array, e.g. "slots":[["a","b"]], and
        // the two replacements turn that into "slots":["a","b"]. The replacement is plain text
        // over the whole output, so any "[[" or "]]" elsewhere, including inside slot values, is
        // collapsed too. Only a single list slot gives the flat array.
        return new Gson().toJson(list).replace("[[", "[").replace("]]", "]");
    }

    public static String getIntentObject(Action action) {
        String domain = action.domain;
        // Here the empty JsonObject becomes slots {} directly, not wrapped in an array as in
        // getIntent.
        return getIntentObject(domain, domain, action.code, new JsonObject());
    }

    public static String getIntentObject(Action action, Object... slots) {
        String domain = action.domain;
        return getIntentObject(domain, domain, action.code, slots);
    }

    // slots 以单个对象形式给出，多个时以最后一个为准
    public static String getIntentObject(String domain, String englishDomain, String intent, Object... slots) {

        List<ParamsIntent1> list = new ArrayList<>();
        ParamsIntent1 paramsIntent = new ParamsIntent1();

        paramsIntent.setDomain(domain);
        paramsIntent.setSource("2");
        paramsIntent.setEnglish_domain(englishDomain);
        paramsIntent.setIntent_type("interface");
        paramsIntent.setIntent(intent);

        if (slots != null && slots.length > 0) {
            JsonParser jsonParser = new JsonParser();
            Gson gson = new Gson();
            for (Object o : slots) {
                // Every slot is still serialized and parsed, but each pass replaces the previous
                // value. For example, slots (x, y) yield y's JSON as a bare element.
                paramsIntent.setSlots(jsonParser.parse(gson.toJson(o)));
            }
        }

        list.add(paramsIntent);

        return new Gson().toJson(list);
    }

    public static String getIntentString(Action action, String slots) {
        String domain = action.domain;
        return getIntentString(domain, domain, action.code, slots);
    }

    public static String getIntentString(String domain, String englishDomain, String intent, String slots) {

        List<ParamsIntentString> list = new ArrayList<>();
        ParamsIntentString paramsIntent = new ParamsIntentString();

        paramsIntent.setDomain(domain);
        paramsIntent.setSource("2");
        paramsIntent.setEnglish_domain(englishDomain);
        paramsIntent.setIntent_type("interface");
        paramsIntent.setIntent(intent);
        // slots must be JSON text and is parsed as given, so malformed text makes the parser
        // throw. An array string stays an array and an object string stays an object.
        paramsIntent.setSlots(new JsonParser().parse(slots));

        list.add(paramsIntent);

        return new Gson().toJson(list);
    }

    public static StringRequest getOvsCommonRequest() {
        StringRequest request = new StringRequest(Urls.getBaseOvsUrl());
        // params is computed once and used for both the sign and the "params" field, so the
        // signature covers the exact text sent. Each Params build reads its values again, so a
        // second build could produce different text.
        String params = getParams();
        // sid is a new random UUID for every request; text is always the fixed "nonetext".
        request.add("sign", SignUtil.createOvsSign(params))
                .add("text", "nonetext")
                .add("params", params)
                .add("sid", UUID.randomUUID().toString());
        return request;
    }

    public static String getParams() {
        Params params = new Params();
        return new Gson().toJson(params);
    }

    public static String getSign() {
        // Builds its own Params, so the hash matches a request's params only if both serialize to
        // the same text. It hashes through Md5Util directly rather than SignUtil, and getText()
        // adds nothing to the hashed text.
        return Md5Util.getStringMd5(getText() + getParams());
    }

    public static String getText() {
        return "";
    }

    public static StringRequest getXiaoWeiRequest() {
        // Same fields and signing as getOvsCommonRequest; only the base URL differs.
        StringRequest request = new StringRequest(Urls.getBaseXiaoWeiUrl());
        String params = getParams();
        request.add("sign", SignUtil.createOvsSign(params))
                .add("text", "nonetext")
                .add("params", params)
                .add("sid", UUID.randomUUID().toString());
        return request;
    }

    /**
     * 公共请求参数
     */
    public static class Params {
        /**
         * Field initializers run on every construction, so each Params captures the token, device
         * identifiers, app version, dt and speaker values current at that moment. Gson writes all
         * these public fields and leaves out any that are null.
         */
        public String union_access_token = Constant.getAccessToken();
        public String lat = "";
        public String lng = "";
        public String imei = PublicMethod.getIMEI();
        public String device_type = "1";
        public String deviceid = PublicMethod.getDeviceId();
        public String version = PublicMethod.getVersion(OrionClient.getOrionContext());
        public String os_type = Constant.os_type;
        public String os_version = Build.VERSION.RELEASE;
        public String ovs_sdk_os = Constant.ovs_sdk_os;
        public String ovs_sdk_version = Constant.ovs_sdk_version;
        public String client_id = Constant.getOvsClientId();
        public String dt = PublicMethod.getSystemTimeString();
        public String speaker_sn = Constant.getSpeakerSn();
        public String model = Constant.getSpeakerMode();
    }

    /**
     * intent参数对象，slots 由字符串解析
     */
    public static class ParamsIntentString {
        public String domain;
        public String english_domain;
        public String intent_type;
        public String source;
        public String intent;
        /**
         * Holds whatever JSON kind the caller's text parses to, so it may be an object, an array
         * or a primitive.
         */
        public JsonElement slots;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getEnglish_domain() {
            return english_domain;
        }

        public void setEnglish_domain(String english_domain) {
            this.english_domain = english_domain;
        }

        public String getIntent_type() {
            return intent_type;
        }

        public void setIntent_type(String intent_type) {
            this.intent_type = intent_type;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getIntent() {
            return intent;
        }

        public void setIntent(String intent) {
            this.intent = intent;
        }

        public JsonElement getSlots() {
            return slots;
        }

        public void setSlots(JsonElement slots) {
            this.slots = slots;
        }
    }

    /**
     * intent参数对象，slots 为单个对象
     */
    public static class ParamsIntent1 {
        public String domain;
        public String english_domain;
        public String intent_type;
        public String source;
        public String intent;
        /**
         * A single element: the last slot passed to getIntentObject, or {} from the Action-only
         * overload.
         */
        public JsonElement slots;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getEnglish_domain() {
            return english_domain;
        }

        public void setEnglish_domain(String english_domain) {
            this.english_domain = english_domain;
        }

        public String getIntent_type() {
            return intent_type;
        }

        public void setIntent_type(String intent_type) {
            this.intent_type = intent_type;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getIntent() {
            return intent;
        }

        public void setIntent(String intent) {
            this.intent = intent;
        }

        public JsonElement getSlots() {
            return slots;
        }

        public void setSlots(JsonElement slots) {
            this.slots = slots;
        }
    }

    /**
     * intent参数对象
     */
    public static class ParamsIntent {
        public String domain;
        public String english_domain;
        public String intent_type;
        public String source;
        public String intent;
        /**
         * A JsonArray from getIntent or getIntentList, or null, and so left out of the JSON, when
         * no slots are given.
         */
        public JsonElement slots;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getEnglish_domain() {
            return english_domain;
        }

        public void setEnglish_domain(String english_domain) {
            this.english_domain = english_domain;
        }

        public String getIntent_type() {
            return intent_type;
        }

        public void setIntent_type(String intent_type) {
            this.intent_type = intent_type;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getIntent() {
            return intent;
        }

        public void setIntent(String intent) {
            this.intent = intent;
        }

        public JsonElement getSlots() {
            return slots;
        }

        public void setSlots(JsonElement slots) {
            this.slots = slots;
        }
    }


 }
