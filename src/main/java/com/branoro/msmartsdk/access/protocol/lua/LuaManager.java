/*
 * Keeps one LuaState per device type, built from the newest matching script in the app's files
 * directory, and uses it to translate between JSON and device bytes. A script is found by the name
 * pattern T_0000_<TYPE>_<version>.lua, read line by line, passed through daesWithKey with the app
 * key and run once, and the state is then cached in luaStates. encodeJsonToByte and
 * decodeByteToJson call the script's jsonToData and dataToJson globals with one string in and one
 * out, and lock the state while its stack is in use. File helpers report versions and delete the
 * older of two scripts.
 */
package com.branoro.msmartsdk.access.protocol.lua;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.concurrent.ConcurrentHashMap;

public class LuaManager {

    public static final String LOG_TAG = "LuaManager";
    public static final String luaSuffix = ".lua";
    public static LuaManager instance;
    public static final String nameSeparator = "_";
    public static final String jsonToDataFunc = "jsonToData";
    public static final String dataToJsonFunc = "dataToJson";
    /**
     * Keyed by the device type string given to createLuaState; a cached state is reused until it
     * is removed from the map.
     */
    public ConcurrentHashMap<String, LuaState> luaStates = new ConcurrentHashMap<>();

    public static LuaManager getInstance() {
        if (instance == null) {
            instance = new LuaManager();
        }
        return instance;
    }

