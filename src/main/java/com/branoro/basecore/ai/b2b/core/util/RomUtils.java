/*
 * Identifies the device's ROM family and model from system properties and Build fields. A static
 * initializer runs once at class load and reads two version properties, stored lowercased in
 * sMiuiVersionName and sFlymeVersionName. It prefers build.prop under
 * Environment.getRootDirectory(), read only below API 26, and otherwise calls
 * android.os.SystemProperties.get through reflection. The is* methods then compare these cached
 * strings, or Build.MANUFACTURER, BOARD and MODEL, against the constants. A name stays null when
 * no value is found, and isMIUI, isFlyme and the isMIUIV* checks return false for null.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RomUtils {
    public static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    public static final String KEY_FLYME_VERSION_NAME = "ro.build.display.id";

    public static String sMiuiVersionName;
    public static String sFlymeVersionName;

    public static final String FLYME = "flyme";
    public static final String ZTEC2016 = "zte c2016";
    public static final String ZUKZ1 = "zuk z1";
    public static final String[] MEIZUBOARD = { "m9", "M9", "mx", "MX" };

    static {
        Properties properties = new Properties();

        // From API 26 the file is not read, so properties stays empty and every lookup falls
        // through to reflection.
        if (Build.VERSION.SDK_INT < 26) {
            FileInputStream fileInputStream = null;

            try {
                fileInputStream = new FileInputStream(new File(
                        Environment.getRootDirectory(), "build.prop"));
                properties.load(fileInputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {

                    }
                }
            }
        }

        // 优先取 build.prop 中的值，取不到时再通过 SystemProperties 反射获取
        try {
            // If SystemProperties or its get(String) cannot be found, getLowerCaseName is never
            // called, so both names stay null even when build.prop had the values.
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method method = spClass.getDeclaredMethod("get", String.class);
            sMiuiVersionName = getLowerCaseName(properties, method, KEY_MIUI_VERSION_NAME);
            sFlymeVersionName = getLowerCaseName(properties, method, KEY_FLYME_VERSION_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value from p when present, otherwise the reflective get result, lowercased. A
     * failed invoke leaves null.
     */
    public static @Nullable String getLowerCaseName(Properties p,
                                                     Method get, String key) {
        String name = p.getProperty(key);
        if (name == null) {
            try {
                name = (String) get.invoke(null, key);
            } catch (Exception ignored) {

            }
        }

        if (name != null) {
            name = name.toLowerCase();
        }
        return name;
    }

    /**
     * These are exact matches against the lowercased name, so a stored "V8" satisfies isMIUIV8 but
     * "v8.1" does not.
     */
    public static boolean isMIUIV5() {
        return "v5".equals(sMiuiVersionName);
    }

    public static boolean isMIUIV6() {
        return "v6".equals(sMiuiVersionName);
    }


    public static boolean isMIUIV7() {
        return "v7".equals(sMiuiVersionName);
    }
    public static boolean isMIUIV8() {
        return "v8".equals(sMiuiVersionName);
    }
    public static boolean isMIUIV9() {
        return "v9".equals(sMiuiVersionName);
    }
    /**
     * True for any non-empty version name, whatever its value.
     */
    public static boolean isMIUI() {
        //首先看是否有版本号
        boolean isVersion = TextUtils.isEmpty(sMiuiVersionName);
        if (isVersion) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isXiaomi() {
        //是否小米手机
        String brand = android.os.Build.MANUFACTURER;
        // MANUFACTURER is lowercased first, so the comparison ignores case.
        String brand1 = brand.toLowerCase();
        return brand1.equals("xiaomi");
    }

    public static boolean isMeizu(){
        // 从硬件板型和系统名字两方面判断魅族手机
        return isPhone(MEIZUBOARD) || isFlyme();
    }

    public static boolean isPhone(String[] board) {
        String device_board = android.os.Build.BOARD;

        if (device_board == null) {
            return false;
        }

        // Build.BOARD is compared exactly and case-sensitively with each entry, so MEIZUBOARD
        // lists each name in both cases.
        for (String modle : board) {
            if (device_board.equals(modle)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFlyme() {
        boolean isVersion = TextUtils.isEmpty(sFlymeVersionName);
        // Substring test on the lowercased display id: any id whose lowercase form contains the
        // FLYME constant matches.
        if (!isVersion && sFlymeVersionName.contains(FLYME)) {
            return true;
        }
        return false;
    }

    /**
     * 5.2.4为分界线，低于5.2.4为低版本，其余默认按高版本处理
     */
    public static boolean isFlymeVersionHigher5_2_4() {
        // The flag starts at 1 (higher) and drops to 0 only when a parsed version is below 5.2.4.
        // A missing name or no regex match leaves it at 1.
        int isHigherVersion = 1;  // 本身不是MEIZU手机,是高版本
        if (sFlymeVersionName != null && !sFlymeVersionName.equals("")) {
            isHigherVersion = 1;
            // The pattern takes the first X.Y.Z whose last part is one digit, so an id containing
            // "5.1.12" yields "5.1.1". Every match therefore splits into exactly three parts.
            Matcher matcher = Pattern.compile("(\\d+\\.){2}\\d").matcher(sFlymeVersionName);
            // 先搜寻正则中的字符串是否存在
            if (matcher.find()){
                String stringVersion = matcher.group();
                if (stringVersion != null && !stringVersion.equals("")) {
                    String stringVersionTemp[] = stringVersion.split("\\.");
                    // 只有在2个.的情况下才进行大版本的区分；否则默认高版本
                    if (stringVersionTemp.length == 3){
                        // Major, then minor, then patch are compared: 5.1.9 and 5.2.3 give 0,
                        // while 5.2.4 and 6.0.0 give 1.
                        if (Integer.valueOf(stringVersionTemp[0]) < 5){
                            isHigherVersion = 0;  // 5以下
                        } else {
                            if (Integer.valueOf(stringVersionTemp[0]) > 5){
                                isHigherVersion = 1;
                            }else {   // 等于5
                                if (Integer.valueOf(stringVersionTemp[1]) < 2) { // 是5，小于2，肯定是5_2以下
                                    isHigherVersion = 0;
                                }else {
                                    if (Integer.valueOf(stringVersionTemp[1]) > 2) { // 大于5.2
                                        isHigherVersion = 1;
                                    }
                                    else {   //  是5.2  比较最后的
                                        if (Integer.valueOf(stringVersionTemp[2]) < 4){   //小于5.2.4
                                            isHigherVersion = 0;
                                        } else {  // 大于等于的5.2.4
                                            isHigherVersion = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns true only for devices isMeizu accepts, so any other device gets false even
        // though the flag defaults to 1.
        if (isMeizu() && isHigherVersion == 1) {
            return true;
        }
        return false;
    }

    public static boolean isZUKZ1() {
        boolean result = false;
        // Substring match of ZUKZ1 on the lowercased Build.MODEL; a null MODEL gives false.
        String b = Build.MODEL;
        if (b != null) {
            b = b.toLowerCase();
            if (b.contains(ZUKZ1)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isZTKC2016() {
        boolean result = false;
        // Same lowercased substring test as isZUKZ1, this time against ZTEC2016.
        String b = Build.MODEL;
        if (b != null) {
            b = b.toLowerCase();
            if (b.contains(ZTEC2016)) {
                result = true;
            }
        }
        return result;
    }

}
