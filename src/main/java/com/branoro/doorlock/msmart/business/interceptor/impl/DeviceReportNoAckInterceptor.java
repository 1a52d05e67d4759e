/*
 * Decodes unsolicited device reports that need no reply. For command type 0x02, byte 0 of the
 * parameter selects a report kind, and the remaining bytes are copied at fixed offsets into a bean
 * or plain values. The matching DataReportListener method is then called with the device object
 * that DoorLockManager holds for the given id. Each kind first checks a minimum length through
 * hasLength, so a short report is logged and fires no listener. The method returns true for any
 * type-0x02 command with a non-empty parameter, whether or not a kind matched.
 */
package com.branoro.doorlock.msmart.business.interceptor.impl;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.clj.fastble.utils.HexUtil;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.business.interceptor.CommandInterceptor;
import com.branoro.doorlock.msmart.business.protocol.Command;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockAlarmStatusInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockStatusInfo;
import com.branoro.doorlock.msmart.openapi.bean.McuFactoryInfo;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;

public class DeviceReportNoAckInterceptor extends CommandInterceptor {
    //拦截上报数据类型宏定义
    public byte typeFactoryInfoReport = 0x00;
    /**
     * Report kind codes compared with parameter byte 0; with these values, from 0x00 rising by
     * one, at most one branch below matches a report.
     */
    public byte typeLockStatusReport = 0x01;
    public byte typeLockSettingReport = 0x02;
    public byte typeAlarmStatusReport = 0x03;
    public byte typeDeleteKeyReport = 0x04;
    public byte typeCleanKeyReport = 0x05;
    public byte typeAddKeyReport = 0x06;

