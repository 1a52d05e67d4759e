/*
 * Serializable and cloneable record of one available update: version, download URL, size, type
 * code, model and target node, plus live download progress. The download listener is transient and
 * is not serialized. clone copies the bean and also clones nodeInfo, so the copy and the original
 * do not share the same NodeInfo object.
 */
package com.branoro.basecore.ai.b2b.core.model;

import com.branoro.basecore.ai.b2b.core.util.downloadmanager.DownloadStatusListenerV1;

import java.io.Serializable;

public class PluginUpdateBean implements Serializable, Cloneable {
    public static final int PLUGIN_DOWNLOAD_WAITING = 0;
    public static final int PLUGIN_DOWNLOADING = 1;
    public static final int PLUGIN_DOWNLOAD_FINISHED = 2;
    public static final int PLUGIN_DOWNLOAD_FAILED = 3;
    public static final long serialVersionUID = -6867815228530881722L;
    public int progress = 0;
    /**
     * Transient, so serialization leaves it out and it comes back null.
     */
    public transient DownloadStatusListenerV1 downloadStatusListener;
    public String versionCode;
    public String versionName; // plugin显示的版本
    /**
     * A new record starts as waiting, unlike ApplianceBean, whose plugin status starts as
     * finished.
     */
    public int pluginDownloadStatus = PLUGIN_DOWNLOAD_WAITING;
    public String updateTime;
    public String desc;
    public String url;
    public String identifier;
    public static final String APP_IDENTIFIER = "APPMAIN";
    public String imposed;
    public String configPurge;
    public String packageSize;
    public String name;
    public String type;
    /**
     * Values for the type field: app, plugin or firmware.
     */
    public static final String PLUGIN_TYPE_APP = "1";
    public static final String PLUGIN_TYPE_PLUGIN = "2";
    public static final String PLUGIN_TYPE_FIRMWARE = "3";
    public String modelNum;
    public NodeInfo nodeInfo;

    /**
     * A non-static inner class, so every NodeInfo holds a reference to its enclosing
     * PluginUpdateBean, and serializing it also serializes that bean.
     */
    public class NodeInfo implements Serializable, Cloneable {
        public static final long serialVersionUID = 2130660594645363831L;
        public String nodeId;
        public String nodeName;

        public Object clone() throws CloneNotSupportedException {
            // A shallow copy that keeps the hidden reference to the original enclosing bean.
            return super.clone();
        }
    }


    public Object clone() throws CloneNotSupportedException {
        PluginUpdateBean pluginUpdateBean = (PluginUpdateBean) super.clone();
        // nodeInfo must not be null here; a null value throws a NullPointerException, and the
        // other reference fields stay shared between copy and original.
        pluginUpdateBean.nodeInfo = (PluginUpdateBean.NodeInfo) this.nodeInfo.clone();
        return pluginUpdateBean;
    }
}
