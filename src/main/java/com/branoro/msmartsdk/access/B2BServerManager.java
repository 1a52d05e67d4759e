/*
 * Sends device-binding and device-transport requests to the cloud and turns the replies into
 * MSmartDataCallback results. Binding builds a JSON body of msgId, houseId and a data object whose
 * fields depend on whether the device is new. It posts that body through the shared Retrofit
 * service and reports the device code from the reply. Transport wraps a payload with a generated
 * message id and posts it through ModelServerManager to the SDKContext host and port. It then
 * resolves the reply into a DeviceTransparentResult.
 */
package com.branoro.msmartsdk.access;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.msmartsdk.access.cloud.response.DeviceTransparentResult;
import com.branoro.msmartsdk.access.common.SecondGateWayUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class B2BServerManager {


    /**
     * Request path for transport calls, passed to postHttpData together with the SDKContext host
     * and port.
     */
    public static final String DEVICE_TRANSPORT = "b2bgateway/device/transport";

    /**
     * Appends the user id as text to the current millisecond time, so time 1000 and user u7 give
     * 1000u7; two ids from the same user differ only when they fall in different milliseconds.
     */
    public  static String  createMessageId(){
        return System.currentTimeMillis() + SDKContext.getInstance().getUserID() ;
    }

    /**
     * Posts the bind request and reports each reply through the callback. onComplete receives the
     * devCode from the reply's data, or deviceId when that data is empty or is not JSON. onError
     * receives only the throwable's message.
     */
    public static  void  bindDeviceB2B(int deviceType,String deviceId,String deviceSN,
                                      String deviceName,String deviceModel,String deviceModelNum, boolean isNewDevice,
                                      int sdkType, String veridicationCode, String address,String familyId,String msgId,
                                      final MSmartDataCallback callback){


        LogUtils.d("bindDevice deviceSN" + deviceSN);

        JSONObject requestData = new JSONObject();

        // A null msgId becomes "0" so the msgId key is still written; org.json's put removes a key
        // whose value is null.
        if(msgId == null) msgId = "0";

        try {

            requestData.put("msgId",msgId);
            requestData.put("houseId",familyId);
            JSONObject data = new JSONObject() ;


            // A new device sends model from deviceModel and its id as identifier; the other branch
            // sends deviceModelNum as model and the id as devCode.
            if(isNewDevice){

                data.put("devType",deviceType);//（产品类型：聚合类型包含哪些电器）
                data.put("model",deviceModel);//(型号：某个机型,例如F5112) ，
                data.put("devName",deviceName);//（资产菜单显示名称）
                // An empty or null model number is sent as the string "0" rather than being left
                // out.
                if (!TextUtils.isEmpty(deviceModelNum)) {
                    data.put("modelNum", deviceModelNum);
                } else {
                    data.put("modelNum", "0");
                }
                data.put("sn",deviceSN);//（sn）
                data.put("identifier",deviceId);//（设备匹配码）
                data.put("devAppId",sdkType);//（产品所属appId）
                if (!TextUtils.isEmpty(veridicationCode)) {
                    data.put("verificationCode", veridicationCode);//（验证码）
                }
                boolean isSecondGateWay = SecondGateWayUtils.isSecondGateWayDevice(deviceSN);
                if (isSecondGateWay) {
                    // 二级网关的版本号为3
                    data.put("ver", 3);
                }
                requestData.put("data",data);

            }else{

                data.put("model",deviceModelNum) ;
                data.put("devCode",deviceId) ;
                data.put("devAppId",sdkType) ;
                data.put("sn",deviceSN) ;
                data.put("devName",deviceName) ;
                data.put("devType",deviceType) ;

                // data is attached before verificationCode is added; because the request holds the
                // same object, the later put still appears in the body that is sent.
                requestData.put("data" , data) ;

                if (!TextUtils.isEmpty(veridicationCode)) {
                    data.put("verificationCode", veridicationCode);//（验证码）
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        LogUtils.d("bindDevice:"+requestData.toString());

        // The request runs on the io scheduler, and onNext and onError run on the Android main
        // thread, so the callback may touch UI.
        RetrofitManager.getInstance().getApiService().post("/sl/home/device/bind", requestData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MSHomeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MSHomeResponse mBaseResponse) {


                        String json = mBaseResponse.getData();

                        if(TextUtils.isEmpty(json)){

                            callback.onComplete(deviceId);

                        }else{
                            try {
                                JSONObject object = new JSONObject(json);
                                // optString returns an empty string when devCode is absent, so a
                                // reply of {} completes with "" rather than with deviceId.
                                String devCode = object.optString("devCode") ;

                                callback.onComplete(devCode);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onComplete(deviceId);
                            }
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error carries only the throwable's message; no error code is set
                        // here.
                        MSmartErrorMessage errorMessage=new MSmartErrorMessage();
                        errorMessage.setErrorMessage(e.getMessage());
                        callback.onError(errorMessage);
                    }

                    @Override
                    public void onComplete() {

                    }


                });
    }


    /**
     * Sends payload to the device devId and reports the reply field of a successful
     * DeviceTransparentResult; a failed resolution reports the resolver's error code and message.
     */
    public static void  deviceTransport(String payload, String devId,
                                        final   MSmartDataCallback callback){


        JSONObject requestData = new JSONObject();

        try {

            // Unlike binding, which takes msgId from the caller, this id is always generated by
            // createMessageId.
            requestData.put("msgId",createMessageId());

            JSONObject data = new JSONObject() ;
            data.put("idType",0);
            data.put("devId",devId);
            data.put("payload",payload);



            requestData.put("data", data);



        } catch (JSONException e) {
            e.printStackTrace();
        }


        ModelServerManager.getInstanse().postHttpData(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),"",DEVICE_TRANSPORT, null, requestData.toString(), new MSmartDataCallback() {
                    @Override
                    public void onComplete(Object obj) {


                        JsonResolverB2B jsonReslver = new JsonResolverB2B(DeviceTransparentResult.class);
                        try {
                            DeviceTransparentResult result = (DeviceTransparentResult) jsonReslver.resolverHttpRespData(obj.toString());
                            // Success needs both the resolver's success flag and a non-null
                            // result; if either check fails, onError is called.
                            if (jsonReslver.isSuccess() && result!=null){
                                callback.onComplete(result.reply);
                            }
                            else {
                                callback.onError(new MSmartErrorMessage(jsonReslver.getErrorCode(), jsonReslver.getErrorMsg(), null));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                    @Override
                    public void onError(final MSmartErrorMessage errorMessage) {
                        callback.onError(errorMessage);
                    }
                });
    }



}
