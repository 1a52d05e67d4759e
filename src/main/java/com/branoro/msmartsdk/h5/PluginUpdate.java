/*
 * Downloads plugin zip archives, unpacks them under PARENT_PATH and reports progress, and also
 * checks whether a plugin is already unpacked and deletes files. downloadPlugin runs on a
 * background thread: it clears any old zip, downloads, unzips with unZipFile, then removes the
 * zip. Each stage is reported through PluginUpdateCallback.onStep using the STEP_ constants. The
 * static mUrlTotalSize map is shared state: the download callback records the total length per
 * URL, and getDownLoadStatus reads it to turn the partial zip's size on disk into a percentage.
 * Both unzip methods pass every entry through ensureInsideDir before writing it.
 */
package com.branoro.msmartsdk.h5;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.util.FileUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class PluginUpdate {

    public static final String PARENT_PATH = FileUtils.ROOT_DIR;

    /**
     * Maps a download URL to the total length reported by the downloader. An entry is removed when
     * a download starts and when it ends in failure or success, so it only exists while that URL's
     * download or unzip is in progress.
     */
    public static Map<String, Integer> mUrlTotalSize = new HashMap<>();

    /**
     * Stage codes passed to onStep, in the order downloadPlugin reports them: WAIT, DOWNLOAD, then
     * either DOWNLOAD_FAIL or DOWNLOAD_SUCCESS, then UNZIP, then UNZIP_FAIL or SUCCESS.
     */
    public static final int STEP_WAIT = 0x00;
    public static final int STEP_DOWNLOAD = 0x01;
    public static final int STEP_DOWNLOAD_PAUSE = 0x02;
    public static final int STEP_DOWNLOAD_FAIL = 0x03;
    public static final int STEP_DOWNLOAD_SUCCESS = 0x04;
    public static final int STEP_UNZIP = 0x05;
    public static final int STEP_UNZIP_FAIL = 0x06;
    public static final int STEP_SUCCESS = 0x07;

    public static boolean deleteFile(File file){
        return deleteRecursively(file);
    }

    /**
     * Streams the archive with ZipInputStream and writes each file entry with a 10 KB buffer.
     * Returns true only after every entry is processed. A missing zip, a write error or an entry
     * rejected by ensureInsideDir ends the loop and returns false.
     */
    public static boolean extractZipFile(String zipFile,String savePath) {
        try {
            getZipTrueSize(zipFile);
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));//得到.zip文件的输入流
            ZipEntry zipEntry;

            String fileName;
            while ((zipEntry = inZip.getNextEntry()) != null) {//遍历.zip中的文件和文件夹
                fileName = zipEntry.getName();
                // Throws IOException for any entry whose resolved path leaves savePath, so
                // extraction stops there and the method returns false.
                ensureInsideDir(savePath, new File(savePath + File.separator + fileName));
                if (zipEntry.isDirectory()) {//是文件夹
                    // Directory entry names end with a slash, which is stripped before mkdirs, for
                    // example "customCell_Beauty/" becomes "customCell_Beauty".
                    fileName = fileName.substring(0, fileName.length() - 1);//customCell_Beauty/
                    File file = new File(savePath + File.separator + fileName);
                    file.mkdirs();
                } else {//是文件
                    //得到文件名，例：csutomCell_Beauty/Cells/ijiazhuangshi.data
                    File file = new File(savePath + File.separator + fileName);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    byte b[]= new byte[10240];
                    int count=0;
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so only this entry's bytes go into fos.
                    while ((count=inZip.read(b)) != -1) {
                        fos.write(b, 0, count);
                        fos.flush();
                    }
                    fos.close();
                }
            }
            inZip.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * target passes if it is the base directory itself or starts with the base followed by a
     * separator. Example: with base "/data/root", the entry "../x" resolves to "/data/x", which
     * lacks the "/data/root/" prefix, so IOException is thrown.
     */
    private static void ensureInsideDir(String basePath, File target) throws IOException {
        String base = new File(basePath + File.separator).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator keeps a sibling such as "/data/rootX" from matching the base
        // "/data/root".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!targetPath.equals(base) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target dir: " + target.getPath());
        }
    }

    /**
     * Plain files are deleted directly. Directories are emptied child by child first, and the
     * method stops with false as soon as one child cannot be deleted. A path that does not exist
     * only logs a message and counts as success.
     */
    public static boolean deleteRecursively(File file){
        if (file.exists()) {
            if (file.isFile()) return file.delete();

            if(file.isDirectory()){
                File[] files = file.listFiles();
                for (int i=0;i<files.length;i++){
                    if(!deleteRecursively(files[i])) return false;
                }
                file.delete();
            }
        }else{
            LogUtils.d("所删除的文件不存在");
        }
        return true;
    }

    public interface PluginUpdateCallback {
        void onError(String errorMessage);

        void onSucceed();

        void onPercent(int percent);

        void onStep(int step);
    }

    /**
     * Builds the expected unpacked folder PARENT_PATH/T<name>, with "_<subType>" appended unless
     * subType is "0" or empty. Example: name "abc" and subType "2" give PARENT_PATH/Tabc_2.
     * Returns true only if that path exists and is a directory.
     */
    public synchronized static boolean checkPluginFile(String name,String subType){
        String path = PARENT_PATH + File.separator  + "T" +name;
        String filePath;
        boolean isFileExists;
        boolean isDirectory;
        if (!"0".equals(subType) && !TextUtils.isEmpty(subType)){
            filePath = path +"_"+ subType;
        }else{
            filePath = path;
        }
        File file = new File(filePath);
        isFileExists = file.exists();
        isDirectory = file.isDirectory();
        LogUtils.d("Plugin","checkPluginFile() isFileExists = " + isFileExists + ", isDirectory = " + isDirectory);
        return isFileExists && isDirectory;
    }

    /**
     * Returns at once. All callback methods are called on the new worker thread, so a caller that
     * touches the UI must switch threads itself.
     */
    public static void downloadPlugin(final String url, final String name, final String subType, final PluginUpdateCallback callback) {
        LogUtils.d("downloadPlugin");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 删除之前记录插件的包大小信息
                if (mUrlTotalSize.containsKey(url)) {
                    mUrlTotalSize.remove(url);
                }

                callback.onStep(STEP_WAIT);

                // The zip path appends subType directly, with no separator. Example: name "abc"
                // and subType "2" give PARENT_PATH/Tabc2.zip; subType "0" or empty gives
                // PARENT_PATH/Tabc.zip.
                String path = PARENT_PATH + File.separator  + "T" +name;
                String filePath;
                if (!"0".equals(subType) && !TextUtils.isEmpty(subType)){
                    filePath = path +""+ subType;
                }else{
                    filePath = path;
                }
                filePath += ".zip";
                LogUtils.d("filePath:"+filePath);
                File file = new File(filePath);
                // A leftover zip from an earlier attempt is deleted first. If that fails, the only
                // onError call in this method is made and nothing is downloaded.
                if (file.exists()) {
                    LogUtils.d("delete file");
                    if (!deleteFile(file)) {
                        LogUtils.e("delete file error");
                        callback.onError("delete file error");
                        mUrlTotalSize.remove(url);
                        return;
                    }
                }
                callback.onStep(STEP_DOWNLOAD);
                if (!FileDownloadByUrl.downloadFromCould(url, filePath, new FileDownloadByUrl.DownloadCallback() {
                    @Override
                    public void onTotalLength(int length) {
                        // The total length is stored so that getDownLoadStatus can compute
                        // progress from another thread while the download runs.
                        mUrlTotalSize.put(url, length);
                    }

                    @Override
                    public void onPercent(int percent) {
                        callback.onPercent(percent);
                    }
                })) {
                    LogUtils.e("downloadFromCould file error");
                    callback.onStep(STEP_DOWNLOAD_FAIL);
                    mUrlTotalSize.remove(url);
                    return;
                }
                callback.onStep(STEP_DOWNLOAD_SUCCESS);
                // 解压部分
                callback.onStep(STEP_UNZIP);
                LogUtils.d("unzip mFilePath:"+filePath+" file:"+file.exists());
                if (file.exists()) {
                    // Unpacks into PARENT_PATH, so the folder names come from the entries inside
                    // the archive, not from the zip's own file name.
                    if(!unZipFile(filePath, PARENT_PATH)){
                        // Strips ".zip" to get the folder to remove after a failed unzip, for
                        // example ".../Tabc.zip" becomes ".../Tabc".
                        String temp = filePath.substring(0, filePath.length() - 4);
                        LogUtils.d("unzip temp:"+temp);

                        File unzipTemp = new File(temp);
                        deleteFile(unzipTemp);
                        callback.onStep(STEP_UNZIP_FAIL);
                        mUrlTotalSize.remove(url);
                        return;
                    }
                    LogUtils.d("unzip onSucceed");
                    callback.onStep(PluginUpdate.STEP_SUCCESS);
                    mUrlTotalSize.remove(url);
                }
                LogUtils.d("file:" + file.toString() + " exists:" + file.exists());
                // Runs after both unzip success and unzip failure, so the downloaded zip is not
                // kept either way. A failed delete is only logged.
                if (file.exists()) {
                    LogUtils.d("delete file");
                    if (!deleteFile(file)) {
                        LogUtils.e("delete file error");
                    }
                }
            }
        }).start();
    }

    /**
     * Rebuilds the same zip path as downloadPlugin and reports its current size as a share of the
     * recorded total. Example: 512000 bytes on disk out of a total of 1024000 gives 50. If the
     * file is gone or no total is recorded for the URL, it reports 100.
     */
    public static void getDownLoadStatus(String url, String name, String subType,PluginUpdateCallback callback) {
        String path = PARENT_PATH + File.separator  + "T" +name;
        String filePath;
        if (!"0".equals(subType) && !TextUtils.isEmpty(subType)){
            filePath = path +""+ subType;
        }else{
            filePath = path;
        }
        filePath += ".zip";
        File file = new File(filePath);
        if (file.exists() && mUrlTotalSize.containsKey(url)) {
            int total = mUrlTotalSize.get(url);
            // file.length() is a long, so the multiplication by 100 is done in long arithmetic
            // before the division and the cast back to int.
            int percent = (int) (file.length() * 100 / total);
            callback.onPercent(percent);
        } else {
            callback.onPercent(100);
        }
    }


    /**
     * 获取压缩包真正的大小
     * @param zipFileString 完整的文件路径
     * @return 获取压缩包真正的大小
     */
    public static int getZipTrueSize(String zipFileString){
        // Sums the uncompressed size of every entry in the central directory. If the archive
        // cannot be opened it logs the error and returns the size counted so far, 0 if nothing was
        // read.
        int size = 0;
        ZipFile f = null;
        try {
            f = new ZipFile(zipFileString);
            Enumeration<? extends ZipEntry> en = f.entries();
            while(en.hasMoreElements()){
                size += en.nextElement().getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return size;
    }

    @SuppressWarnings("resource")
    public static boolean unZipFile(String zipFileString, String outPath) {
        try {
            // Uses the Apache Ant zip reader with GBK so that entry names in that encoding decode
            // into correct file names.
            org.apache.tools.zip.ZipFile zipFile = new org.apache.tools.zip.ZipFile(zipFileString,"GBK");
            String outPathThis = "";
            Enumeration<org.apache.tools.zip.ZipEntry> e = zipFile.getEntries();
            String dest = null;
            while (e.hasMoreElements()) {
                org.apache.tools.zip.ZipEntry zipEntry = e.nextElement();
                String szName = zipEntry.getName();
                dest = outPath + "/" +szName;
                // An entry that resolves outside outPath throws IOException, which is caught below
                // and makes the method return false.
                ensureInsideDir(outPath, new File(dest));

                if (TextUtils.isEmpty(outPathThis)) {
                    outPathThis = dest;
                }

                if (zipEntry.isDirectory()) {
                    File tempdir = new File(dest);
                    if (!tempdir.exists()){
                        tempdir.mkdirs();
                    }
                } else {
                    // Takes everything before the last "/" in the destination as the parent
                    // folder. The separator is always "/" here because dest is built with "/".
                    String newFileDir = dest.substring(0, dest.lastIndexOf("/"));
                    File fileDir = new File(newFileDir);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPath + "/" + szName));
                    BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    byte[] readContent = new byte[1024];
                    int readCount = bis.read(readContent);
                    while (readCount != -1) {
                        bos.write(readContent, 0, readCount);
                        readCount = bis.read(readContent);
                    }
                    bos.close();
                }
            }
            zipFile.close();
            // True means every entry was written. Any IOException, including a rejected entry,
            // returns false and leaves the files written so far in place.
            return true;
        }  catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
