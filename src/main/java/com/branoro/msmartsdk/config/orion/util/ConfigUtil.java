/*
 * Provides provisioning helpers: it builds the BLE network command, with the password encrypted by
 * AesCBC, and converts device serial numbers between full and short forms. It also holds step
 * codes and BLE UUIDs. recombindSn and getReallySn undo each other for 22- and 15-character
 * serials. getModelNum reads 1010 from an expanded 15-character serial.
 */
package com.branoro.msmartsdk.config.orion.util;

import android.text.TextUtils;

public class ConfigUtil {

    public static final String CLIENT_ID     = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String APP_ID        = "YOUR_APP_ID";

    /**
     * Compared with characters 9–16 of a long serial in getReallySn; the 15-character prefix in
     * recombindSn puts exactly this value there.
     */
    public static final String S_XIAOMEI_SN8 = "00001010";
    public static final String IV_PARAM = "0000000000000000";
    /**
     * Same value as AesCBC.KEY, and used as the AES key for the password in getBleConnCmd.
     */
    public static final String LZK_KDLKSI_KCLKI = "~linkplayble@#==";

    public static final int S_CONFIG_GETTOKENJSON = 1000;//获取公参
    public static final int S_CONFIG_AUTHOR = 1100;//设备认证
    public static final int S_CONFIG_SETWIFIINFO = 1200;//设置wifi信息
    public static final int S_CONFIG_ADD_NETWORK = 1300; //路由认证
    public static final int S_CONFIG_GET_DEVICEINFO = 1400;//获取设备信息
    public static final int UPDATE_MOBILE_CONTROL_SPEAKER = 1500;  //校验更新手控表音箱状态
    public static final int CONFIG_DEVICE_TO_ZY_CLOUD  = 1600;   //配网成功將设备信息上报到中央云
    public static final int SYNC_USER_SINGLE_PLATFORM_DEVICES = 1700;  //同步用户单平台设备信息

    /**
     * Custom 128-bit UUIDs for the provisioning service and its characteristics, separate from
     * those in BLEProfile.
     */
    public static final String UUID_SERVICE = "1B7E8251-2877-41C3-B46E-CF057C562023";
    public static final String UUID_ROUTER_SSID = "ACA0EF7C-EEAA-48AD-9508-19A6CEF6B356";
    public static final String UUID_ROUTER_PASSWORD   = "40B7DE33-93E4-4C8B-A876-D833B415A6CE";
    public static final String UUID_AUTHCODE          = "40B7DE33-93E4-4C8B-A876-D833B415C759";
    public static final String UUID_CAP               = "CAC2ABA4-EDBB-4C4A-BBAF-0A84A5CD93A1";
    public static final String UUID_HIDEN             = "CAC2ABA4-EDBB-4C4A-BBAF-0A84A5CD26C7";

    /**
     * Returns CONNECT_NET_CMD with the SSID bytes passed through HexUtil.encodeHexStr and the
     * password encrypted by AesCBC.encrypt. Any exception gives null, including one from a null
     * SSID or password.
     */
    public static String getBleConnCmd(String wifiName ,String pwd){
        String result;
        try {
            String  selfPwd = AesCBC.getInstance().encrypt(pwd, "ascii",LZK_KDLKSI_KCLKI, IV_PARAM);
            result   = String.format(BLEProfile.CONNECT_NET_CMD,HexUtil.encodeHexStr(wifiName.getBytes()),selfPwd);
            // Strips the newlines that Base64.DEFAULT puts into the encrypted password, so the
            // command stays on one line.
            result   = result.replace("\n","");
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 取sn第9~17位中的后4位作为型号，sn不足32位或解析失败时返回1010
     */
    public static int getModelNum(String sn) {
        // A null sn throws NullPointerException at the length check, because that check sits
        // outside the try.
        int ret = 1010;
        if(sn.length() < 32) {
            ret = 1010;
        } else {
            // For 00001C00100001010 followed by 15 characters, characters 9–16 are 00001010 and
            // the last four parse to 1010. A non-numeric slice throws and falls back to 1010.
            String SllID = sn.substring(9, 17);
            try {
                ret = Integer.valueOf(SllID.substring(4, SllID.length()));
            } catch (Exception e) {
                e.printStackTrace();
                ret = 1010;
            }

        }
        return ret;
    }


    /**
     *
     * @param sn  real_sn
     * @return get the sigle sn .real
     */
    public static  String  getReallySn(String sn){
        // Serials of up to 22 characters are returned unchanged. Longer ones need 1c (in any case)
        // at positions 4–5, otherwise null is returned.
        String real_sn = sn ;
        if(sn.length() <= 22){
            return sn;
        }else {
            String ruleStr = sn.substring(4,6);
            if("1c".equalsIgnoreCase(ruleStr)){
                // For the 15-character form made by recombindSn these characters equal
                // S_XIAOMEI_SN8, and substring(17) gives back the 15 characters.
                String model =sn.substring(9,17); //获取sn8码
                if(S_XIAOMEI_SN8.equals(model)){
                    real_sn = sn.substring(17);
                }else {//取22 位sn
                    // For the 22-character form made by recombindSn this returns the original 22
                    // characters. Serials of 23–27 characters that reach this line throw
                    // StringIndexOutOfBoundsException.
                    real_sn = sn.substring(6,28);
                }
            }else {
                return null;
            }
        }
        return real_sn;
    }


    /**
     * 把22位或15位的sn补全为完整sn，其他长度原样返回
     * @param sn
     * @return
     */
    public static  String recombindSn(String sn) {
        String real_sn = sn;
        // Null or empty input is returned unchanged.
        if(TextUtils.isEmpty(sn)){
            return real_sn;
        }else if(sn.length() == 22){
            real_sn = "00001C" + sn +"0000";
        }else if(sn.length() == 15){
            real_sn =  "00001C00100001010" + sn;
        }
        return real_sn;
    }
}
