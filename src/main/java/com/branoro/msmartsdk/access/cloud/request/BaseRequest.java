/*
 * Builds the common HttpRequest that each cloud call starts from. The constructor reads app
 * identity and the server address from the SDKContext singleton. getBaseRequest adds the path,
 * response format, timestamp and language, and attaches the CA certificate on HTTPS builds. The
 * logged-in and unlogged variants then add session or app identity on top. Subclasses add their
 * own parameters to the returned request before wrapping it in a RequestContext, whose constructor
 * signs only the parameters present at that moment.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.content.Context;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.network.http.HttpRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseRequest{
    public static final String FORMAT_JSON = "2";
    public static final String FORMAT_XML = "1";
    /**
     * Chosen once, when the class loads, from the build flag. RequestContext.submitRequest
     * dispatches on it, so HTTPS builds post over TLS and other builds post over plain HTTP.
     */
    public static final byte HTTP_METHOD = BuildConfig.IS_USE_HTTPS ? RequestContext.METHOD_HTTPS_POST : RequestContext.METHOD_HTTP_POST;
    public static final String RESPONSE_FORMAT = FORMAT_JSON;
    public static final String SERVER_VERSION = "";
    /**
     * Gives fourteen digits, year down to second, in the default time zone. The formatter is
     * static, so every instance shares it.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
    public String CRT_FILE_NAME = null;
    public String SERVER_HOST = null;
    public final SDKContext mSDKContext;
    public final String mAppID;
    public final String mAppKey;
    public final String mAppSrc;
    public final String mClientType;

    /**
     * Reads the SDKContext values once, here, so a later change to app id, key, source or client
     * type does not reach a builder that already exists. The session id is the exception:
     * getBaseLoginedRequest reads it on each call.
     */
    public BaseRequest(){
        mSDKContext = SDKContext.getInstance();
        mAppID = SDKContext.getInstance().getAppId();
        mAppKey = SDKContext.getInstance().getAppKey();
        mAppSrc = SDKContext.getInstance().getAppSrc();
        mClientType = SDKContext.getInstance().getClientType();
        CRT_FILE_NAME = SDKContext.getInstance().getCrtPath();
        // Non-HTTPS builds append the port, so host h with port 8080 gives h:8080. HTTPS builds
        // use the host alone.
        SERVER_HOST = SDKContext.getInstance().getHost()+(BuildConfig.IS_USE_HTTPS?"":":"+SDKContext.getInstance().getPort());
    }

    /**
     * Adds src and the current session id on top of the base parameters, for calls that need a
     * signed-in user.
     */
    public final HttpRequest getBaseLoginedRequest(String str) {
        HttpRequest request = getBaseRequest(str);
        request.addRequestParam("src", mAppSrc);
        request.addRequestParam("sessionId", mSDKContext.getSessionID());
        return request;
    }

    public final HttpRequest getBaseRequest(String str){
        HttpRequest request = new HttpRequest(SERVER_HOST,parseRequestPath(str));
        request.addRequestParam("format", RESPONSE_FORMAT);
        request.addRequestParam("stamp", getTimestamp());
        request.addRequestParam("language", isZh() ? "zh_CN" : "en_US");
        setKeystoreOfCA(request);
        return request;
    }

    public final HttpRequest getBaseRequest2(String str){
        HttpRequest request = new HttpRequest(SERVER_HOST,parseRequestPath2(str));
        request.addRequestParam("format", RESPONSE_FORMAT);
        request.addRequestParam("stamp", getTimestamp());
        request.addRequestParam("language", isZh() ? "zh_CN" : "en_US");
        setKeystoreOfCA(request);
        return request;
    }

    /**
     * Identifies the caller by app id and source instead of a session, for calls made without a
     * login.
     */
    public final HttpRequest getBaseUnLoginRequest(String str) {
        HttpRequest request = getBaseRequest(str);
        request.addRequestParam("appId", mAppID);
        request.addRequestParam("src", mAppSrc);
        return request;
    }

    public String getTimestamp() {
        return TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns true when the device locale's language code ends in zh, which selects zh_CN for the
     * language parameter. Every other language sends en_US.
     */
    public boolean isZh() {
        Context context = SDKContext.getInstance().getContext();
        String strLanguage = context.getResources().getConfiguration().locale.getLanguage();
        if (strLanguage.endsWith("zh")) {
            return true;
        } else {
            return false;
        }

    }

    public String parseRequestPath(String str) {
        return String.format("/%s", str);
    }

    public String parseRequestPath2(String str) {
        return String.format("/%s", str);
    }

    /**
     * On HTTPS builds, loads the certificate file named by CRT_FILE_NAME from the app assets and
     * hands it to the request. If the file is missing or the certificate cannot be parsed, the
     * error is only printed, and the request then goes out without a certificate.
     */
    public void setKeystoreOfCA(HttpRequest request){
        if(!BuildConfig.IS_USE_HTTPS.booleanValue()){
            return;
        }
        InputStream inputStream = null;
        Certificate certificate = null;
        BufferedInputStream bInput=null;
        //证书工厂类，这个类实现了出厂合格证算法的功能
        try {
            inputStream = SDKContext.getInstance().getContext().getAssets().open(CRT_FILE_NAME);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            bInput = new BufferedInputStream(inputStream);
            certificate = cf.generateCertificate(bInput);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Closing the buffered wrapper also closes the asset stream beneath it.
            if (bInput != null) {
                try {
                    bInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if(certificate!=null&&request != null) {
            request.setCertificate(certificate);
        }
    }
}