    public String getLuaFilePath(String deviceType) {
        File file = findLatestLuaFile(deviceType);
        if (file != null) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Returns the third underscore-separated field of the newest file's name as an int. For
     * "T_0000_719_00004.lua", subName is "T_0000_719_00004", the split gives [T, 0000, 719,
     * 00004], and 719 is returned. No matching file, or a non-numeric field, gives 0.
     */
    public int getLuaFileVersion(String deviceType) {
        File file = findLatestLuaFile(deviceType);
        if (file != null) {
            String fileName = file.getName();
            int index = fileName.indexOf(luaSuffix);
            String subName = fileName.substring(0, index);

            LogUtils.d(LOG_TAG, "The name is :" + subName);

            String[] split2 = subName.split(nameSeparator);
            try {
                int type1 = Integer.parseInt(split2[2]);
                return type1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public File getLuaFileDir() {
        return SDKContext.getInstance().getContext().getFilesDir();
    }

    /**
     * Returns false when findOldLuaFile finds nothing. It returns true otherwise, and the result
     * of File.delete is not checked.
     */
    public boolean deleteOldLuaFile(String typeValue) {
        File file = findOldLuaFile(typeValue);
        if (file != null && file.exists()) {
            file.delete();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Logs the path of every file in the directory, not only the .lua scripts.
     */
    public void dumpFiles() {
        File[] files = getLuaFileDir().listFiles();
        for (File f : files) {
            LogUtils.d(LOG_TAG, "--->lua file:" + f.getAbsolutePath());
        }
    }

    /**
     * 根据传递过来的json给设备
     *
     * @param deviceType
     * @param json       json数据
     * @return byte[] 数据
     */
    public byte[] encodeJsonToByte(String deviceType, String json) {
        LogUtils.d(LOG_TAG, "The encodeJsonToByte request json:" + json);
        String hexStr;
        // The state is null when no script file exists for the type, and then nothing is encoded.
        LuaState luaState = createLuaState(deviceType);
        if (luaState == null) {
            return null;
        }
        // Holding the state's lock keeps the pushes, the call and the result read from
        // interleaving with another thread using the same device type.
        synchronized (luaState) {
            luaState.getGlobal(jsonToDataFunc);
            luaState.pushString(json);
            // One argument in and one result out; on failure the stack is logged and null is
            // returned.
            if (!luaState.pcall(1, 1)) {
                luaState.dumpStack();
                return null;
            }

            // The script returns a hex string, and popping it leaves the stack as it was before
            // getGlobal.
            hexStr = luaState.tostring(-1);
            luaState.pop(1);

        }

        // The hex string is converted twice, once for the log line and once for the return value.
        LogUtils.d(LOG_TAG, "The encodeJsonToByte response byte[]:" + Util.bytesToSpaceHexString(Util.hexStringToBytes(hexStr)));

        return Util.hexStringToBytes(hexStr);
    }

    /**
     * convert byte to json
     *
     * @param deviceType
     * @return json
     */
    public String decodeByteToJson(String deviceType, String bytesString) {
        LogUtils.d(LOG_TAG, "The decodeByteToJson request json:" + bytesString);
        String json;
        // Follows the same stack steps as encoding but calls dataToJson. Here bytesString receives
        // the whole JSON envelope, with the device bytes already hex-encoded inside it.
        LuaState luaState = createLuaState(deviceType);
        if (luaState == null) {
            return null;
        }
        synchronized (luaState) {
            luaState.getGlobal(dataToJsonFunc);
            luaState.pushString(bytesString);
            if (!luaState.pcall(1, 1)) {
                luaState.dumpStack();
                return null;
            }
            json = luaState.tostring(-1);
            luaState.pop(1);
        }
        LogUtils.d(LOG_TAG, "The decodeByteToJson response json:" + json);
        return json;
    }

    /**
     * create LuaState object
     *
     * @param key luaState key
     * @return LuaState
     */
    public synchronized LuaState createLuaState(String key) {
        // The method is synchronized, so two threads asking for a new type at the same moment
        // cannot both build and cache a state for it.
        String script;
        if (!luaStates.containsKey(key)) {
            script = getEncryptLuaScript(key);
            if (script == null) {
                return null;
            }
            LuaState luaState = new LuaState();
            try {
                luaState.openlibs();
                // The file text is not run as is; daesWithKey with the SDK app key produces the
                // string that is executed.
                String realScript = EncodeAndDecodeUtils.getInstance().daesWithKey(script, SDKContext.getInstance().getAppKey());

                // A script that fails to run is still cached, so later calls reuse this state and
                // fail at pcall instead of loading the file again.
                if (!luaState.doString(realScript)) {
                    luaState.dumpStack();
                } else {
                    LogUtils.d(LOG_TAG, "Create LuaState Success, DeviceType :" + key);
                }
                luaStates.put(key, luaState);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return luaState;
        } else {
            return luaStates.get(key);
        }
    }

    /**
     * delete LuaState object
     *
     * @param key
     */
    public synchronized void deleteLuaState(int key) {
        if (luaStates.containsKey(key)) {
            luaStates.remove(key);
        }
    }

    /**
     * Decodes two hex digits into each output byte, so "0aff" gives {0x0a, (byte) 0xff}. A
     * trailing odd digit is ignored, and any non-hex pair makes the whole result null.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            try {
                int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
                result[i] = (byte) (high);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    /**
     * Line terminators are dropped, so the lines of the file are joined into one string. The
     * result is null when there is no matching file or reading throws.
     */
    public String getEncryptLuaScript(String deviceTypeValue) {
        StringBuilder builder = new StringBuilder();
        File file = findLatestLuaFile(deviceTypeValue);
        if (file != null) {
            try {
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String str;
                str = bufferedReader.readLine();
                while (str != null) {
                    builder.append(str);
                    str = bufferedReader.readLine();
                }
                bufferedReader.close();
            } catch (Exception e) {
                return null;
            }
            return builder.toString();
        }
        return null;
    }


    /**
     * For example, "ac" gives "T_0000_AC_"; the filters upper-case each file name before matching,
     * so the case of the name does not matter.
     */
    private String buildLuaFilePrefix(String deviceTypeValue) {
        StringBuilder builder = new StringBuilder();
        builder.append("T_");
        builder.append("0000");
        builder.append(nameSeparator);
        builder.append(deviceTypeValue.toUpperCase());
        builder.append(nameSeparator);

        return builder.toString();
    }

    /**
     * 根据设备类型找到最新的lua file
     *
     * @param deviceTypeValue
     * @return null 表示没找到，有则返回最新的
     */
    private File findLatestLuaFile(final String deviceTypeValue) {

        // Among files that start with the prefix and end in .lua, keeps the one with the highest
        // parseLuaVersion, and on a tie the earlier one in listFiles order stays.
        File file = getLuaFileDir();
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.toUpperCase().startsWith(buildLuaFilePrefix(deviceTypeValue))
                        && name.toLowerCase().endsWith(luaSuffix)) {
                    return true;
                } else {
                    return false;
                }

            }
        });

        if (files == null || files.length == 0) {
            return null;
        }
        if (files.length == 1) {
            return files[0];
        }

        File file1 = files[0];
        for (int i = 1; i < files.length; i++) {
            if (parseLuaVersion(files[i].getName()) > parseLuaVersion(file1.getName())) {
                file1 = files[i];
            }
        }
        return file1;
    }

    /**
     * 用于解析有效字段（版本）：即序号对应的那位 "T_0000_719_00004" ,截取4，转化为int，等于4。
     *
     * @param fileName
     * @return 转化为int
     */
    public static int parseLuaVersion(String fileName) {
        // Takes the text between the last underscore and the first dot, so "T_0000_719_00004.lua"
        // gives "00004" and then 4. A non-numeric segment gives 0.
        String s1 = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.indexOf("."));
        int type2 = 0;
        try {
            type2 = Integer.parseInt(s1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return type2;
    }

    /**
     * 根据设备类型找到老的lua file
     *
     * @param deviceTypeValue
     * @return null 表示没找到
     */
    private File findOldLuaFile(final String deviceTypeValue) {

        File file = getLuaFileDir();
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.toUpperCase().startsWith(buildLuaFilePrefix(deviceTypeValue))
                        && name.toLowerCase().endsWith(luaSuffix)) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // With one match or none there is no older file; otherwise only the first two listed
        // matches are compared.
        if (files.length <= 1) {
            return null;
        }

        // Returns the lower-versioned of those two, and on equal versions returns files[0].
        if (parseLuaVersion(files[0].getName()) > parseLuaVersion(files[1].getName())) {
            return files[1];
        }

        return files[0];
    }


}
