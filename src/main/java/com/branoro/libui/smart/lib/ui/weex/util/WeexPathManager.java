/*
 * Builds file-system paths for locally stored Weex plugin bundles under a fixed hidden folder on
 * external storage. getInstance keeps the plugin type it is given in a static field that every
 * path method reads. So the type from the latest getInstance call decides the folder and entry
 * script for all later calls. Paths nest as the root, then the plugin folder, then the weex
 * subfolder or the entry script.
 */
package com.branoro.libui.smart.lib.ui.weex.util;

import android.os.Environment;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WeexPathManager {

  public static final String ROOT_PATH =
          Environment.getExternalStorageDirectory().getPath() + File.separator + ".MideaZY"
                  + File.separator;

  public static WeexPathManager sInstance;

  public static String mPluginType;
  public static final String PLUGIN_TYPE_SMART_HOME = "SmartHome";
  public static final String PLUGIN_TYPE_COMMUNITY = "SmartPark";

  /**
   * 不同产品不同包名
   */
  public static WeexPathManager getInstance(@PluginType String pluginType) {
    if (sInstance == null) {
      synchronized (WeexPathManager.class) {
        if (sInstance == null) {
          sInstance = new WeexPathManager();
        }
      }
    }
    // Overwritten on every call, even when the instance already exists.
    mPluginType = pluginType;
    return sInstance;
  }

  public String createSDCardDir() {
    // Returns null when external storage is not mounted. Otherwise it makes sure the plugin folder
    // exists and returns its path.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      // 创建一个文件夹对象，赋值为外部存储器的目录
      String path = getPluginFullDir();
      File sdcardDir = new File(path);
      //得到一个路径，内容是sdcard的文件夹路径和名字
      if (!sdcardDir.exists()) { //若不存在，创建目录，可以在应用启动的时候创建
        sdcardDir.mkdirs();
      }
      return path;
    }
    return null;
  }

  public String getEntryFullPath(String subPath) {
    // Only the community type uses a sub-path given by the caller. For example, SmartPark with
    // "weex/x.js" gives ROOT_PATH + "SmartPark/weex/x.js".
    if (TextUtils.equals(mPluginType,PLUGIN_TYPE_COMMUNITY) && !TextUtils.isEmpty(subPath)) {
      return getPluginFullDir() + subPath;
    }
    return getPluginFullDir() +getEntrySubPath();
  }

  public String getEntrySubPath() {
    if (TextUtils.equals(mPluginType,PLUGIN_TYPE_SMART_HOME)) {
      return "weex" + File.separator + "tab" + File.separator + "home.js";
    }else if (TextUtils.equals(mPluginType,PLUGIN_TYPE_COMMUNITY)){
      return "weex" + File.separator + "demo" + File.separator + "segiu.js";
    }
    return "";
  }

  @StringDef(
      { PLUGIN_TYPE_SMART_HOME,PLUGIN_TYPE_COMMUNITY}
  )
  @Retention(RetentionPolicy.CLASS)
  public @interface PluginType {
  }
  public String getPluginDir() {
    if (TextUtils.equals(mPluginType,PLUGIN_TYPE_SMART_HOME)) {
      return PLUGIN_TYPE_SMART_HOME;
    }else if (TextUtils.equals(mPluginType,PLUGIN_TYPE_COMMUNITY)) {
      return PLUGIN_TYPE_COMMUNITY;
    }
    // For any other type the folder part is empty, so getPluginFullDir yields ROOT_PATH followed
    // by a second separator.
    return "";
  }

  public String getPluginFullDir() {
    return ROOT_PATH + getPluginDir() + File.separator;
  }

  public String getWeexDir() {
    return getPluginFullDir() + "weex" + File.separator;
  }

}