    /**
     * 数据拦截处理
     * !!!无需回复上报的从机数据
     *
     * @return 是否拦截
     */
    @Override
    public boolean intercept(String deviceId, Command command, DataReportListener listener) {
        BleLog.e("===============DeviceReportNoAckInterceptor intercept====================" + command.getCommandType());
        //查询回复
        if (command.getCommandType() == (byte) 0x02) {
            BleLog.i("---> report data:" + HexUtil.formatHexString(command.getParameter()));
            //数据处理
            byte[] parameter = command.getParameter();
            // A null or empty parameter has no kind byte, so the command is left unclaimed; the
            // empty check also keeps parameter[0] below from throwing.
            if (parameter == null) {
                BleLog.w("command.getParameter() is NULL.....");
                return false;
            }
            if (parameter.length == 0) {
                BleLog.w("command.getParameter() is empty.....");
                return false;
            }

            //生产商信息上报 -
            if (parameter[0] == typeFactoryInfoReport && hasLength(parameter, 7)) {
                McuFactoryInfo _mcuFactoryInfo = new McuFactoryInfo();
                _mcuFactoryInfo.setStartTimeYear(parameter[1]);
                _mcuFactoryInfo.setStartTimeMonth(parameter[2]);
                _mcuFactoryInfo.setStartTimeDay(parameter[3]);
                _mcuFactoryInfo.setStartTimeHour(parameter[4]);
                _mcuFactoryInfo.setStartTimeMinute(parameter[5]);
                _mcuFactoryInfo.setStartTimeSecond(parameter[6]);
                listener.onMcuFactoryInfoReport(DoorLockManager.getInstance().getDoorLockDevice(deviceId), _mcuFactoryInfo);
            }

            //门锁状态信息上报 -锁状态,锁状态变化的原因 -
            if (parameter[0] == typeLockStatusReport && hasLength(parameter, 12)) {
                DoorLockStatusInfo _doorLockStatusInfo = new DoorLockStatusInfo();
                _doorLockStatusInfo.setLockStatus(parameter[1]);
                _doorLockStatusInfo.setKeyInfoTypeOne(parameter[2]);
                _doorLockStatusInfo.setKeyIdOne(parameter[3]);
                _doorLockStatusInfo.setKeyInfoTypeTwo(parameter[4]);
                _doorLockStatusInfo.setKeyIdTwo(parameter[5]);
                _doorLockStatusInfo.setUnlockTimeYear(parameter[6]);
                _doorLockStatusInfo.setUnlockTimeMonth(parameter[7]);
                _doorLockStatusInfo.setUnlockTimeDay(parameter[8]);
                _doorLockStatusInfo.setUnlockTimeHour(parameter[9]);
                _doorLockStatusInfo.setUnlockTimeMinute(parameter[10]);
                _doorLockStatusInfo.setUnlockTimeSecond(parameter[11]);
                listener.onDoorLockStatusInfoReport(DoorLockManager.getInstance().getDoorLockDevice(deviceId), _doorLockStatusInfo);
            }
            //门锁配置信息上报 -门锁配置类型,门锁配置信息 -
            if (parameter[0] == typeLockSettingReport && hasLength(parameter, 3)) {
                if (parameter[1] == 1) {
                    listener.onDoorLockVolumeReport(DoorLockManager.getInstance().getDoorLockDevice(deviceId), parameter[2]);
                }
                if (parameter[1] == 2) {
                    listener.onDoorLockLanguageReport(DoorLockManager.getInstance().getDoorLockDevice(deviceId), parameter[2]);
                }
                if (parameter[1] == 3) {
                    listener.onDoorLockFingerInputReport(DoorLockManager.getInstance().getDoorLockDevice(deviceId), parameter[2] );
                }
            }

            //门锁异常报警信息上报 -报警类型,报警原因,报警时间 -
            if (parameter[0] == typeAlarmStatusReport && hasLength(parameter, 9)) {
                DoorLockAlarmStatusInfo _doorLockAlarmStatusInfo = new DoorLockAlarmStatusInfo();
                _doorLockAlarmStatusInfo.setAlarmType(parameter[1]);
                _doorLockAlarmStatusInfo.setAlarmReason(parameter[2]);
                _doorLockAlarmStatusInfo.setAlarmTimeYear(parameter[3]);
                _doorLockAlarmStatusInfo.setAlarmTimeMonth(parameter[4]);
                _doorLockAlarmStatusInfo.setAlarmTimeDay(parameter[5]);
                _doorLockAlarmStatusInfo.setAlarmTimeHour(parameter[6]);
                _doorLockAlarmStatusInfo.setAlarmTimeMinute(parameter[7]);
                _doorLockAlarmStatusInfo.setAlarmTimeSecond(parameter[8]);
                listener.onAlarmStatusInfoReport(DoorLockManager.getInstance().getDoorLockDevice(deviceId),_doorLockAlarmStatusInfo);
            }

            //删除钥匙信息上报 -操作状态,钥匙绑定的用户id,钥匙id,钥匙类型,待匹配钥匙的有效性开始时间 -
            if (parameter[0] == typeDeleteKeyReport && hasLength(parameter, 11)) {
                DoorLockKeyInfo _doorLockDeleteKeyInfo = new DoorLockKeyInfo();
                _doorLockDeleteKeyInfo.setUsrUniqueId(parameter[2]);
                // Reads the key id as unsigned, e.g. byte 0xC8 is -56 in Java and becomes -56 +
                // 256 = 200.
                int keyId = parameter[3] < 0 ? (parameter[3] + 256) : parameter[3];
                _doorLockDeleteKeyInfo.setKeyId(keyId);
                _doorLockDeleteKeyInfo.setKeyType(parameter[4]);
                // Time bytes are stored as the strings HexUtil.byteToHexString makes, not as
                // numbers.
                _doorLockDeleteKeyInfo.setStartTimeYear(HexUtil.byteToHexString(parameter[5]));
                _doorLockDeleteKeyInfo.setStartTimeMonth(HexUtil.byteToHexString(parameter[6]));
                _doorLockDeleteKeyInfo.setStartTimeDay(HexUtil.byteToHexString(parameter[7]));
                _doorLockDeleteKeyInfo.setStartTimeHour(HexUtil.byteToHexString(parameter[8]));
                _doorLockDeleteKeyInfo.setStartTimeMinute(HexUtil.byteToHexString(parameter[9]));
                _doorLockDeleteKeyInfo.setStartTimeSecond(HexUtil.byteToHexString(parameter[10]));
                listener.onDeleteKeyInfoReport(DoorLockManager.getInstance().getDoorLockDevice(deviceId), _doorLockDeleteKeyInfo, parameter[1]);
            }


            //清空钥匙信息上报 -钥匙类型,待匹配钥匙的有效性开始时间-
            if (parameter[0] == typeCleanKeyReport && hasLength(parameter, 8)) {
                DoorLockKeyInfo _doorLockCleanKeyInfo = new DoorLockKeyInfo();

                _doorLockCleanKeyInfo.setKeyType(parameter[1]);

                _doorLockCleanKeyInfo.setStartTimeYear(HexUtil.byteToHexString(parameter[2]));
                _doorLockCleanKeyInfo.setStartTimeMonth(HexUtil.byteToHexString(parameter[3]));
                _doorLockCleanKeyInfo.setStartTimeDay(HexUtil.byteToHexString(parameter[4]));
                _doorLockCleanKeyInfo.setStartTimeHour(HexUtil.byteToHexString(parameter[5]));
                _doorLockCleanKeyInfo.setStartTimeMinute(HexUtil.byteToHexString(parameter[6]));
                _doorLockCleanKeyInfo.setStartTimeSecond(HexUtil.byteToHexString(parameter[7]));
                listener.onCleanKeyInfoReport(DoorLockManager.getInstance().getDoorLockDevice(deviceId), _doorLockCleanKeyInfo);
            }


            //增加钥匙信息上报 -操作状态,钥匙绑定的用户id,钥匙id,钥匙类型,待匹配钥匙的有效性状态,待匹配钥匙的有效值,待匹配钥匙的有效性开始时间,用户状态,用户名密码长度,用户名密码,用户（密码）的创建时间戳 -
            if (parameter[0] == typeAddKeyReport && hasLength(parameter, 36)) {
                DoorLockKeyInfo _doorLockAddKeyInfo = new DoorLockKeyInfo();
                _doorLockAddKeyInfo.setUsrUniqueId(parameter[2]);
                _doorLockAddKeyInfo.setKeyId(parameter[3]);
                _doorLockAddKeyInfo.setKeyType(parameter[4]);
                _doorLockAddKeyInfo.setKeyValidType(parameter[5]);
                int _keyValidValue = (parameter[6] << 24) + (parameter[7] << 16) + (parameter[8] << 8) + parameter[9];
                _doorLockAddKeyInfo.setKeyValidValue(_keyValidValue);
                _doorLockAddKeyInfo.setStartTimeYear(HexUtil.byteToHexString(parameter[10]));
                _doorLockAddKeyInfo.setStartTimeMonth(HexUtil.byteToHexString(parameter[11]));
                _doorLockAddKeyInfo.setStartTimeDay(HexUtil.byteToHexString(parameter[12]));
                _doorLockAddKeyInfo.setStartTimeHour(HexUtil.byteToHexString(parameter[13]));
                _doorLockAddKeyInfo.setStartTimeMinute(HexUtil.byteToHexString(parameter[14]));
                _doorLockAddKeyInfo.setStartTimeSecond(HexUtil.byteToHexString(parameter[15]));
                _doorLockAddKeyInfo.setUsrKeyState(parameter[16]);
                // Appends up to byte 17's count of bytes from offset 18, each as its signed
                // decimal number with no separator, so 01 02 0A gives "1210"; a negative count
                // appends nothing and the loop stops at the array end.
                byte _usrKeyLength = parameter[17];
                StringBuilder _stringBuilder = new StringBuilder();
                for (int i = 0; i < _usrKeyLength && 18 + i < parameter.length; i++) {
                    _stringBuilder.append(parameter[18 + i]);                 //将byte[]数组中的每个值循环添加到builder中
                }
                _doorLockAddKeyInfo.setPassword(_stringBuilder.toString());
                // Creation time is read at fixed offsets 30 to 35, whatever the length in byte 17.
                _doorLockAddKeyInfo.setCreateTimeYear(HexUtil.byteToHexString(parameter[30]));
                _doorLockAddKeyInfo.setCreateTimeMonth(HexUtil.byteToHexString(parameter[31]));
                _doorLockAddKeyInfo.setCreateTimeDay(HexUtil.byteToHexString(parameter[32]));
                _doorLockAddKeyInfo.setCreateTimeHour(HexUtil.byteToHexString(parameter[33]));
                _doorLockAddKeyInfo.setCreateTimeMinute(HexUtil.byteToHexString(parameter[34]));
                _doorLockAddKeyInfo.setCreateTimeSecond(HexUtil.byteToHexString(parameter[35]));
                listener.onAddKeyInfoReport(DoorLockManager.getInstance().getDoorLockDevice(deviceId), _doorLockAddKeyInfo, parameter[1]);
            }


            // Claims the command even when no kind matched or a length check failed, so such
            // reports end here after at most a log line.
            return true;
        }
        return false;
    }

    /**
     * Returns whether the array holds at least length bytes, logging the actual length when not;
     * callers test the kind first, so only a matching report is logged as short.
     */
    private static boolean hasLength(byte[] parameter, int length) {
        if (parameter.length < length) {
            BleLog.w("report data too short: " + parameter.length);
            return false;
        }
        return true;
    }


}
