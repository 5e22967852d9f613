package com.sysazo.lib.downloader.error;

/**
 * Reported when the download folder has less free space than the bytes still to fetch. Its
 * message is shown to the user.
 */
public class NoMemoryException extends DownloadException {
    private static final long serialVersionUID = 1L;

    public NoMemoryException(String detailMessage) {
        super(detailMessage);
    }
}
