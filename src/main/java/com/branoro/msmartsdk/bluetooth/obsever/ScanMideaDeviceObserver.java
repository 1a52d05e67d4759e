/*
 * Turns raw scan results into BleScanInfo objects for devices whose name starts with midea_, or
 * with midea_ plus deviceFilter when that is set, ignoring case. It walks the advertisement's
 * length-prefixed structures and picks the first manufacturer-specific block (type 0xFF) of at
 * least 5 bytes whose flags byte marks a type-1 device that is not yet configured. It then fills
 * BleScanInfo from the name, the flags, the id bytes and the sn8 bytes. Unlike BaseObserver it
 * does not filter by MAC, and it reports at most one BleScanInfo per scan result.
 */
package com.branoro.msmartsdk.bluetooth.obsever;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.branoro.msmartsdk.bluetooth.model.BleDeviceModel;
import com.branoro.msmartsdk.bluetooth.model.BleScanInfo;
import com.branoro.msmartsdk.bluetooth.util.Bleutil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;
import java.util.Observable;

public abstract class ScanMideaDeviceObserver extends BaseObserver<BleScanInfo> {
    public String deviceFilter;

    /**
     * 按设备名称过滤：只接受名称以 "midea_" + deviceFilter 开头的设备，如果传入为空，接受所有 "midea_" 前缀的设备
     *
     * @param mac          设备 mac
     * @param deviceFilter 设备名称过滤条件
     */
    public ScanMideaDeviceObserver(String mac, String deviceFilter) {
        super(mac);
        this.deviceFilter = deviceFilter;
    }

    public void onError(int errorCode, String error) {
        LogUtils.e("xxx", errorCode + error);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg == null)
            return;


        // Arguments of any other type are ignored; a non-zero code goes to onError and stops
        // processing.
        if (arg instanceof BleDeviceModel) {
            //回调成功
            BleDeviceModel tmpDeviceModel = (BleDeviceModel) arg;
            if (tmpDeviceModel.getCode() == 0) {

            } else {
                //回调错误 返回错误码
                onError(tmpDeviceModel.getCode(), "scan failed");
                return;
            }

            //扫描到的数据
            BluetoothDevice device = tmpDeviceModel.getDevice();


            byte[] scanRecord = tmpDeviceModel.getScanRecord();
            // Names are compared in lowercase, so MIDEA_ and Midea_ also pass; a device with no
            // name is dropped.
            if (TextUtils.isEmpty(device.getName()) || !device.getName().toLowerCase().startsWith("midea_")) {
                return;
            }
            if (scanRecord == null || scanRecord.length <= 0)
                return;


            //过滤条件
            if (!TextUtils.isEmpty(deviceFilter)) {
                // With deviceFilter "ac", a device named midea_AC_1234 passes but midea_fa_1 is
                // dropped.
                if (!device.getName().toLowerCase().startsWith("midea_" + deviceFilter.toLowerCase())) {
                    return;
                }
            }

            LogUtils.d("scan device =", Util.bytesToHexString(scanRecord));
            // 广播包由若干 [长度][数据] 结构组成，数据首字节 0xFF 为厂商自定义数据
            int i = 0;
            int length = scanRecord.length;
            // Each structure is a length byte L followed by L bytes, the first of which is the AD
            // type. For a record starting 02 01 06 05 FF, the first pass reads L=2, copies 01 06
            // and moves i to 3; the second pass reads L=5 at index 3.
            while (length > i) {
                int tmp = scanRecord[i] & 0xFF;
                // A length running past the end of the record ends parsing without any callback. A
                // length byte of 0 only advances i by one, and the tmp > 0 check skips it.
                if (length > tmp && i + 1 + tmp <= length) {
                    byte[] b = new byte[tmp];
                    System.arraycopy(scanRecord, i + 1, b, 0, tmp);
                    i = i + tmp + 1;
                    if (tmp > 0) {
                        // b[0] is the type byte, so b[4] is the flags byte; manufacturer blocks
                        // shorter than 5 bytes are skipped.
                        if (b[0] == (byte) 0xFF && tmp >= 5) {
                            // Bit 0 gives the type, bit 1 configured, bit 2 configable and bit 3
                            // transport. Flags 0x0D give type 1, configured false, configable true
                            // and transport true.
                            int configableType = Bleutil.getValue(b[4], 0);
                            boolean configedBit = Bleutil.isBitV1(b[4], 1);
                            boolean isConfigable = Bleutil.isBitV1(b[4], 2);
                            boolean isCanTranport = Bleutil.isBitV1(b[4], 3);
                            // Only type-1 devices with the configured bit clear are reported; any
                            // other block lets the loop move on to the next structure.
                            if (configableType == 1 && !configedBit) {
                                BleScanInfo bleScanInfo = new BleScanInfo();

                                String deviceType = null;
                                String deviceId = null;
                                //设备类型

                                try {
                                    String tmpName = device.getName();
                                    // The text between the first and second underscore becomes
                                    // deviceType, so midea_ac_1234 gives ac. For a name such as
                                    // midea_ the split has no second element; the exception is
                                    // logged and deviceType stays unset.
                                    String[] vs = tmpName.split("_");
                                    deviceType = vs[1];
                                    bleScanInfo.setDeviceType(deviceType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.e("扫描到的设备类型不对");
                                }
                                // Bytes 5 and 6 form a little-endian 16-bit number: 0x34 then 0x12
                                // give 0x1234, stored as the decimal string 4660.
                                if (tmp >= 7) {
                                    byte[] tmpId = new byte[2];
                                    System.arraycopy(b, 5, tmpId, 0, 2);

                                    byte[] devId = tmpId;
                                    int a = devId[0] & 255;
                                    int b2 = (devId[1] & 255) << 8;
                                    deviceId = String.valueOf(b2 | a);
                                }
                                bleScanInfo.setProVersion(b[3]);
                                bleScanInfo.setDeviceBletype(configableType);
                                bleScanInfo.setCanTranport(isCanTranport);
                                bleScanInfo.setConfigable(isConfigable);
                                bleScanInfo.setConfiged(configedBit);
                                bleScanInfo.setDeviceId(null);
                                bleScanInfo.setRssi(tmpDeviceModel.getRssi());
                                bleScanInfo.setMac(device.getAddress());
                                bleScanInfo.setDeviceSubType(deviceId);
                                bleScanInfo.setName(device.getName());
                                if (tmp >= 7) {
                                    // Block bytes 7 to 14 are decoded with the default charset.
                                    // copyOfRange pads with zero bytes where the block ends before
                                    // byte 15, and sn8 stays null when the block is under 7 bytes.
                                    bleScanInfo.setSn8(new String(Arrays.copyOfRange(b, 7, 15)));
                                }

                                LogUtils.d("xxxxsn8", bleScanInfo.getSn8());
                                onDataChange(bleScanInfo);
                                return;

                            }

                        }


                    }

                } else {
                    return;
                }
            }
        }
    }

}
