/*
 * Wraps the SDK's user device manager so the rest of the library can activate, delete, configure,
 * add, list and query devices and exchange raw bytes with them. The manager is fetched once in
 * initialize, which the constructor calls, and every operation afterwards forwards to it. Most
 * forwarding methods install an SDK callback that only logs the outcome, while the state-query and
 * data-sending methods pass results to a caller-supplied listener, converting SDK error messages
 * into the library's Error type through ErrorCode. The nested classes carry results, progress
 * steps and change notifications; a failed result is built from an error code and message, and a
 * successful one from its payload.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.Util;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * SDK events reach this adapter through onSDKEventNotify, overriding the base adapter; the device
 * operations are public methods called directly by users of the adapter.
 */
public class DeviceSLKAdapter extends BaseSLKAdapter {
    public final static String TAG = DeviceSLKAdapter.class.getSimpleName();
    /**
     * Set only by initialize; every device method dereferences it without a null check, so it must
     * be assigned before any of them is called.
     */
    public MSmartUserDeviceManager mSmartDeviceManager;

    /**
     * Calling initialize here runs any subclass override during construction, before the
     * subclass's own field initializers have run.
     */
    public DeviceSLKAdapter() {
        // 初始化
        initialize();
    }

    /**
     * 子类可在重写该方法当作构造函数调用
     */
    @Override
    public void initialize() {
        // The base setup runs first; an override of initialize that skips calling this version
        // leaves mSmartDeviceManager unassigned, and each device method would then fail.
        super.initialize();
        // 获取用户设备管理接口
        mSmartDeviceManager = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager("device_manager");
    }

    /**
     * 解析SDK下发的事件
     *
     * @param event SDK内置事件
     */

    @Override
    public void onSDKEventNotify(MSmartEvent event) {
        // Each recognised code is only logged, with a label taken from its branch; no state
        // changes and nothing is forwarded to callers.
        switch (event.getEventCode()) {

            case 24578: {
                // 设备新增的事件上报
                LogUtils.d(TAG, String.format("report device add : event = %s", Util.convertMSmartEventToString(event)));
                break;
            }

            case 4102: {
                // 设备更新userId事件上报
                LogUtils.d(TAG, String.format("report device userId update : event = %s ", Util.convertMSmartEventToString(event)));
                break;
            }

            // Three codes share one branch: 4099 is logged as a status report, and 24580 and 4103
            // both fall to the else branch and are logged as an online/offline report.
            case 4099:
            case 24580:
            case 4103: {
                // 设备状态上报
                if (event.getEventCode() == 4099) {
                    LogUtils.d(TAG, String.format("report device status : event = %s ", Util.convertMSmartEventToString(event)));
                    }
                else {
                    // 上线离线上报
                  LogUtils.d(TAG, String.format("report device online : event = %s", Util.convertMSmartEventToString(event)));}
                break;
            }

            case 24577: {
                // 设备重新激活事件上报
                LogUtils.d(TAG, String.format("report device reactivate : event = %s", Util.convertMSmartEventToString(event)));
                break;
            }
            case 24609: {
                // 设备拥有者删除事件上报
                LogUtils.d(TAG, String.format("report device owner delete : event = %s", Util.convertMSmartEventToString(event)));
                break;
            }
            // Unrecognised codes are ignored silently.
            default:
                break;
        }
    }

    /**
     * @param deviceId 需要激活的设备ID
     *                 激活设备
     */
    public void activeDevice(String deviceId) {
        // Fire-and-forget: the caller gets no result, and success or failure is visible only in
        // the log.
        mSmartDeviceManager.activeDevice(deviceId, new MSmartCallback() {
            @Override
            public void onComplete() {
                //激活设备成功
                LogUtils.i(TAG, "active device success!");
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                // 激活设备失败
                LogUtils.i(TAG, String.format("active device failed : code = %s | message = %s", errorMessage.getErrorCode(), errorMessage.getErrorMessage()));
            }
        });
    }

