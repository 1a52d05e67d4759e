/*
 * Part of the PictureSelector 2.x stand-in: the FileProvider through which the camera writes its shot
 * and players read local files (res/xml/picture_file_paths.xml). Registered in the manifest with the
 * authority "<package>.picture.fileprovider".
 */
package com.luck.picture.lib;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class PictureFileProvider extends FileProvider {
    static Uri uriFor(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".picture.fileprovider", file);
    }
}
