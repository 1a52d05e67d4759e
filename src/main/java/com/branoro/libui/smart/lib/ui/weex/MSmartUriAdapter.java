/*
 * Implements Weex's URIAdapter by resolving relative URIs against the instance's bundle URL.
 * Absolute URIs, instances without a bundle URL, and the instance-id overload return the URI
 * unchanged. rewrite chooses the case, buildRelativeURI does the path arithmetic, and appearNumber
 * counts the ../ steps.
 */
package com.branoro.libui.smart.lib.ui.weex;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.URIAdapter;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides some way to modify or redirect URI
 */

public class MSmartUriAdapter implements URIAdapter {

    /**
     * Resolves a relative uri against the bundle url of the instance.
     * relative path -> full path
     *
     * @param instance
     * @param type     @see{#URIAdapter#{IMG, LINK}}
     * @param uri      origin addr src
     * @return {@link Uri}
     */
    @NonNull
    @Override
    public Uri rewrite(WXSDKInstance instance, String type, Uri uri) {

        if (TextUtils.isEmpty(instance.getBundleUrl())) {
            return uri;
        }
        Uri bundleUri = Uri.parse(instance.getBundleUrl());

        Uri.Builder builder = uri.buildUpon();
        if (uri.isRelative()) {
            // an empty path resolves to the bundle url itself
            if (uri.getEncodedPath().length() == 0) {
                return bundleUri;
            }

            return buildRelativeURI(builder, bundleUri, uri).build();
        }
        return uri;
    }

    @NonNull
    @Override
    public Uri rewrite(String instanceId, String type, Uri uri) {
        return uri;
    }

    private Uri.Builder buildRelativeURI(Uri.Builder builder, Uri bundleUri, Uri uri) {
        if (uri.getAuthority() != null) {
            return builder.scheme(bundleUri.getScheme());
        }
        String destinationPath = bundleUri.getPath();
        String currentPath = destinationPath;
        // Host and scheme are copied from the bundle and the path is cleared, so the branches
        // below rebuild the path from scratch.
        builder.encodedAuthority(bundleUri.getEncodedAuthority())
                .scheme(bundleUri.getScheme()).path(null);
        if (!uri.getPath().startsWith("/") && !uri.getPath().startsWith("./")) {
            //buildPathFromRelative
            List<String> toSegments = bundleUri.getPathSegments();

            // For bundle path /a/b/index.js with segments [a, b, index.js] and uri ../img.png: one
            // ../ plus 1 for the file name drops 2 segments, keeps [a], and appends img.png,
            // giving /a/img.png. If there are more ../ steps than segments, nothing is kept.
            int appendSize = appearNumber(uri.getPath(), "\\.\\./") + (bundleUri.getPath().endsWith("/") ? 0 : 1);

            int actualSize = toSegments.size() - appendSize;

            for (int i = 0; i < actualSize; i++) {
                builder.appendEncodedPath(toSegments.get(i));
            }

            builder.appendEncodedPath(uri.getEncodedPath().replaceAll("\\.\\./", ""));
        } else {

            // Paths starting with / or ./ are joined to the bundle's parent directory without
            // normalising: bundle /app/index.js with ./img.png gives /app/./img.png.
            builder.path(new File(new File(currentPath).getParent(), uri.getPath()).getAbsolutePath());
        }

        return builder;
    }

    /**
     * findText is a regular expression, which is why callers escape the dots; matches are counted
     * without overlap.
     */
    public static int appearNumber(String srcText, String findText) {
        int count = 0;
        Pattern p = Pattern.compile(findText);
        Matcher m = p.matcher(srcText);
        while (m.find()) {
            count++;
        }
        return count;
    }

}