    /**
     * 激活设备监听
     */
    public static class OnDeviceActivatedEvent extends BaseAsyncCallBackEvent {

        /**
         * Failure form, passing the error code and message to the base event.
         */
        public OnDeviceActivatedEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        /**
         * Success form: no error details are passed, so the base event keeps its own defaults.
         */
        public OnDeviceActivatedEvent() {
            super(0L);
        }
    }

    /**
     * 删除设备监听
     */
    public static class OnDeviceDeletedEvent extends BaseAsyncCallBackEvent {

        public OnDeviceDeletedEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        public OnDeviceDeletedEvent() {
            super(0L);
        }
    }

    /**
     * @param deviceId 需要删除的设备ID
     *                 删除设备
     */
    public void deleteDevice(String deviceId) {
        // Like activeDevice, the outcome is only logged and nothing is returned to the caller.
        mSmartDeviceManager.deleteDevice(deviceId, new MSmartCallback() {
            @Override
            public void onComplete() {
                // 删除成功
                LogUtils.i(TAG, "delete device success!");
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                // 删除失败
                LogUtils.i(TAG, String.format("delete device failed : code = %s | message = %s", errorMessage.getErrorCode(), errorMessage.getErrorMessage()));
            }
        });
    }


    /**
     * 通过二维码获取设备的配网类型
     *
     * @param qrCode 二维码
     * @return 配网类型
     */
    public int getConfigureTypeByQRCode(String qrCode) {
        // Synchronous pass-through; the int that comes back is whatever configure type the manager
        // derives from the scanned text.
        return mSmartDeviceManager.getConfigureTypeByQRCode(qrCode);
    }

