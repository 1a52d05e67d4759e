/*
 * Copies the bundled Lua scripts from the app's "lua" assets folder into the files directory that
 * LuaManager searches, guarded by a copied flag kept in SDKContext. Looking up a version and
 * deleting an old file are passed straight to LuaManager.
 */
package com.branoro.msmartsdk.access.protocol;

import android.content.Context;
import android.content.res.AssetManager;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.protocol.lua.LuaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 该类用于管理lua协议相关的文件
 */
public class ProtocolFileManager {

    public static final String LOG_TAG = "ProtocolFileManager";
    public static final String luaDirName = "lua";
    public static final String copiedFlagKey = "has_copied_lua";
    public static ProtocolFileManager instance;

    public static ProtocolFileManager getInstance() {
        if (instance == null) {
            instance = new ProtocolFileManager();
        }
        return instance;
    }

    public boolean deleteOldLuaFile(String deviceType) {
        return LuaManager.getInstance().deleteOldLuaFile(deviceType);
    }

    /**
     * Gives back LuaManager's value, which is 0 when no matching script file exists.
     */
    public int getLuaFileVersion(String deviceTypeValue) {
        return LuaManager.getInstance().getLuaFileVersion(deviceTypeValue);
    }


    /**
     * 拷贝lua文件
     */
    public void initialize(Context context) {
        // The flag is set only after every asset has been copied. An IOException therefore leaves
        // it false, and the next initialize call copies everything again.
        Boolean hasCopied = SDKContext.getInstance().isCopied();

        if (!hasCopied) {
            AssetManager am = context.getAssets();
            try {
                String[] files = am.list(luaDirName);
                File file = LuaManager.getInstance().getLuaFileDir();
                for (String name : files) {
                    InputStream inputStream = am.open(luaDirName + File.separator + name);
                    // A file of the same name in the files directory is overwritten, because
                    // FileOutputStream truncates by default.
                    OutputStream outputStream = new FileOutputStream(new File(file, name));
                    copyStream(inputStream, outputStream);
                }
                SDKContext.getInstance().setCopied(true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream, then closes both streams; read
     * errors are printed, not rethrown.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) {
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
