/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

/** Rewrites the URIs a page loads (bundles, images, links) relative to its bundle. */
public interface URIAdapter {
    String BUNDLE = "bundle";
    String REQUEST = "request";
    String IMAGE = "image";
    String FONT = "font";
    String VIDEO = "video";
    String LINK = "link";
    String WEB = "web";
    String OTHERS = "others";

    Uri rewrite(WXSDKInstance instance, String type, Uri uri);

    Uri rewrite(String bundleURL, String type, Uri uri);
}
