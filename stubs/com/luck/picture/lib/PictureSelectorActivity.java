/*
 * Part of the PictureSelector 2.x stand-in: the screenless activity PictureSelectionModel.forResult
 * starts. It opens the system's picker (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE into the
 * picker's cache folder), copies picked content into that folder so every LocalMedia.path is a file,
 * crops (enableCrop + withAspectRatio) and compresses (compress) as configured, and returns the list
 * under PictureConfig.EXTRA_RESULT_SELECTION. Registered in the manifest with a translucent theme.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    private static final int REQUEST_PICK = 0x71c1;
    private static final int REQUEST_CAMERA = 0x71c2;
    private static final String STATE_CAMERA_PATH = "camera_path";

    private PictureSelectionConfig config;
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object options = getIntent().getSerializableExtra(PictureConfig.EXTRA_OPTIONS);
        config = options instanceof PictureSelectionConfig ? (PictureSelectionConfig) options : new PictureSelectionConfig();
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString(STATE_CAMERA_PATH);
            return;
        }
        try {
            if (config.camera) {
                File shot = PictureProcessor.newFile(PictureFileUtils.getCacheDir(this), "IMG_", ".jpg");
                cameraPath = shot.getAbsolutePath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, PictureFileProvider.uriFor(this, shot));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(typeFor(config.mimeType));
                if (config.selectionMode == PictureConfig.MULTIPLE && Build.VERSION.SDK_INT >= 18) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                startActivityForResult(intent, REQUEST_PICK);
            }
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Toast.makeText(this, config.camera ? "没有可用的相机" : "没有可用的相册", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_PATH, cameraPath);
    }

    private static String typeFor(int mimeType) {
        switch (mimeType) {
            case PictureConfig.TYPE_IMAGE: return "image/*";
            case PictureConfig.TYPE_VIDEO: return "video/*";
            case PictureConfig.TYPE_AUDIO: return "audio/*";
            default: return "*/*";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || (requestCode == REQUEST_PICK && data == null)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            if (cameraPath == null || !new File(cameraPath).isFile() || new File(cameraPath).length() == 0) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        } else {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LocalMedia> result = process(uris);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isEmpty()) {
                            Toast.makeText(PictureSelectorActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                        } else {
                            // Fewer picks than minSelectNum only raise a toast, and the list is
                            // still returned with RESULT_OK, unlike PictureSelector 2.x, whose
                            // gallery will not confirm a selection below the minimum.
                            if (result.size() < config.minSelectNum) {
                                Toast.makeText(PictureSelectorActivity.this, "最少选择" + config.minSelectNum + "张", Toast.LENGTH_SHORT).show();
                            }
                            Intent out = new Intent();
                            out.putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, result);
                            setResult(RESULT_OK, out);
                        }
                        finish();
                    }
                });
            }
        }, "picture-selector").start();
    }

    ArrayList<LocalMedia> process(List<Uri> uris) {
        File dir = PictureFileUtils.getCacheDir(this);
        int max = config.selectionMode == PictureConfig.SINGLE ? 1 : Math.max(1, config.maxSelectNum);
        ArrayList<LocalMedia> result = new ArrayList<>();
        List<File> files = new ArrayList<>();
        List<String> types = new ArrayList<>();
        if (config.camera) {
            files.add(new File(cameraPath));
            types.add("image/jpeg");
        }
        for (Uri uri : uris) {
            // The system picker cannot cap how many items are picked, so picks beyond max are
            // dropped here without notice, unlike PictureSelector 2.x, whose grid refuses further
            // selections with a toast.
            if (files.size() >= max) break;
            String type = getContentResolver().getType(uri);
            if (TextUtils.isEmpty(type)) type = PictureMimeType.mimeOf(uri.getLastPathSegment());
            if (!config.isGif && "image/gif".equals(type)) continue;
            try {
                String extension = type.startsWith("image/png") ? ".png" : type.startsWith("image") ? ".jpg"
                        : type.startsWith("video") ? ".mp4" : "";
                files.add(PictureProcessor.copy(getContentResolver(), uri, PictureProcessor.newFile(dir, "PIC_", extension)));
                types.add(type);
            } catch (Exception ignored) {
            }
        }
        for (int i = 0; i < files.size(); i++) {
            LocalMedia media = new LocalMedia();
            File file = files.get(i);
            media.setPath(file.getAbsolutePath());
            media.setPictureType(types.get(i));
            boolean image = PictureMimeType.pictureToVideo(types.get(i)) == PictureConfig.TYPE_IMAGE;
            File current = file;
            try {
                if (image && config.enableCrop && config.aspectRatioX > 0 && config.aspectRatioY > 0) {
                    // The crop is applied without showing the user anything, unlike
                    // PictureSelector 2.x, which opens an interactive uCrop screen for each image.
                    current = PictureProcessor.crop(file, config.aspectRatioX, config.aspectRatioY,
                            PictureProcessor.newFile(dir, "CUT_", ".jpg"));
                    media.setCutPath(current.getAbsolutePath());
                    media.setCut(true);
                }
                if (image && config.compress) {
                    current = PictureProcessor.compress(current, config.minimumCompressSize,
                            PictureProcessor.newFile(dir, "CMP_", ".jpg"));
                    media.setCompressPath(current.getAbsolutePath());
                    media.setCompressed(true);
                }
            } catch (Exception ignored) {
                // the picked file itself is still returned
            }
            result.add(media);
        }
        return result;
    }
}
