/*
 * Wraps one scan result: the BluetoothDevice, the raw advertisement bytes, signal strength and
 * timestamp, plus a security status that callers set. getBleDeviceType runs parseManufacturerData
 * over scanRecord and reads characters 4–5 of the resulting hex string to choose the chip
 * platform. Equality rests on the MAC address alone. The Parcelable methods carry four of the five
 * data fields.
 */
package com.branoro.doorlock.msmart.openapi.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.util.ByteConverterUtil;

import java.util.Arrays;

/**
 * 蓝牙扫描匹配到的设备信息
 */
public class DoorLockDevice implements Parcelable {

    public BluetoothDevice bluetoothDevice;
    /**
     * Raw advertisement payload: a run of structures, each made of a length byte, a type byte and
     * data; parseManufacturerData walks it.
     */
    public byte[] scanRecord;
    public int rssi;
    public long timestampNanos;
    public static final int SECURITING = 0;
    public static final int SECURITY_SUCCESS = 1;
    public static final int SECURITY_FAILED = 2;
    /**
     * Starts at SECURITING (0), and is back at 0 on any instance rebuilt from a Parcel because
     * writeToParcel does not write it.
     */
    public int securityStatus = 0;

    public DoorLockDevice() {
    }

    /**
     * 获取唯一标识
     */
    public String getKey() {
        if (bluetoothDevice != null) {
            // String concatenation turns a null name into the text "null" ahead of the address.
            return bluetoothDevice.getName() + bluetoothDevice.getAddress();
        } else {
            return "";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DoorLockDevice device = (DoorLockDevice) obj;
        // Two instances without a bluetoothDevice both have a null MAC, which TextUtils.equals
        // counts as equal.
        return TextUtils.equals(this.getMac(), device.getMac());
    }

    public BleDeviceType getBleDeviceType(){
        String manufData = parseManufacturerData(this.scanRecord);
        // A null string, an empty string, one shorter than six characters, or any value other than
        // "03" at characters 4–5 gives Qualcomm.
        if (!TextUtils.isEmpty(manufData) && manufData.length() >= 6) {
            String match_manufacturer_data = manufData.substring(4, 6);
            if (TextUtils.equals(match_manufacturer_data, "03")) {
                return BleDeviceType.Beken;//博通方案
            } else {
                return BleDeviceType.Qualcomm;//高通方案
            }
        } else {
            return BleDeviceType.Qualcomm;//高通方案
        }
    }

    public String parseManufacturerData(byte[] scanRecord){
        if (scanRecord == null) {
            return null;
        }
        int index = 0;
        String manufacturerdata = null;
        try {
            while (index < scanRecord.length) {
                // The length counts the type byte plus the data; masking with 0xff reads it as
                // unsigned.
                int length = scanRecord[index++] & 0xff;
                //Zero value indicates that we are done with the record now
                if (length == 0) break;

                // Each 0xff structure overwrites manufacturerdata, so if several appear the last
                // one wins.
                int type = scanRecord[index++] & 0xff;

                // if the type is 0xff, the all the next bytes comprise a frame
                if (type == 0xff) {
                    byte[] manufacturerBytes;
                    // The array holds length bytes, but at most ten data bytes are copied, so any
                    // tail stays zero. For example, 05 ff 01 02 03 04 gives loc_len 4 and passes
                    // 01 02 03 04 00 to the hex converter.
                    int loc_len = length - 1;
                    if (loc_len > 10) {
                        loc_len = 10;
                    }
                    manufacturerBytes = new byte[length];
                    System.arraycopy(scanRecord, index, manufacturerBytes, 0, loc_len);
                    manufacturerdata = ByteConverterUtil.bytesToHexString(manufacturerBytes);
                    BleLog.i("manufacturerData : " + manufacturerdata);
                }
                // Skips the data, since index already stands past the type byte. If 0xff data runs
                // past the array, arraycopy throws and the catch returns null.
                index += length - 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return manufacturerdata;
    }

    /**
     * 获取MAC地址
     */
    public String getMac() {
        if (bluetoothDevice != null) {
            return bluetoothDevice.getAddress();
        } else {
            return null;
        }
    }

    /**
     * 获取设备名称
     */
    public String getName() {
        if (bluetoothDevice != null) {
            return bluetoothDevice.getName();
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "DoorLockDevice{" +
                "bluetoothDevice=" + bluetoothDevice +
                ", scanRecord=" + Arrays.toString(scanRecord) +
                ", rssi=" + rssi +
                ", timestampNanos=" + timestampNanos +
                ", securityStatus=" + securityStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeParcelable(this.bluetoothDevice, flags);
        dest.writeByteArray(this.scanRecord);
        dest.writeInt(this.rssi);
        dest.writeLong(this.timestampNanos);
    }

    public DoorLockDevice(Parcel in) {
        this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.scanRecord = in.createByteArray();
        this.rssi = in.readInt();
        this.timestampNanos = in.readLong();
    }

    public static final Creator<DoorLockDevice> CREATOR = new Creator<DoorLockDevice>() {
        @Override
        public DoorLockDevice createFromParcel(Parcel source) {
            return new DoorLockDevice(source);
        }

        @Override
        public DoorLockDevice[] newArray(int size) {
            return new DoorLockDevice[size];
        }
    };
}
