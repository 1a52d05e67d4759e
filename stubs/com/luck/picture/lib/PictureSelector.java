/*
 * Stand-in for PictureSelector 2.x's entry point (com.github.LuckSiege.PictureSelector, JitPack only;
 * the served 2.7/3.x lines lack pictureToVideo, getPictureType, PhotoPopupWindow and take AndroidX
 * fragments). Members the app calls: create(Activity|Fragment), openGallery/openCamera (builder),
 * themeStyle, openExternalPreview/externalPicturePreview (PicturePreviewActivity),
 * externalPictureVideo/Audio (the system's player through ACTION_VIEW) and obtainMultipleResult.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;
    int themeStyleId;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    public PictureSelector themeStyle(int styleId) {
        this.themeStyleId = styleId;
        return this;
    }

    /** Shows the pictures (files or URLs) full screen, starting at position. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        Activity host = getActivity();
        if (host == null || medias == null || medias.isEmpty()) return;
        Intent intent = new Intent(host, PicturePreviewActivity.class);
        intent.putParcelableArrayListExtra(PictureConfig.EXTRA_PREVIEW_SELECT_LIST, new ArrayList<>(medias));
        intent.putExtra(PictureConfig.EXTRA_POSITION, position);
        intent.putExtra(PictureConfig.EXTRA_THEME, themeStyleId);
        host.startActivity(intent);
    }

    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        openExternalPreview(position, medias);
    }

    /**
     * Videos here, and audio in externalPictureAudio, open in whichever app handles ACTION_VIEW
     * for that type, unlike PictureSelector 2.x, which plays them in its own player activities.
     */
    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        Activity host = getActivity();
        if (host == null || path == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (path.contains("://")) {
            uri = Uri.parse(path);
        } else {
            try {
                uri = PictureFileProvider.uriFor(host, new File(path));
            } catch (IllegalArgumentException e) {
                Toast.makeText(host, "无法打开该文件", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, type);
        try {
            host.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(host, "没有可以播放的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** The picked media of a PictureSelectorActivity result; empty for none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null) {
            ArrayList<LocalMedia> result = data.getParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            if (result != null) return result;
        }
        return new ArrayList<>();
    }
}