    /**
     * @param deviceId 需要追加获取绑定信息的设备ID
     *                 追加获取绑定信息
     */
    public void getDeviceBindInfo(final String deviceId) {
        // deviceId is final so the anonymous callback can include it in the success log line.
        mSmartDeviceManager.getDeviceBindInfo(deviceId, new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                LogUtils.i(TAG, String.format("get bind info success : deviceID = %s | bundle = %s", deviceId, data.toString()));
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.e(TAG, String.format("get bind info failed : code = %s | message = %s", errorMessage.getErrorCode(), errorMessage.getErrorMessage()));
            }
        });
    }

    /**
     * 追加绑定信息返回
     */
    public static class GetBindInfoEvent extends BaseAsyncCallBackEvent {

        /**
         * Stays null when the event is built with the error constructor, so readers should check
         * the error before calling getBean.
         */
        public SLKBindInfoBean bean;

        /**
         * Success form: the raw Bundle is wrapped in an SLKBindInfoBean keyed by the device ID.
         */
        public GetBindInfoEvent(String deviceId, Bundle data) {
            super(0L);
            bean = new SLKBindInfoBean(deviceId, data);
        }

        public GetBindInfoEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        public SLKBindInfoBean getBean() {
            return bean;
        }

        @Override
        public String toString() {
            return "GetBindInfoEvent{" +
                    " bean=" + bean +
                    " |  this=" + super.toString() +
                    '}';
        }
    }


    /**
     * 通过设备ID修改设备状态，传入特定的状态码
     *
     * @param deviceId 需要更改状态的设备ID
     */
    public void updateDeviceStateByDeviceID(final String deviceId, Map bodyMap, final OnGetDeviceStateCallBack callBack) {
        // bodyMap is passed to the manager unchanged; the reply map goes straight to the caller's
        // onComplete.
        mSmartDeviceManager.updateDeviceStateByDeviceID(deviceId, bodyMap, new MSmartDataCallback<Map>() {
            @Override
            public void onComplete(Map data) {
                // callBack may be null, in which case both the result and the error are dropped.
                if (callBack != null) {
                    callBack.onComplete(data);
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                if (callBack != null) {
                    // Only the sub error code is used to build the library Error here, whereas
                    // sendDeviceData converts the whole error message.
                    callBack.onError(ErrorCode.createError(errorMessage.getSubErrorCode()));
                }
            }
        });
    }

    /**
     * 获取设备状态的回调返回
     */
    public interface OnGetDeviceStateCallBack {
        /**
         * Shared by the update and the remote query of device state; both deliver the manager's
         * result map unchanged.
         */
        void onComplete(Map data);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    /**
     * @param deviceID 需要刷新设备状态的设备ID
     *                 刷新设备状态请求
     */
    public void queryDeviceStateByDeviceID(final String deviceID, final OnGetDeviceStateCallBack callBack) {
        // Asynchronous remote form, passing true as the manager's second argument; the
        // single-argument overload below reads the local cache instead and returns at once.
        mSmartDeviceManager.queryDeviceStateByDeviceID(deviceID, true, new MSmartDataCallback<Map>() {
            @Override
            public void onComplete(Map data) {
                if (callBack != null) {
                    callBack.onComplete(data);
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {

                if (callBack != null) {
                    callBack.onError(ErrorCode.createError(errorMessage.getSubErrorCode()));
                }
            }
        });
    }

    /**
     * @param deviceID 需要查询设备状态的设备ID
     * @return 返回该设备的状态
     * 通过设备ID从本地缓存中获取设备状态
     */
    public Map queryDeviceStateByDeviceID(final String deviceID) {
        // Synchronous cache read; whatever the manager's cache holds for this ID is returned
        // as-is, with no network round trip.
        return mSmartDeviceManager.queryCacheDeviceStateByDeviceID(deviceID);
    }

    /**
     * @param deviceId 需要发送数据的id
     * @param data     需要发送的内容
     * @param listener 发送后的返回
     *                 发送自定义数据到设备(指定设备ID)
     */
    public void sendDeviceData(final String deviceId, byte[] data, final OnDataReceiveListener listener) {
        // The outgoing bytes are logged as space-separated hex through Util; the listener is
        // printed with String.valueOf so a null listener logs as "null" rather than throwing.
        LogUtils.d(TAG, String.format("start send deviceData : deviceId = %s | data = %s | listener = %s", deviceId, Util.bytesToSpaceHexString(data), String.valueOf(listener)));
        mSmartDeviceManager.sendDeviceData(deviceId, data, new MSmartDataCallback<byte[]>() {
            @Override
            public void onComplete(byte[] data) {
                LogUtils.d(TAG, String.format("receive data : deviceId = %s | data = %s | listener = %s", deviceId, Util.bytesToSpaceHexString(data), String.valueOf(listener)));
                // The reply is logged before the null check, so it is recorded even when no
                // listener was supplied.
                if (listener != null) {
                    listener.onComplete(data);
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.e(TAG, String.format("send device data failed: deviceId = %s | errorCode = %s | errorMessage = %s | listener = %s", deviceId, errorMessage.getErrorCode(), errorMessage.getErrorMessage(), String.valueOf(listener)));

                if (listener != null) {
                    // Unlike the state methods, the full SDK error message is converted, not just
                    // its sub error code.
                    listener.onError(ErrorCode.createError(errorMessage));
                }
            }
        });
    }

    /**
     * 发送自定义数据到设备，结果直接交给SDK回调
     */
    public void sendDeviceData(String deviceId, byte[] data, MSmartDataCallback<byte[]> callback) {
        // Raw overload: no logging and no error conversion, so the caller receives the SDK's own
        // MSmartErrorMessage.
        mSmartDeviceManager.sendDeviceData(deviceId, data, callback);
    }

    /**
     * 设备的数据监听回调
     */
    public interface OnDataReceiveListener {
        void onComplete(byte[] data);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    /**
     * 设备状态变化事件
     */
    public static class OnDeviceStatusChangedEvent {
        /**
         * Raw bytes for one device's status change, kept as given with no copy.
         */
        public byte[] data;
        public String deviceId;

        public OnDeviceStatusChangedEvent(byte[] data, String deviceId) {
            this.data = data;
            this.deviceId = deviceId;
        }

        public byte[] getData() {
            return data;
        }

        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public String toString() {
            // Arrays.toString prints the byte values in decimal, for example [1, 2], unlike the
            // hex form used by the send logs.
            return "OnDeviceStatusChangedEvent{" +
                    " data=" + Arrays.toString(data) +
                    " |  deviceId='" + deviceId + '\'' +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    /**
     * 通过配网模式开始配网设备操作。
     *
     * @param routerPassword 路由器密码
     * @param routerSSID     路由器SSID
     * @param timeout        超时时间
     * @param deviceId       需要绑定的设备Id
     * @param type           配网的连接方式
     */
    public void startConfigureDevice(String deviceId, String routerSSID, String routerPassword, int timeout, String type) {
        // Arguments are forwarded in signature order (deviceId, SSID, password, timeout, type),
        // which differs from the order of the @param tags above.
        mSmartDeviceManager.startConfigureDevice(deviceId, routerSSID, routerPassword, timeout, type, new MSmartStepDataCallback<Bundle>() {
            @Override
            public void onStepChanged(int totalStep, int currentStep, Bundle extraData) {
                // Only the step progress is logged; no NotifyConfigureDeviceEvent is built from it
                // here.
                LogUtils.d(TAG, String.format("configure device step: totalStep = %s | currentStep = %s | extraData = %s", totalStep, currentStep, extraData));
            }

            @Override
            public void onComplete(Bundle bundle) {
                LogUtils.i(TAG, String.format("configure device success : bundle = %s", bundle.toString()));
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.e(TAG, String.format("configure device failed : code = %s | message = %s", errorMessage.getErrorCode(), errorMessage.getErrorMessage()));
            }
        });
    }

    /**
     * 配网返回
     */
    public static class ConfigureDeviceEvent extends BaseAsyncCallBackEvent {

        /**
         * Null when the event carries an error instead of a device.
         */
        public SLKDeviceBean bean;

        public SLKDeviceBean getBean() {
            return bean;
        }

        public ConfigureDeviceEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        public ConfigureDeviceEvent(SLKDeviceBean bean) {
            super(0L);
            this.bean = bean;
        }

        @Override
        public String toString() {
            return "ConfigureDeviceEvent{" +
                    " bean=" + bean +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    /**
     * 配网返回进度
     */
    public static class NotifyConfigureDeviceEvent {
        /**
         * Progress snapshot; the SDK reports the total and current step, for example 2 of 5 as
         * currentStep 2, totalStep 5.
         */
        public int currentStep;
        public Bundle extraData;
        public int totalStep;

        /**
         * The constructor takes currentStep, extraData, totalStep, while the SDK callback supplies
         * totalStep, currentStep, extraData, so arguments must be reordered when building one from
         * the other.
         */
        public NotifyConfigureDeviceEvent(int currentStep, Bundle extraData, int totalStep) {
            this.currentStep = currentStep;
            this.extraData = extraData;
            this.totalStep = totalStep;
        }

        public int getCurrentStep() {
            return currentStep;
        }

        public Bundle getExtraData() {
            return extraData;
        }

        public int getTotalStep() {
            return totalStep;
        }

        @Override
        public String toString() {
            return "NotifyConfigureDeviceEvent{" +
                    " currentStep=" + currentStep +
                    " |  totalStep=" + totalStep +
                    " |  extraData=" + extraData +
                    " |  this=" + super.toString() +
                    '}';
        }
    }


    /**
     * 终止配网操作。
     */
    public void stopConfigureDevice() {
        // Takes no device ID; which configuration it stops is left to the manager.
        mSmartDeviceManager.stopConfigureDevice();
    }

    /**
     * 继续配网操作。
     */
    public void resumeConfigureDevice() {
        // Likewise takes no device ID and continues whatever configuration the manager has paused.
        mSmartDeviceManager.resumeConfigureDevice();
    }

    /**
     * 增加设备或者扫码绑定。
     *
     * @param applncCode 二维码扫描的的内容
     * @param timeout    增加设备或者扫码绑定的超时时间
     */
    public void addDevice(String applncCode, String timeout) {
        // The timeout arrives as a String, unlike the int in startConfigureDevice, and is passed
        // through without parsing.
        mSmartDeviceManager.addDevice(applncCode, timeout, new MSmartStepDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.e(TAG, String.format("add device failed : code = %s | message = %s", errorMessage.getErrorCode(), errorMessage.getErrorMessage()));
            }

            @Override
            public void onComplete(Bundle bundle) {
                LogUtils.i(TAG, String.format("add device success : bundle = %s", bundle.toString()));
            }

            @Override
            public void onStepChanged(int totalStep, int currentStep, Bundle extraData) {
                // Step progress for add-device is logged in the same
                // totalStep/currentStep/extraData order as configuration.
                LogUtils.d(TAG, String.format("add device step: totalStep = %s | currentStep = %s | extraData = %s", totalStep, currentStep, extraData));
            }
        });
    }

    /**
     * 区别配网，返回
     */
    public static class AddDeviceEvent extends BaseAsyncCallBackEvent {

        /**
         * Null for the error form of this event.
         */
        public SLKDeviceBean bean;

        public SLKDeviceBean getBean() {
            return bean;
        }

        public AddDeviceEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        public AddDeviceEvent(SLKDeviceBean bean) {
            super(0L);
            this.bean = bean;
        }

        @Override
        public String toString() {
            return "AddDeviceEvent{" +
                    " bean=" + bean +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    /**
     * 扫码绑定进度返回
     */
    public static class NotifyAddDeviceStepEvent {
        public int currentStep;
        public Bundle extraData;
        public int totalStep;

        /**
         * Same parameter order as NotifyConfigureDeviceEvent, which differs from the order of the
         * SDK step callback.
         */
        public NotifyAddDeviceStepEvent(int currentStep, Bundle extraData, int totalStep) {
            this.currentStep = currentStep;
            this.extraData = extraData;
            this.totalStep = totalStep;
        }

        public int getCurrentStep() {
            return currentStep;
        }

        public Bundle getExtraData() {
            return extraData;
        }

        public int getTotalStep() {
            return totalStep;
        }

        @Override
        public String toString() {
            return "NotifyAddDeviceStepEvent{" +
                    " currentStep=" + currentStep +
                    " |  totalStep=" + totalStep +
                    " |  extraData=" + extraData +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    /**
     * 停止添加设备或者扫码绑定的操作。
     */
    public void stopAddDevice() {
        // Has no device argument, matching stopConfigureDevice.
        mSmartDeviceManager.stopAddDevice();
    }


    /**
     * @return 获取全部缓存列表
     */
    public List<SLKDeviceBean> getDeviceListFromLocal() {
        // Reads the manager's local device cache synchronously.
        List<Bundle> list = mSmartDeviceManager.getAllDeviceListFromLocal();
        List<SLKDeviceBean> returnList = new ArrayList<>();
        // A null list is logged as "not login" and yields an empty list, so callers always get a
        // non-null list.
        if (list != null) {
            LogUtils.i(TAG, "get device list from local : " + list.toString());
            for (Bundle bundle : list) {
                // One bean per Bundle, in the same order; for example three cached bundles give a
                // three-element list.
                returnList.add(new SLKDeviceBean(bundle));
            }
        } else {
            LogUtils.e(TAG, "get device list failed : not login!");
        }
        return returnList;
    }

    /**
     * 从服务端获取全部设备列表
     */
    public void getDeviceListFromServer() {
        // Asynchronous server fetch; the outcome is only logged, the same as in the other
        // logging-only operations.
        mSmartDeviceManager.getAllDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> list) {

                LogUtils.i(TAG, String.format("get list from server success! data = %s", list.toString()));

                List<SLKDeviceBean> deviceList = new ArrayList<>();
                // Each returned Bundle is wrapped in an SLKDeviceBean in server order.
                for (Bundle bundle : list) {
                    deviceList.add(new SLKDeviceBean(bundle));
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {

                LogUtils.e(TAG, String.format("get device from server failed ! error = %s", errorMessage.toString()));
            }
        });
    }

    public void onEvent(OnDeviceListUpdatedEvent event) {
    }

    /**
     * 获取设备列表
     */
    public static class GetDeviceListEvent extends BaseAsyncCallBackEvent {

        /**
         * Null when built through the error constructor.
         */
        public List<SLKDeviceBean> list;

        public List<SLKDeviceBean> getList() {
            return list;
        }

        public GetDeviceListEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        public GetDeviceListEvent(List<SLKDeviceBean> list) {
            super(0L);
            this.list = list;
        }

        @Override
        public String toString() {
            return "GetDeviceListEvent{" +
                    " list=" + list +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    /**
     * 设备列表更新事件
     */
    public static class OnDeviceListUpdatedEvent {

        /**
         * The list reference is stored as given, with no copy.
         */
        public List<SLKDeviceBean> list;

        public OnDeviceListUpdatedEvent(List<SLKDeviceBean> list) {
            this.list = list;
        }

        public List<SLKDeviceBean> getList() {
            return list;
        }

        @Override
        public String toString() {
            return "OnDeviceListUpdatedEvent{" +
                    " list=" + list +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    /**
     * 设备上线或者下线事件
     */
    public static class OnDeviceOnlineStatusChangedEvent {
        /**
         * true when the device came online, false when it went offline.
         */
        public String deviceId;
        public boolean isOnline;

        public OnDeviceOnlineStatusChangedEvent(String deviceId, boolean isOnline) {
            this.deviceId = deviceId;
            this.isOnline = isOnline;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public boolean isOnline() {
            return isOnline;
        }

        @Override
        public String toString() {
            return "OnDeviceOnlineStatusChangedEvent{" +
                    " deviceId='" + deviceId + '\'' +
                    " |  isOnline=" + isOnline +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    /**
     * 设备ID更新改变事件
     */
    public static class OnDeviceIDUpdatedEvent {

        public String curDeviceId;
        public String preDeviceId;

        /**
         * The new ID comes first and the previous ID second; swapping the arguments would invert
         * the change.
         */
        public OnDeviceIDUpdatedEvent(String curDeviceId, String preDeviceId) {
            this.curDeviceId = curDeviceId;
            this.preDeviceId = preDeviceId;
        }

        public String getCurDeviceId() {
            return curDeviceId;
        }

        public String getPreDeviceId() {
            return preDeviceId;
        }

        @Override
        public String toString() {
            return "OnDeviceIDUpdatedEvent{" +
                    " curDeviceId='" + curDeviceId + '\'' +
                    " |  preDeviceId='" + preDeviceId + '\'' +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    //==========================B2B====================================
    public static class GetDeviceListB2BEvent extends BaseAsyncCallBackEvent {
        /**
         * Same shape as GetDeviceListEvent, but held under a different field and getter name.
         */
        public List<SLKDeviceBean> mDeviceList;

        public List<SLKDeviceBean> getDeviceList() {
            return mDeviceList;
        }

        public GetDeviceListB2BEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        /**
         * Success form; the error constructor leaves mDeviceList null.
         */
        public GetDeviceListB2BEvent(List<SLKDeviceBean> mDeviceList) {
            super(0L);
            this.mDeviceList = mDeviceList;
        }

        @Override
        public String toString() {
            return "GetDeviceListB2BEvent{" +
                    " mDeviceList=" + mDeviceList +
                    " |  this=" + super.toString() +
                    '}';
        }
    }
}
