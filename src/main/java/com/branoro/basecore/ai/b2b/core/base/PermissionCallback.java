/*
 * Callbacks that report the outcome of a permission request or check.
 */
package com.branoro.basecore.ai.b2b.core.base;

import java.util.List;

public interface PermissionCallback{
        void showRequestPermissionRationale();
        void onPermissionsGranted();
        void onPermissionsDenied(List<String> denied);
    }
