/*
 * Callbacks that report a download's start, its progress as downloaded versus total size, and its
 * success or failure, each naming the file.
 */
package com.sysazo.lib.update.listener;

public interface OnDownloadListener {
    /**
     * 开始下载
     */
    void onDownloadBegin(String filename);

    /**
     * 更新下载状态
     */
    void onDownloadUpdate(int downloadSize, int totalSize, String filename);

    /**
     * 下载完成
     */
    void onDownloadFinish(boolean isSucess, String filename);
}
