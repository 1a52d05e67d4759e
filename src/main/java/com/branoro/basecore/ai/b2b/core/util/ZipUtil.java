/*
 * Extracts every entry of a zip archive into an output folder, recreating the archive's folder
 * layout and creating missing parent folders as it goes. Entry names are decoded with a chosen
 * charset. The archive and each entry's streams are closed even when a copy fails, and any
 * IOException reaches the caller.
 */
package com.branoro.basecore.ai.b2b.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip 包
 */
public class ZipUtil {

    /**
     * 把 zipPath 解压到 outDir 下,保持包内目录结构
     *
     * @param charsetName 条目名的编码,null 时为 UTF-8
     */
    public static void unZipFile(String zipPath, String outDir, String charsetName) throws IOException {
        // An unknown or illegal charset name throws an unchecked exception here, before any folder
        // is created.
        Charset charset = charsetName == null ? Charset.forName("UTF-8") : Charset.forName(charsetName);
        File out = new File(outDir);
        if (!out.exists()) {
            out.mkdirs();
        }
        ZipFile zipFile = new ZipFile(new File(zipPath), charset);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // One 4 KB buffer is reused for every entry.
            byte[] buffer = new byte[4096];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved against the output folder as written; for example,
                // sub/a.txt lands in outDir/sub/a.txt.
                File target = new File(out, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created here as well, because an archive need not list a folder
                // entry before the files inside it.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zipFile.getInputStream(entry);
                // An existing file at the same path is truncated and overwritten.
                OutputStream os = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
