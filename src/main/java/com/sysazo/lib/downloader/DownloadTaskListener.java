package com.sysazo.lib.downloader;

/**
 * Status: 1 running, 2 paused, 3 waiting, 4 finished, 5 error, 6 stopped.
 */
public interface DownloadTaskListener {
    void onStatusChange(String uniq, String filePath, long total, long downloadedSize, long speed, int status, int type);

    void onError(String uniq, String filePath, int downloadType, Throwable error);
}
