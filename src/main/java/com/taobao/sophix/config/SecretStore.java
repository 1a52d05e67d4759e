/*
 * Runs one patch query from start to finish on the calling thread, because HttpUtils.execute
 * blocks. queryPatch and queryPatchByQR pass request params to query, which posts the fields from
 * buildQueryFields, downloads the patch, checks it with verify and isArchive, and hands it to the
 * manager's loadPatch. Every outcome reaches the callback through ProcessUtils.notifyCallback with
 * a PatchManager code. appSecret and rsaSecret must be set before a query, since sign and verify
 * read them.
 */
package com.taobao.sophix.config;

import android.util.Base64;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.network.HttpRequest;
import com.taobao.sophix.network.HttpUtils;
import com.taobao.sophix.request.RequestParams;
import com.taobao.sophix.utils.SharedPrefs;
import com.taobao.sophix.utils.SophixLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the app's secrets and runs the patch query: it asks the hot-fix server (Config.protocol +
 * Config.currentHost) for a patch newer than the loaded one, signing the request with the app
 * secret, downloads it, checks its MD5 and its RSA signature (SHA256withRSA, the RSA secret being
 * the Base64 X.509 public key) and installs it.
 */
public class SecretStore {

    public static final String QUERY_PATH = "/hotfix/patch/query";
    /** Option: how many times a failed query or download is retried. */
    public static final String OPTION_RETRY = "retry";

    private static final String TAG = "SecretStore";

    public String appSecret;
    public String rsaSecret;
    /**
     * Named integer options. Only OPTION_RETRY is read here, through retries, and a later
     * putOption with the same key replaces the earlier value.
     */
    public final Map<String, Integer> options = new HashMap<>();

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setRsaSecret(String rsaSecret) {
        this.rsaSecret = rsaSecret;
    }

    public String getRsaSecret() {
        return rsaSecret;
    }

    public void putOption(String key, int value) {
        options.put(key, value);
    }

    public void queryPatch(PatchCallback callback) {
        query(SophixManager.getInstance().internal().buildRequestParams(0), null, callback);
    }

    /**
     * Queries the patch a QR code names; it is installed even when not newer than the loaded one.
     */
    public void queryPatchByQR(String qrCodeData, PatchCallback callback) {
        query(SophixManager.getInstance().internal().buildRequestParams(1), qrCodeData, callback);
    }

    /**
     * The query's form fields, sorted by name, with "sign" (see sign) last.
     */
    public Map<String, String> buildQueryFields(RequestParams params, int patchVersion, String qrCodeData, long timestamp) {
        // A TreeMap keeps the names sorted whatever the put order: appVersion, idSecret,
        // patchVersion, qrcode, requestType, sessionId, timestamp, utdid.
        Map<String, String> fields = new TreeMap<>();
        fields.put("idSecret", params.idSecret);
        fields.put("appVersion", params.appVersion);
        fields.put("utdid", params.utdid);
        fields.put("sessionId", params.sessionId);
        fields.put("requestType", String.valueOf(params.requestType));
        fields.put("patchVersion", String.valueOf(patchVersion));
        fields.put("timestamp", String.valueOf(timestamp));
        // Only a QR query carries qrcode, so a normal query's signed text has no qrcode pair at
        // all.
        if (qrCodeData != null) {
            fields.put("qrcode", qrCodeData);
        }
        // The copy keeps the sorted order, and the digest is taken over fields before "sign" is
        // added, so the sign entry never covers itself.
        Map<String, String> signed = new java.util.LinkedHashMap<>(fields);
        signed.put("sign", sign(fields));
        return signed;
    }

