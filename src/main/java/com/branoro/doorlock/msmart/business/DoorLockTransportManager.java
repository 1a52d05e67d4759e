/*
 * Routes door-lock commands out to per-command interceptors and routes incoming BLE packets back
 * to report listeners. After initialize passes the Android context to TransportService and
 * registers packageReceiveListener, each received packet is looked up by MAC and passed on raw or
 * decrypted, depending on the device's securityStatus. It then goes to CommandInterceptorManager
 * together with reportListener, which relays device reports to every registered
 * DataReportListener. Outgoing API methods fetch the matching interceptor by class and forward the
 * call. securityAgreement chains a public key exchange with either a home-id comparison or admin
 * authentication, chosen by whether addHomeId stored an id for that MAC.
 */
package com.branoro.doorlock.msmart.business;

import android.content.Context;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.business.callback.AddKeyInfoCallback;
import com.branoro.doorlock.msmart.business.callback.CheckMcuOtaDataCallback;
import com.branoro.doorlock.msmart.business.callback.CompareMcuOtaCallback;
import com.branoro.doorlock.msmart.business.callback.ConfigZigbeeNetCallback;
import com.branoro.doorlock.msmart.business.callback.DeleteKeyInfoCallback;
import com.branoro.doorlock.msmart.business.callback.DoorLockCommonCallback;
import com.branoro.doorlock.msmart.business.callback.EndMcuOtaCallback;
import com.branoro.doorlock.msmart.business.callback.QueryKeyInfoCallback;
import com.branoro.doorlock.msmart.business.callback.QueryMCUInfoCallback;
import com.branoro.doorlock.msmart.business.callback.QueryReadyForOTACallback;
import com.branoro.doorlock.msmart.business.callback.QuerySysInfoCallback;
import com.branoro.doorlock.msmart.business.callback.QueryUnlockRecordCallback;
import com.branoro.doorlock.msmart.business.callback.QueryZigBeeGateWayCallback;
import com.branoro.doorlock.msmart.business.callback.SecurityAgreementCallback;
import com.branoro.doorlock.msmart.business.callback.SendAdminAuthCallback;
import com.branoro.doorlock.msmart.business.callback.SendHomeIdCompareCallback;
import com.branoro.doorlock.msmart.business.callback.SendMcuOtaDataCallback;
import com.branoro.doorlock.msmart.business.callback.SendMcuOtaDataEndCallback;
import com.branoro.doorlock.msmart.business.callback.SendPublicKeyCallback;
import com.branoro.doorlock.msmart.business.callback.SetKeyInfoStateCallback;
import com.branoro.doorlock.msmart.business.callback.StartMcuOtaCallback;
import com.branoro.doorlock.msmart.business.callback.TransDataNoAckCallback;
import com.branoro.doorlock.msmart.business.callback.TransDataWithAckCallback;
import com.branoro.doorlock.msmart.business.interceptor.CommandInterceptorManager;
import com.branoro.doorlock.msmart.business.interceptor.impl.DataTransInterceptor;
import com.branoro.doorlock.msmart.business.interceptor.impl.DeviceControlInterceptor;
import com.branoro.doorlock.msmart.business.interceptor.impl.DeviceQueryInterceptor;
import com.branoro.doorlock.msmart.business.interceptor.impl.McuOtaInterceptor;
import com.branoro.doorlock.msmart.business.interceptor.impl.SecurityAgreementInterceptor;
import com.branoro.doorlock.msmart.business.listener.PackageReceiveListener;
import com.branoro.doorlock.msmart.business.security.SecurityManager;
import com.branoro.doorlock.msmart.business.transport.TransportService;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockAlarmStatusInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockStatusInfo;
import com.branoro.doorlock.msmart.openapi.bean.McuFactoryInfo;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockLocalSettingCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockQueryElectronLockNetCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockSetElectronLockNetCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockSetHomeIdCallback;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * @Description: 业务层 API 统一管理
 */
public class DoorLockTransportManager {

    /**
     * Set by initialize and null until then; this class only stores it, and the transport layer
     * receives its own copy of the reference.
     */
    public Context context;

    // 上报数据监听器
    public List<DataReportListener> listeners = new ArrayList<>();
    // 设备homeId 管理

    public Map<String, String> homeIds = new HashMap<>();

