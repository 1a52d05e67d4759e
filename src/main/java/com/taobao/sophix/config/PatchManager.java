package com.taobao.sophix.config;

import android.content.Context;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.utils.SophixLogger;
import com.taobao.sophix.utils.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

import dalvik.system.DexClassLoader;

/**
 * Keeps the installed patch (one dex archive, "patch.jar" in the patch directory) and loads it at
 * start. A new patch is installed at once and takes effect at the next start.
 */
public class PatchManager {

    public static final int CODE_LOAD_SUCCESS = 1;
    public static final int CODE_NO_UPDATE = 6;
    public static final int CODE_QUERY_FAIL = 7;
    public static final int CODE_DOWNLOAD_FAIL = 8;
    public static final int CODE_VERIFY_FAIL = 9;
    public static final int CODE_LOAD_FAIL = 10;
    public static final int CODE_LOAD_RELAUNCH = 12;

    private static final String TAG = "PatchManager";
    private static final String PATCH_FILE = "patch.jar";
    private static final String ODEX_DIR = "odex";

    public File patchDir;
    public ClassLoader patchClassLoader;

    public void setPatchDir(String dirPath) {
        patchDir = new File(dirPath);
    }

    /**
     * Makes the patch directory ("hotfix" in the app's files unless setPatchDir chose one).
     */
    public void initPatchDir() throws IOException {
        if (patchDir == null) {
            Context context = SophixManager.getInstance().internal().context;
            patchDir = new File(context.getFilesDir(), "hotfix");
        }
        if (!patchDir.isDirectory() && !patchDir.mkdirs()) {
            throw new IOException("cannot make patch dir " + patchDir);
        }
    }

    public String getPatchPath() {
        return new File(patchDir, PATCH_FILE).getPath();
    }

    /**
     * Removes the installed patch and its optimized files; with all, everything else in the patch
     * directory (downloads) too.
     */
    public void clean(boolean all) {
        if (patchDir == null) {
            return;
        }
        delete(new File(patchDir, PATCH_FILE));
        clearOdexFiles();
        if (all) {
            File[] files = patchDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
        patchClassLoader = null;
    }

    public void clearOdexFiles() {
        if (patchDir != null) {
            delete(new File(patchDir, ODEX_DIR));
        }
    }

    /**
     * Installs the dex archive at patchPath as the patch to load at the next start, and reports
     * CODE_LOAD_RELAUNCH; an unreadable archive reports CODE_LOAD_FAIL and leaves the installed
     * patch as it was.
     */
    public void loadPatch(final String patchPath, final int tinkerSdkVersion, final PatchCallback callback, boolean sync) {
        Runnable install = new Runnable() {
            @Override
            public void run() {
                File source = new File(patchPath);
                File target = new File(getPatchPath());
                try {
                    new ZipFile(source).close();
                    if (!source.getCanonicalPath().equals(target.getCanonicalPath())) {
                        copy(source, target);
                    }
                    clearOdexFiles();
                } catch (IOException e) {
                    SophixLogger.w(TAG, "loadPatch", "cannot install", patchPath, e);
                    ProcessUtils.notifyCallback(callback, CODE_LOAD_FAIL, "patch is not a readable archive: " + e.getMessage());
                    return;
                }
                SophixLogger.i(TAG, "loadPatch", "installed", target, "sdk", tinkerSdkVersion);
                ProcessUtils.notifyCallback(callback, CODE_LOAD_RELAUNCH, "patch installed, it takes effect after the app restarts.");
            }
        };
        if (sync) {
            install.run();
        } else {
            TaskExecutor.execute(install);
        }
    }

    /**
     * At start: puts the installed patch (if any) on a class loader of its own and reports
     * CODE_LOAD_SUCCESS, or CODE_LOAD_FAIL when it cannot be opened.
     */
    public void loadExistingPatch(String patchPath, boolean onStart, int patchVersion, PatchCallback callback) {
        File patch = new File(patchPath);
        if (!patch.isFile()) {
            SophixLogger.d(TAG, "loadExistingPatch", "no patch");
            return;
        }
        try {
            File odexDir = new File(patchDir, ODEX_DIR);
            odexDir.mkdirs();
            patchClassLoader = new DexClassLoader(patch.getPath(), odexDir.getPath(), null, PatchManager.class.getClassLoader());
        } catch (Throwable e) {
            SophixLogger.w(TAG, "loadExistingPatch", "cannot load", patchPath, e);
            ProcessUtils.notifyCallback(callback, CODE_LOAD_FAIL, "cannot load patch " + patchVersion + ": " + e.getMessage());
            return;
        }
        SophixLogger.i(TAG, "loadExistingPatch", "loaded", patchVersion, "onStart", onStart);
        ProcessUtils.notifyCallback(callback, CODE_LOAD_SUCCESS, "patch " + patchVersion + " loaded.");
    }

    private static void copy(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
