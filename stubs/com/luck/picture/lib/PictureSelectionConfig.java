/*
 * Part of the PictureSelector 2.x stand-in (JitPack only; not served in this API): the options a
 * PictureSelectionModel collects, handed to PictureSelectorActivity.
 */
package com.luck.picture.lib;

import com.luck.picture.lib.config.PictureConfig;

import java.io.Serializable;

public class PictureSelectionConfig implements Serializable {
    public int mimeType;
    public boolean camera;
    public int themeStyleId;
    public int selectionMode = PictureConfig.MULTIPLE;
    public int maxSelectNum = 9;
    public int minSelectNum = 0;
    public boolean enableCrop;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean compress;
    /** Files up to this many KB are not compressed (their compressPath is the file itself). */
    public int minimumCompressSize = 100;
    public boolean isGif;
}