    /**
     * Shared instance that getInstance creates lazily; it is public and static, so other code can
     * also read or replace it directly.
     */
    public static DoorLockTransportManager instance;

    /**
     * Returns the shared instance, creating it on the first call and returning that same object on
     * every later call.
     */
    public static DoorLockTransportManager getInstance() {
        if (instance == null) {
            instance = new DoorLockTransportManager();
        }
        return instance;
    }

    /**
     * The constructor is public, so an instance made with new has its own listeners list and
     * homeIds map, separate from the one getInstance returns.
     */
    public DoorLockTransportManager() {
    }

    /**
     * Must run before any packet can be dispatched: it initializes TransportService with the
     * context, then registers packageReceiveListener so incoming bytes reach onDataReceived.
     */
    public void initialize(Context context) {
        this.context = context;
        TransportService.getInstance().initialize(context);
        TransportService.getInstance().setPackageReceiveListener(packageReceiveListener);
    }

    /**
     * Passed to the interceptors with every received packet. Each method relays one kind of device
     * report to all entries in listeners. Each returns early when nothing is registered, and the
     * try block wraps the whole loop, so an exception thrown by one listener ends delivery to the
     * ones after it in that round.
     */
    public DataReportListener reportListener = new DataReportListener() {

        // Fingerprint input report; the device and the integer result reach each listener
        // unchanged.
        @Override
        public void onDoorLockFingerInputReport(DoorLockDevice device, int result) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            try {
                // Iterating over a copy lets a listener register or unregister during delivery
                // without breaking the ArrayList iterator; such a change takes effect from the
                // next report.
                List<DataReportListener> list = new ArrayList<>();
                list.addAll(listeners);
                for (DataReportListener l : list) {
                    l.onDoorLockFingerInputReport(device, result);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Same relay for an added key, passing the key info and the result through untouched.
        @Override
        public void onAddKeyInfoReport(DoorLockDevice device, DoorLockKeyInfo doorLockKeyInfo, int result) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            try {
                List<DataReportListener> list = new ArrayList<>();
                list.addAll(listeners);
                for (DataReportListener l : list) {
                    l.onAddKeyInfoReport(device, doorLockKeyInfo, result);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Same relay for alarm status, forwarding the parsed DoorLockAlarmStatusInfo object as
        // received.
        @Override
        public void onAlarmStatusInfoReport(DoorLockDevice device, DoorLockAlarmStatusInfo alarmStatusInfo) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            try {
                List<DataReportListener> list = new ArrayList<>();
                list.addAll(listeners);
                for (DataReportListener l : list) {
                    l.onAlarmStatusInfoReport(device, alarmStatusInfo);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Same relay for cleared key info; this report carries no result code.
        @Override
        public void onCleanKeyInfoReport(DoorLockDevice device, DoorLockKeyInfo doorLockKeyInfo) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            try {
                List<DataReportListener> list = new ArrayList<>();
                list.addAll(listeners);
                for (DataReportListener l : list) {
                    l.onCleanKeyInfoReport(device, doorLockKeyInfo);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Same relay for a deleted key, with the key info and the result code.
        @Override
        public void onDeleteKeyInfoReport(DoorLockDevice device, DoorLockKeyInfo doorLockKeyInfo, int result) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            try {
                List<DataReportListener> list = new ArrayList<>();
                list.addAll(listeners);
                for (DataReportListener l : list) {
                    l.onDeleteKeyInfoReport(device, doorLockKeyInfo, result);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Same relay for the lock's language setting report.
        @Override
        public void onDoorLockLanguageReport(DoorLockDevice device, int result) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            try {
                List<DataReportListener> list = new ArrayList<>();
                list.addAll(listeners);
                for (DataReportListener l : list) {
                    l.onDoorLockLanguageReport(device, result);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Same relay for general lock status, forwarding the DoorLockStatusInfo object.
        @Override
        public void onDoorLockStatusInfoReport(DoorLockDevice device, DoorLockStatusInfo doorLockStatusInfo) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            try {
                List<DataReportListener> list = new ArrayList<>();
                list.addAll(listeners);
                for (DataReportListener l : list) {
                    l.onDoorLockStatusInfoReport(device, doorLockStatusInfo);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Same relay for the lock's volume setting report.
        @Override
        public void onDoorLockVolumeReport(DoorLockDevice device, int result) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            try {
                List<DataReportListener> list = new ArrayList<>();
                list.addAll(listeners);
                for (DataReportListener l : list) {
                    l.onDoorLockVolumeReport(device, result);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Same relay for MCU factory information.
        @Override
        public void onMcuFactoryInfoReport(DoorLockDevice device, McuFactoryInfo mcuFactoryInfo) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            try {
                List<DataReportListener> list = new ArrayList<>();
                list.addAll(listeners);
                for (DataReportListener l : list) {
                    l.onMcuFactoryInfoReport(device, mcuFactoryInfo);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    };

    /**
     * Receives each raw packet from TransportService, keyed by the sender's MAC, and chooses how
     * it is decoded before dispatch.
     */
    public PackageReceiveListener packageReceiveListener = new PackageReceiveListener() {
        @Override
        public void onDataReceived(String mac, byte[] data) {
            // Packets from a MAC that DoorLockManager does not know are logged and dropped, so a
            // device must be registered there before its data is handled.
            DoorLockDevice device = DoorLockManager.getInstance().getDoorLockDevice(mac);
            if (device == null) {
                BleLog.e("接收数据失败，设备：" + mac + " 不存在");
                return;
            }
            BleLog.i("=================接收数据：" + mac + " , doorLockDevice.securityStatus :  " + device.securityStatus);
            // Status 0 covers the key negotiation itself: the bytes go to the interceptors as
            // received, because no session key exists yet to decrypt them.
            if (device.securityStatus == 0) {
                //负责协商加密不解密，直接invoke
                BleLog.i("=================SECURITING 接收数据 and invoke data ："+data);
                CommandInterceptorManager.getInstance().invoke(mac, data, reportListener);
            } else if (device.securityStatus == 1) {
                //解密
                byte[] realData = SecurityManager.getInstance().decodeAesECB(mac, data);
                BleLog.i("=================接收数据 and invoke data ："+realData);
                CommandInterceptorManager.getInstance().invoke(mac, realData, reportListener);
            } else {
                //如果协商没成功，直接断开连接
                BleLog.e("onDataReceived---> 断开连接，因为没有协商成功");
                // Any other status value drops the packet and disconnects the device, so a failed
                // negotiation never reaches the interceptors.
                DoorLockManager.getInstance().disconnect(device);
            }
        }
    };

    //-------------------------------------API -----------------------------------------

    public void registDataReportListener(DataReportListener listener) {
        // Null is ignored. Duplicates are not checked, so a listener added twice receives each
        // report twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unRegistDataReportListener(DataReportListener listener) {
        // List.remove drops only the first matching entry, so a listener registered twice needs
        // two calls here.
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Runs the two-step handshake. First the public key is sent; on success callback.onValidate
     * fires, then either the stored home id is compared or admin auth is sent, and onSuccess or
     * onError reports the second step. A caller may therefore see onValidate followed by onError.
     */
    public void securityAgreement(final String mac, final SecurityAgreementCallback callback) {

        final SecurityAgreementInterceptor interceptor = (SecurityAgreementInterceptor) CommandInterceptorManager.getInstance().getInterceptor(SecurityAgreementInterceptor.class);

        // The interceptor instance is captured so that the second step, sent from inside this
        // callback, uses the same object.
        interceptor.sendPublicKey(mac, new SendPublicKeyCallback() {
            @Override
            public void onSuccess() {

                BleLog.i("sendPublicKey onSuccess");
                // onValidate fires before the second step starts, so it signals only that the key
                // exchange succeeded.
                callback.onValidate();

                // The branch depends on homeIds at the moment the key exchange succeeds, not when
                // securityAgreement was called, so addHomeId or removeHomeId in between changes
                // the path taken.
                if (homeIds.containsKey(mac)) {

                    // Sends the home id stored for this MAC, and the lock's verdict becomes the
                    // final result of the whole agreement.
                    interceptor.sendHomeIdCompare(mac, homeIds.get(mac), new SendHomeIdCompareCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(DoorLockException e) {
                            callback.onError(e);
                        }
                    });
                } else {
                    // With no stored home id, admin authentication is the second step instead.
                    interceptor.sendAdminAuth(mac, new SendAdminAuthCallback() {
                        @Override
                        public void onSuccess() {
                            BleLog.i("sendAdminAuth onSuccess");
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(DoorLockException e) {
                            callback.onError(e);
                        }
                    });
                }
            }

            @Override
            public void onError(DoorLockException e) {
                // A key exchange failure ends the agreement here, and neither onValidate nor any
                // second step runs.
                callback.onError(e);
            }
        });


    }


    /**
     * Wraps the transport-level PackageSendCallback. Success passes straight through, and the
     * integer error code is turned into a DoorLockException for the caller.
     */
    public void transDataNoAck(String mac, byte[] data, final TransDataNoAckCallback callback) {
        ((DataTransInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DataTransInterceptor.class)).transDataNoAck(mac, data, new TransportService.PackageSendCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode) {
                // The code goes into the exception unchanged, for example a transport error code 3
                // arrives as a DoorLockException built from 3.
                callback.onError(new DoorLockException(errorCode));
            }
        });
    }

    /**
     * Unlike transDataNoAck, the caller's callback goes to the interceptor as is, with no
     * conversion layer here.
     */
    public void transDataWithAck(String mac, byte[] data, TransDataWithAckCallback callback) {
        ((DataTransInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DataTransInterceptor.class)).transDataWithAck(mac, data, callback);
    }

    /**
     * Sends the home id to the lock through the interceptor only. The local homeIds map is not
     * updated here, so addHomeId is still needed for securityAgreement to compare it later.
     */
    public void setHomeId(String mac, String homeId, DoorLockSetHomeIdCallback callback) {
        ((SecurityAgreementInterceptor) CommandInterceptorManager.getInstance().getInterceptor(SecurityAgreementInterceptor.class)).setHomeId(mac, homeId, callback);
    }

    /**
     * Sends admin authentication by itself, outside the public key exchange that securityAgreement
     * performs first.
     */
    public void authAdmin(String mac, SendAdminAuthCallback callback) {
        ((SecurityAgreementInterceptor) CommandInterceptorManager.getInstance().getInterceptor(SecurityAgreementInterceptor.class)).sendAdminAuth(mac, callback);
    }

    /**
     * Like every query below, it fetches the DeviceQueryInterceptor by class from
     * CommandInterceptorManager, casts it and forwards the arguments and callback unchanged. The
     * result arrives later through the callback, not through a return value.
     */
    public void queryMCUInfo(String mac, byte mcuType, QueryMCUInfoCallback callback) {
        ((DeviceQueryInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceQueryInterceptor.class)).queryMCUInfo(mac, mcuType, callback);
    }

    public void queryKeyInfoFast(String mac, QueryKeyInfoCallback callback) {
        ((DeviceQueryInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceQueryInterceptor.class)).queryKeyInfoFast(mac, callback);
    }

    public void queryKeyInfo(String mac, QueryKeyInfoCallback callback) {
        ((DeviceQueryInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceQueryInterceptor.class)).queryKeyInfo(mac, callback);
    }

    public void queryUnlockRecord(String mac, QueryUnlockRecordCallback callback) {
        ((DeviceQueryInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceQueryInterceptor.class)).queryUnlockRecord(mac, callback);
    }

    public void querySysInfo(String mac, QuerySysInfoCallback callback) {
        ((DeviceQueryInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceQueryInterceptor.class)).querySysInfo(mac, callback);
    }

    public void queryElectronLockInfo(String mac, DoorLockQueryElectronLockNetCallback callback) {
        ((DeviceQueryInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceQueryInterceptor.class)).queryElectronLockInfo(mac, callback);
    }

    /**
     * otaType is forwarded as an int without any range check in this class.
     */
    public void queryReadyForOTAInfo(String mac,  int otaType, QueryReadyForOTACallback callback) {
        ((DeviceQueryInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceQueryInterceptor.class)).queryReadyForOTAInfo(mac, otaType, callback);
    }

    public void queryZigBeeGateWayInfo(String mac, QueryZigBeeGateWayCallback callback) {
        ((DeviceQueryInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceQueryInterceptor.class)).queryZigBeeGateWayInfo(mac, callback);
    }


    /**
     * Control commands from here on forward to DeviceControlInterceptor the same way. The state
     * byte is passed as given.
     */
    public void setElectronLock(String mac, byte state, DoorLockSetElectronLockNetCallback callback) {
        ((DeviceControlInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceControlInterceptor.class)).setElectronLock(mac, state, callback);
    }

    public void clearUnlockRecord(String mac, DoorLockCommonCallback callback) {
        ((DeviceControlInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceControlInterceptor.class)).clearUnlockRecord(mac, callback);
    }

    /**
     * The key to delete is described by the caller's DoorLockKeyInfo; this class neither validates
     * it nor tracks which keys exist.
     */
    public void deleteKeyInfo(String mac, DoorLockKeyInfo keyInfo, DeleteKeyInfoCallback callback) {
        ((DeviceControlInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceControlInterceptor.class)).deleteKeyInfo(mac, keyInfo, callback);
    }

    public void addKeyInfo(String mac, DoorLockKeyInfo keyInfo, AddKeyInfoCallback callback) {
        ((DeviceControlInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceControlInterceptor.class)).addKeyInfo(mac, keyInfo, callback);
    }

    public void startConfigZigbeeNet(String mac, ConfigZigbeeNetCallback callback) {
        ((DeviceControlInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceControlInterceptor.class)).startConfigZigbeeNet(mac, callback);
    }

    public void doUnLock(String mac, DoorLockCommonCallback callback) {
        ((DeviceControlInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceControlInterceptor.class)).doUnLock(mac, callback);
    }

    public void setKeyInfoState(String mac, DoorLockKeyInfo keyInfo, SetKeyInfoStateCallback callback) {
        ((DeviceControlInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceControlInterceptor.class)).setKeyInfoState(mac, keyInfo, callback);
    }

    /**
     * The state byte for the volume setting is forwarded unchecked; the lock's answer comes back
     * through the DoorLockLocalSettingCallback.
     */
    public void configVolumeSetting(String mac, byte state, DoorLockLocalSettingCallback callback) {
        ((DeviceControlInterceptor) CommandInterceptorManager.getInstance().getInterceptor(DeviceControlInterceptor.class)).configVolumeSetting(mac, state, callback);
    }

    /**
     * Stores or replaces the home id for this MAC in memory only. securityAgreement reads it to
     * pick the home-id comparison path.
     */
    public void addHomeId(String mac, String homeId) {
        homeIds.put(mac, homeId);
    }

    /**
     * Once the id is removed, the next securityAgreement for this MAC falls back to admin
     * authentication.
     */
    public void removeHomeId(String mac) {
        homeIds.remove(mac);
    }

    /**
     * The MCU upgrade calls below each forward to McuOtaInterceptor. This class keeps no upgrade
     * progress of its own, so the order of steps is left to the caller and the interceptor.
     */
    public void queryMcuOta(String mac, StartMcuOtaCallback callback) {
        ((McuOtaInterceptor) CommandInterceptorManager.getInstance().getInterceptor(McuOtaInterceptor.class)).queryMcuOta(mac, callback);
    }

    /**
     * checkSize is passed through unchanged to the interceptor's data check.
     */
    public void checkMcuOtaData(String mac, int checkSize, CheckMcuOtaDataCallback callback) {
        ((McuOtaInterceptor) CommandInterceptorManager.getInstance().getInterceptor(McuOtaInterceptor.class)).checkMcuOtaData(mac, checkSize, callback);
    }

    public void compareMcuOta(String mac, CompareMcuOtaCallback callback) {
        ((McuOtaInterceptor) CommandInterceptorManager.getInstance().getInterceptor(McuOtaInterceptor.class)).compareMcuOta(mac, callback);
    }

    /**
     * Each call forwards one otaData array as given; this class does not split or count chunks.
     */
    public void sendMcuOtaData(String mac, byte[] otaData, SendMcuOtaDataCallback callback) {
        ((McuOtaInterceptor) CommandInterceptorManager.getInstance().getInterceptor(McuOtaInterceptor.class)).sendMcuOtaData(mac, otaData, callback);
    }

    public void sendMcuOtaDataEnd(String mac, SendMcuOtaDataEndCallback callback) {
        ((McuOtaInterceptor) CommandInterceptorManager.getInstance().getInterceptor(McuOtaInterceptor.class)).sendMcuOtaDataEnd(mac, callback);
    }

    /**
     * Closes the upgrade sequence through the interceptor, and the outcome is reported via
     * EndMcuOtaCallback.
     */
    public void endMcuOta(String mac, EndMcuOtaCallback callback) {
        ((McuOtaInterceptor) CommandInterceptorManager.getInstance().getInterceptor(McuOtaInterceptor.class)).endMcuOta(mac, callback);
    }
}
