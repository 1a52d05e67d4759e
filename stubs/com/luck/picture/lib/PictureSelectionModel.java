/*
 * Part of the PictureSelector 2.x stand-in (JitPack only; not served in this API): the builder
 * returned by openGallery/openCamera. forResult starts PictureSelectorActivity, which uses the
 * system's picker or camera and answers the caller's onActivityResult with the LocalMedia list
 * (read back with PictureSelector.obtainMultipleResult). Options of the original's own gallery
 * screen (grid, zoom, sounds, crop frame look) have no counterpart on the system picker and are
 * accepted without effect.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final PictureSelectionConfig config = new PictureSelectionConfig();

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        config.mimeType = mimeType;
        config.camera = camera;
        config.themeStyleId = selector.themeStyleId;
        if (camera) config.selectionMode = PictureConfig.SINGLE;
    }

    public PictureSelectionModel themeStyle(int styleId) { config.themeStyleId = styleId; return this; }
    public PictureSelectionModel selectionMode(int mode) { config.selectionMode = mode; return this; }
    public PictureSelectionModel maxSelectNum(int max) { config.maxSelectNum = max; return this; }
    public PictureSelectionModel minSelectNum(int min) { config.minSelectNum = min; return this; }
    public PictureSelectionModel enableCrop(boolean enable) { config.enableCrop = enable; return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { config.aspectRatioX = x; config.aspectRatioY = y; return this; }
    public PictureSelectionModel compress(boolean compress) { config.compress = compress; return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { config.minimumCompressSize = kb; return this; }
    public PictureSelectionModel isGif(boolean gif) { config.isGif = gif; return this; }

    public PictureSelectionModel imageSpanCount(int count) { return this; }
    public PictureSelectionModel previewImage(boolean enable) { return this; }
    public PictureSelectionModel previewVideo(boolean enable) { return this; }
    public PictureSelectionModel isCamera(boolean show) { return this; }
    public PictureSelectionModel isZoomAnim(boolean zoom) { return this; }
    public PictureSelectionModel hideBottomControls(boolean hide) { return this; }
    public PictureSelectionModel showCropFrame(boolean show) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean circle) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean free) { return this; }
    public PictureSelectionModel rotateEnabled(boolean rotate) { return this; }
    public PictureSelectionModel scaleEnabled(boolean scale) { return this; }
    public PictureSelectionModel openClickSound(boolean sound) { return this; }

    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        if (activity == null) return;
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(PictureConfig.EXTRA_OPTIONS, config);
        Fragment fragment = selector.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
