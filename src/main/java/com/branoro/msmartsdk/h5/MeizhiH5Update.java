/*
 * Checks a server for the newest version of a plugin package and replaces the local copy when it
 * is older or missing, or when a forced update is asked for. checkPlugin stores the server's
 * version and download address in shared fields. It then either reports success at once or calls
 * downloadPlugin. downloadPlugin works on a new thread: it deletes the plugin directory, downloads
 * the zip, unpacks it into that directory and copies its Android folder to base. Progress reaches
 * PluginUpdateCallback as step codes and percentages, and the result arrives as onSucceed or
 * onError.
 */
package com.branoro.msmartsdk.h5;

import com.branoro.libui.smart.lib.ui.weex.util.WeexPathManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MeizhiH5Update {

    public final static String TAG = MeizhiH5Update.class.getSimpleName();
    /**
     * Receives every step, percent, success and error, including those sent from the worker thread
     * that downloadPlugin starts.
     */
    public final PluginUpdateCallback callback;
    public String pluginType;
    /**
     * Set from the server reply in checkPlugin before downloadPlugin starts, and read later on the
     * download thread.
     */
    public String url;
    /**
     * Root directory the plugin is unpacked into; it is deleted before each download and by clean.
     */
    public final String pluginFullDir;
    public String localVersion;
    /**
     * Version reported by the server; this is the value passed to onSucceed.
     */
    public String latestVersion;
    /**
     * Where the downloaded archive is written before it is unpacked.
     */
    public final String zipPath;
    /**
     * Read only by readLocalVersion.
     */
    public final String configFileName = "config.txt";
    /**
     * When true, a download happens even if the server version equals localVersion.
     */
    public boolean forceUpdate = false;
    /**
     * Last download percent sent, so equal values from the downloader are not forwarded twice;
     * unzip percentages bypass this field.
     */
    public int progress = 0;

    /**
     * Step codes for onStep; STEP_START is sent from the caller's thread after the worker is
     * started, and the other three come from the worker in numeric order.
     */
    public static final int STEP_START = 1;
    public static final int STEP_CLEAN = 2;
    public static final int STEP_DOWNLOAD = 3;
    public static final int STEP_UNZIP = 4;

    public MeizhiH5Update(@WeexPathManager.PluginType String type, PluginUpdateCallback callback, String localVer, boolean forceUpdate) {
        pluginType = type;
        pluginFullDir = WeexPathManager.getInstance(type).getPluginFullDir();
        localVersion = localVer;
        // No separator is added between the parts, so the directory strings must already end with
        // one for Weex.zip to land inside them.
        zipPath = pluginFullDir + String.format("%s%s", WeexPathManager.getInstance(pluginType).getPluginDir(), "Weex.zip");
        this.forceUpdate = forceUpdate;
        this.callback = callback;
    }

    public void checkPlugin(final H5RequestListener listener) {
        LogUtils.d(TAG, "checkPlugin()");

        // Told before the request is sent; on failure it also gets onRequestError, while success
        // paths report only to callback.
        listener.onStartRequest();

        MideaWeexPluginManager.getInstance().checkAppPluginInfo(pluginType, new MSmartDataCallback<String>() {
            @Override
            public void onComplete(String data) {
                handleData(data);
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.d(TAG, "checkPlugin() errMsg:" + errorMessage);
                listener.onRequestError(errorMessage.getErrorMessage());
                callback.onError(errorMessage.getErrorMessage());
            }

            private void handleData(String data) {
                LogUtils.d(TAG, "checkPlugin() Data:" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    latestVersion = jsonObject.optString("latestVer");
                    url = jsonObject.optString("latestVerUrl");
                    LogUtils.d(TAG, "localVer:" + localVersion + ", serverVer:" + latestVersion +
                            ", mUrl:" + url);

                    File file = new File(pluginFullDir);
                    // The download is skipped only if the versions match, no force was asked and
                    // the directory exists; a null localVersion never matches. E.g. local 1.2,
                    // server 1.2, directory present: onSucceed("1.2") at once.
                    if (latestVersion.equals(localVersion) && !forceUpdate) {
                        if (!file.exists()) {
                            downloadPlugin();
                            callback.onStep(STEP_START);
                        } else {
                            callback.onSucceed(latestVersion);
                        }
                    } else {
                        downloadPlugin();
                        callback.onStep(STEP_START);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                    errorMessage.setErrorMessage(e.getMessage());
                    onError(errorMessage);
                }
            }
        });
    }

    /**
     * Deletes the plugin directory on a new thread and returns at once; the outcome is only
     * logged, not sent to callback.
     */
    public void clean() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(pluginFullDir);
                deleteRecursive(file);
                LogUtils.d(TAG, "deleteFile");
            }
        }).start();
    }

    /**
     * Runs the clean, download and unzip sequence on one new thread, so every callback from here
     * arrives on that thread.
     */
    private void downloadPlugin() {
        LogUtils.d(TAG, "downloadPlugin");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(pluginFullDir);

                callback.onStep(STEP_CLEAN);
                LogUtils.d(TAG, "delete file");
                // The old tree is removed so files from the previous version do not stay mixed
                // with the new one; a failed delete ends the update.
                if (file.exists()) {
                    if (!deleteRecursive(file)) {
                        LogUtils.e(TAG, "delete file error");
                        callback.onError("delete file error");
                        return;
                    }
                }

                callback.onStep(STEP_DOWNLOAD);
                LogUtils.d(TAG, "download file");
                // A false result from downloadFromCould ends the update with an error and no
                // unzip.
                if (FileDownloadByUrl.downloadFromCould(url, zipPath, new FileDownloadByUrl.DownloadCallback() {
                    @Override
                    public void onPercent(int percent) {
                        if (percent != progress) {
                            progress = percent;
                            callback.onPercent(progress);
                        }
                    }

                    @Override
                    public void onTotalLength(int length) {

                    }
                })) {
                    callback.onStep(STEP_UNZIP);
                    File zipFile = new File(zipPath);
                    LogUtils.d(TAG, "unzip mFilePath:" + zipPath + " exist:" + zipFile.exists());
                    // Unpacks into the directory just emptied; a missing archive or a failed unzip
                    // both give error UnZipFolder.
                    if (zipFile.exists() && unzipPlugin(zipPath, pluginFullDir)) {
                        LogUtils.d(TAG, "downloadPlugin onSucceed");
                        callback.onSucceed(latestVersion);
                        // Runs after onSucceed, so a listener may act before the base copy is
                        // finished.
                        copy(pluginFullDir + File.separator + "Android", pluginFullDir + File.separator + "base");
                    } else {
                        callback.onError("error UnZipFolder");
                    }
                } else {
                    LogUtils.e(TAG, "downloadFromCould file error");
                    callback.onError("downloadFromCould file error");
                }
            }
        }).start();
    }

    /**
     * Copies the tree under src into des, creating des when needed, and joins paths with '/'. It
     * returns -1 only when src is missing; failures from copyFile are not passed up.
     */
    public int copy(String src, String des) {
        //file:要复制的文件目录
        File file = new File(src);
        if (!file.exists()) {
            return -1;
        }
        //如果是目录,列出目录内的所有文件去掉.和..
        File[] files = file.listFiles();
        //目的地目录地址
        File file1 = new File(des);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        //遍历要复制该目录下的全部文件
        for (int i = 0; i < files.length; i++) {
            //如果内容是目录则递归调用本函数，直至lists[i]不是目录为止
            if (files[i].isDirectory()) {
                copy(files[i].getPath() + "/", des + "/" + files[i].getName() + "/");
            } else {
                //如果内容是文件则调用复制文件函数
                copyFile(files[i].getPath(), des + "/" + files[i].getName());
            }
        }
        return 0;
    }

    //复制文件函数
    public int copyFile(String srcFile, String desFile) {
        // Copies in 1 KB chunks and overwrites any existing desFile; returns 0 on success or -1 on
        // any exception.
        try {
            InputStream inputStream = new FileInputStream(srcFile);   // 新建一个inputstream
            OutputStream outputStream = new FileOutputStream(desFile);    // 新建一个outputstream
            byte[] buff = new byte[1024];   // 新建缓冲区
            int len;
            while ((len = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, len); // 写入到输出流
            }
            inputStream.close();
            outputStream.close();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // 获得某Zip文件解压后的真实大小
    public int getZipTrueSize(String filePath) {
        // Adds up the uncompressed size of every entry, e.g. entries of 300 and 700 bytes give
        // 1000. An entry of unknown size adds -1, and an unreadable archive returns what was
        // summed before the error.
        int size = 0;
        try {
            ZipFile zipFile = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                size += zipEntry.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns false only when deleting a plain file fails, stopping at the first such child. A
     * directory's own delete result is not checked, and a missing path counts as success.
     */
    private boolean deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                if (!file.delete()) {
                    return false;
                }
            } else if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                if (childFiles != null && childFiles.length > 0) {
                    for (int i = 0; i < childFiles.length; i++) {
                        if (!deleteRecursive(childFiles[i])) {
                            return false;
                        }
                    }
                }
                file.delete();
            }
        } else {
            LogUtils.d(TAG, "所删除的文件不存在");
        }
        return true;
    }

    private boolean unzipPlugin(String file, String unzipPath) {
        try {
            long length = getZipTrueSize(file);
            // An archive whose total is 0 or less, such as one holding only directories, is
            // refused.
            if (length <= 0) {
                return false;
            }
            long unzipLength = 0;

            ZipInputStream inputStream = new ZipInputStream(new FileInputStream(file));
            ZipEntry zipEntry = null;
            while ((zipEntry = inputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory names end in '/', which is dropped, so css/ becomes css.
                    String DirName = fileName.substring(0, fileName.length() - 1);
                    File folder = resolveEntryFile(unzipPath, DirName);
                    folder.mkdirs();
                } else {
                    File targetFile = resolveEntryFile(unzipPath, fileName);
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    targetFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    int len;
                    byte[] buffer = new byte[1024 * 10];
                    while ((len = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                        unzipLength = unzipLength + len;
                        if (callback != null) {
                            // Percent is bytes written over the total from getZipTrueSize: with
                            // 2000 total and 500 written, onPercent(25).
                            callback.onPercent((int) (unzipLength * 100 / length));
                        }
                    }
                    fos.close();
                }
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Resolves an entry name under unzipPath with canonical paths and throws if the result lies
     * outside it. E.g. base /p with entry ../x gives /x, which does not start with /p/, so it
     * throws; an entry resolving to /p itself is allowed.
     */
    private File resolveEntryFile(String unzipPath, String entryName) throws IOException {
        File base = new File(unzipPath).getCanonicalFile();
        File target = new File(unzipPath + File.separator + entryName).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a sibling such as /p2 from passing the prefix test for /p.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry outside target dir: " + entryName);
        }
        return target;
    }

    /**
     * Reads config.txt in the plugin directory as GB2312 text holding JSON and returns its version
     * field; returns null if the file is missing or any read or parse step fails.
     */
    private String readLocalVersion() {
        String filePath = pluginFullDir + File.separator + configFileName;
        File file = new File(filePath);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                String str = new String(buffer, "GB2312");
                JSONObject jsonObject = new JSONObject(str);
                String versionName = jsonObject.getString("version");
                LogUtils.d("version:" + versionName + "\rstr:" + str);
                return versionName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs the same check again; url and latestVersion are overwritten by the new reply.
     */
    public void reCheck(final H5RequestListener listener) {
        checkPlugin(listener);
    }

    /**
     * Both the download and the unzip phases report through onPercent, and onStep receives the
     * STEP_ codes.
     */
    public interface PluginUpdateCallback {
        void onPercent(int percent);

        void onStep(int step);

        void onSucceed(String version);

        void onError(String errorMsg);
    }
}
