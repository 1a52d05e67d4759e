package com.branoro.basecore.ai.b2b.core.util.downloadmanager;

/**
 * 下载管理器接口
 */
public interface DownloadManager {

    /**
     * 加入下载队列
     *
     * @return 下载 id
     */
    int add(DownloadRequest request);

    /** 取消下载,返回是否找到该下载 */
    boolean cancel(int downloadId);

    /** 停止所有下载线程 */
    void release();
}