    /**
     * HMAC-SHA256 with the app secret over "name=value" pairs joined by '&', in name order; lower-case
     * hex.
     */
    public String sign(Map<String, String> sortedFields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : sortedFields.entrySet()) {
            // A separator goes only between pairs, and values go in unencoded: {a=1, b=2} gives
            // "a=1&b=2", with no leading or trailing '&'.
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void query(RequestParams params, String qrCodeData, PatchCallback callback) {
        SophixManager.Internal manager = SophixManager.getInstance().internal();
        if (params == null) {
            ProcessUtils.notifyCallback(callback, PatchManager.CODE_QUERY_FAIL, "no device id (utdid).");
            return;
        }
        JSONObject answer;
        try {
            HttpRequest.Builder builder = new HttpRequest.Builder().url(Config.protocol + Config.currentHost + QUERY_PATH);
            builder.method = HttpRequest.HttpMethod.POST;
            builder.params = buildQueryFields(params, manager.getPatchVersion(), qrCodeData, System.currentTimeMillis());
            // The same count applies to both the query and the download. With no retry option it
            // is 0, which means one attempt each.
            builder.retryCount = retries();
            // A non-2xx status, a network failure after the retries, or a body that is not a JSON
            // object all end in CODE_QUERY_FAIL below.
            answer = new JSONObject(new String(HttpUtils.execute(builder.build()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            SophixLogger.w(TAG, "queryPatch", "failed", e);
            ProcessUtils.notifyCallback(callback, PatchManager.CODE_QUERY_FAIL, "query failed: " + e.getMessage());
            return;
        }
        // Missing fields read as 0 and "". Example with loaded version 3: on a normal query an
        // answer of 3 or 0 gives CODE_NO_UPDATE and 4 goes on to the download. A QR query goes on
        // for any version as long as url is non-empty.
        int version = answer.optInt("patchVersion", 0);
        String url = answer.optString("url", "");
        if (url.isEmpty() || (qrCodeData == null && version <= manager.getPatchVersion())) {
            ProcessUtils.notifyCallback(callback, PatchManager.CODE_NO_UPDATE, "there is no newer patch.");
            return;
        }
        byte[] patch;
        try {
            HttpRequest.Builder builder = new HttpRequest.Builder().url(url);
            builder.retryCount = retries();
            patch = HttpUtils.execute(builder.build());
        } catch (IOException e) {
            ProcessUtils.notifyCallback(callback, PatchManager.CODE_DOWNLOAD_FAIL, "download failed: " + e.getMessage());
            return;
        }
        // The archive test runs only after MD5 and signature pass, so a correctly signed payload
        // with no zip entry still ends in CODE_VERIFY_FAIL.
        if (!verify(patch, answer.optString("md5", ""), answer.optString("signature", "")) || !isArchive(patch)) {
            ProcessUtils.notifyCallback(callback, PatchManager.CODE_VERIFY_FAIL, "patch failed the MD5, RSA or archive check.");
            return;
        }
        File download = new File(manager.getPatchManager().patchDir, "download-" + version + ".jar");
        try (FileOutputStream out = new FileOutputStream(download)) {
            out.write(patch);
        } catch (IOException e) {
            ProcessUtils.notifyCallback(callback, PatchManager.CODE_DOWNLOAD_FAIL, "cannot store patch: " + e.getMessage());
            return;
        }
        // sync true runs the install on this thread, so the copy into the patch file is finished
        // before the download file is deleted on the next line.
        manager.loadPatch(download.getPath(), -1, callback, true);
        download.delete();
        manager.setPatchVersion(version);
        SharedPrefs.putInt(manager.context, "hpatch_version", version);
    }

    /**
     * True when the patch has the MD5 (hex) the server gave and its signature checks out with the RSA
     * public key.
     */
    public boolean verify(byte[] patch, String md5, String signature) {
        try {
            // The hex digest is compared without regard to case, so "AB12…" from the server
            // matches "ab12…". An empty md5 never matches the 32-digit hex.
            if (!hex(MessageDigest.getInstance("MD5").digest(patch)).equalsIgnoreCase(md5)) {
                return false;
            }
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(rsaSecret, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(patch);
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            SophixLogger.w(TAG, "verify", "failed", e);
            return false;
        }
    }

    private static boolean isArchive(byte[] patch) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(patch))) {
            return zip.getNextEntry() != null;
        } catch (IOException e) {
            return false;
        }
    }

    private int retries() {
        Integer retry = options.get(OPTION_RETRY);
        return retry == null ? 0 : retry;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff makes the byte unsigned before formatting, so each byte is exactly
            // two digits: byte -1 gives "ff" and 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
