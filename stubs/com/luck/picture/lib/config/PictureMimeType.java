/*
 * Stand-in for PictureSelector 2.x's PictureMimeType (JitPack only; not served in this API).
 * ofImage() is the chooser's media kind; pictureToVideo maps a LocalMedia's pictureType (a MIME type
 * such as "image/jpeg") to PictureConfig.TYPE_IMAGE / TYPE_VIDEO / TYPE_AUDIO.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    public static int pictureToVideo(String pictureType) {
        if (pictureType != null) {
            if (pictureType.startsWith("video")) return PictureConfig.TYPE_VIDEO;
            if (pictureType.startsWith("audio")) return PictureConfig.TYPE_AUDIO;
        }
        return PictureConfig.TYPE_IMAGE;
    }

    /** The MIME type of a file from its name, image/jpeg when unknown. */
    public static String mimeOf(String name) {
        String lower = name == null ? "" : name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".3gp")) return "video/3gpp";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".amr")) return "audio/amr";
        return "image/jpeg";
    }
}
