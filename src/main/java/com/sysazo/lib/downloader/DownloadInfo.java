/*
 * Holds one download's byte counts, speed, times and status code as a serializable value, and
 * orders such values so that finished ones come first. Only status 4 matters to the ordering; all
 * other codes compare as equal.
 */
package com.sysazo.lib.downloader;

import java.io.Serializable;

/**
 * A snapshot of a download's sizes and status (1 running, 2 paused, 3 waiting, 4 finished,
 * 5 error, 6 stopped).
 */
public class DownloadInfo implements Serializable, Comparable<DownloadInfo> {
    private static final long serialVersionUID = 1L;

    private long downloadSize;
    private long totalSize;
    private int statu;
    private long speed;
    private long startTime;
    private long finishTime;

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * Finished downloads sort first; another may be null (no download at all).
     */
    @Override
    public int compareTo(DownloadInfo another) {
        // Only status 4 counts as finished here, so 1, 2, 3, 5 and 6 fall into one group.
        boolean finished = statu == 4;
        // A null other counts as unfinished, so a finished info gives -1 against null and an
        // unfinished one gives 0.
        boolean otherFinished = another != null && another.statu == 4;
        // Within a group nothing is ordered: two running downloads, or a paused and an error one,
        // compare as 0.
        if (finished == otherFinished) {
            return 0;
        }
        return finished ? -1 : 1;
    }
}
