/*
 * Stand-in for PictureSelector 2.x's PictureConfig (com.github.LuckSiege.PictureSelector, JitPack only;
 * the served 2.7/3.x lines have another API). The constants the app reads.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    /** Intent extras of the stand-in's own activities. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    public static final String EXTRA_OPTIONS = "picture_selection_options";
    public static final String EXTRA_PREVIEW_SELECT_LIST = "previewSelectList";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_THEME = "picture_theme";

    private PictureConfig() {
    }
}
