package com.sysazo.lib.downloader;

/**
 * An entity that can be downloaded and carries its download state.
 */
public interface Downloadable {
    DownloadInfo getDownloadInfo();

    void setDownloadInfo(DownloadInfo info);

    String getDownloadUrl();
}
