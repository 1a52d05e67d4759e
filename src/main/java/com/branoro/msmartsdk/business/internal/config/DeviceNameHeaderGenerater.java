/*
 * Maps a device type code to a display name header, using Chinese labels when the app's current
 * language is Chinese and English labels otherwise. A bare two-character code is first given a
 * "0x" prefix, then compared case-insensitively against a fixed set of codes. Unknown codes yield
 * null. The language is read from the resources of the context held by SDKContext, so that context
 * must exist before this is called.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Locale;

public class DeviceNameHeaderGenerater {

    /**
     * Both language branches test the same codes in the same order and differ only in the label,
     * so the result depends on the code and the current language only.
     */
    public static String getDeviceNameHeaderByType(String deviceType) {
        // Null and "" are rejected here with a warning, so the prefix step and the comparisons
        // below never see an empty value.
        if (TextUtils.isEmpty(deviceType)) {
            LogUtils.w("getDeviceNameByType but deviceType is Null.....");
            return null;
        }

        // Only exactly two characters get the prefix: "AC" becomes "0xAC", while "0xAC" is four
        // characters and passes through unchanged. A one- or three-character code such as "A" gets
        // no prefix, matches no branch and ends with a null header.
        if (deviceType.length() == 2) {
            deviceType = "0x" + deviceType;
        }

        String deviceNameHeader = null;
        // Locale.CHINESE.getLanguage() is "zh", so any resources locale whose language code ends
        // with "zh" takes the Chinese labels. Every other language, including an empty language
        // code, falls to the English branch below.
        if (SDKContext.getInstance().getContext().getResources().getConfiguration().locale.getLanguage().endsWith(Locale.CHINESE.getLanguage())) {
            // equalsIgnoreCase lets "0xac", "0XAC" and "0xAC" all match the same branch. The first
            // matching branch wins, and no branch falls through to another.
            if ("0x16".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "智能网关";
            } else if ("0xAC".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "空调";
            } else if ("0xDA".equalsIgnoreCase(deviceType) || "0xDB".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "洗衣机";
            } else if ("0xCA".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "冰箱";
            } else if ("0xE2".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "电热水器";
            } else if ("0xE3".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "燃气热水器";
            } else if ("0xCD".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "空气能热水器";
            } else if ("0xCC".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "中央空调";
            } else if ("0xDC".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "干衣机";
            } else if ("0xED".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "净水机";
            } else if ("0xFC".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "空气净化器";
            } else if ("0xFA".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "风扇";
            } else if ("0xB8".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "吸尘器";
            } else if ("0xA1".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "除湿机";
            } else if ("0xFD".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "加湿器";
            } else if ("0xFE".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "空调扇";
            } else if ("0xF1".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "破壁机";
            } else if ("0x15".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "电水壶";
            } else if ("0x10".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "智能插座";
            } else if ("0xB2".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "蒸汽炉";
            } else if ("0xB6".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "抽油烟机";
            } else if ("0xE1".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "洗碗机";
            } else if ("0xEA".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "电饭煲";
            } else if ("0xB0".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "微波炉";
            } else if ("0xB1".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "烤箱";
            } else if ("0xB4".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "烤箱";
            } else if ("0xB7".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "燃气炉";
            } else if ("0xEB".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "烹饪机";
            } else if ("0xCE".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "新风机";
            } else if ("0xCF".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "暖家地暖";
            }
        } else {
            // This branch must list the same codes as the Chinese branch. A code added to only one
            // branch returns null whenever the other language is active.
            if ("0x16".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Gateway";
            } else if ("0xAC".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Air Conditioner";
            } else if ("0xDA".equalsIgnoreCase(deviceType) || "0xDB".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Washing Machine";
            } else if ("0xCA".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Refrigerator";
            } else if ("0xE2".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Electric Water Heater";
            } else if ("0xE3".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Gas Water Heater";
            } else if ("0xCD".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Air Source Heat Pump Heater";
            } else if ("0xCC".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Central Air Conditioner";
            } else if ("0xDC".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Dryer";
            } else if ("0xED".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Water Purifier";
            } else if ("0xFC".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Air Purifier";
            } else if ("0xFA".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Fan";
            } else if ("0xB8".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Vacuum";
            } else if ("0xA1".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Dihumidifier";
            } else if ("0xFD".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Humidifier";
            } else if ("0xFE".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Air Cooler";
            } else if ("0xF1".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Blender";
            } else if ("0x15".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Electric Kettle";
            } else if ("0x10".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Smart Power Plug";
            } else if ("0xB2".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Steam Oven";
            } else if ("0xB6".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Range Hood";
            } else if ("0xE1".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Dish Washer";
            } else if ("0xEA".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Rice Cooker";
            } else if ("0xB0".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Microwave";
            } else if ("0xB1".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Oven";
            } else if ("0xB4".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Oven";
            } else if ("0xB7".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Gas Stove";
            } else if ("0xEB".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Cooking Machine";
            } else if ("0xCE".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Fresh Air Ventilator";
            } else if ("0xCF".equalsIgnoreCase(deviceType)) {
                deviceNameHeader = "Floor Heating";
            }
        }
        // The log records the normalised code, for example "0xAC" rather than "AC", together with
        // the header, which may be null.
        LogUtils.i("getDeviceNameHeaderByType deviceType : " + deviceType + " , deviceNameHeader : " + deviceNameHeader);
        // Null comes back both for empty input and for unmatched codes, so callers must handle
        // null in either case.
        return deviceNameHeader;
    }

}
