package com.sysazo.lib.downloader.error;

/**
 * A download failure reported to DownloadTaskListener.onError.
 */
public class DownloadException extends Exception {
    private static final long serialVersionUID = 1L;

    public DownloadException(String detailMessage) {
        super(detailMessage);
    }
}
