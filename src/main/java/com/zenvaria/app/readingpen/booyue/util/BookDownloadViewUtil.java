/*
 * Binds a book's download record to two views: it reads the status code and byte counts, picks a
 * state icon and whether the download is finished, then sets the mask's progress and the icon's
 * image and visibility.
 */
package com.zenvaria.app.readingpen.booyue.util;

import android.view.View;
import android.widget.ImageView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.widget.IMaskProgress;
import com.sysazo.lib.downloader.DownloadInfo;

/**
 * 电子书下载View简化，对下载状态与书籍的下载信息进行绑定
 */

public class BookDownloadViewUtil {

    public static void render(ReadingBook book, IMaskProgress maskProgView, ImageView downloadStateIv) {

        DownloadInfo downloadInfo = book.getDownloadInfo();

        // -1 stands for no download record and falls to the default case, leaving the plain
        // download icon and zero progress.
        int state = -1;
        int iconRes = R.drawable.icon_download;
        int visibility = View.VISIBLE;
        boolean downloadFinished = false;
        int downloadProgress = 0;

        if (null != downloadInfo) {
            state = downloadInfo.getStatu();
            // Percentage from bytes, e.g. 2500 of 10000 gives 25; with float division a zero total
            // size gives NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
            downloadProgress = (int) ((float) downloadInfo.getDownloadSize() / downloadInfo.getTotalSize() * 100f);
        }

        switch (state) {
            case 1: // downloading
                iconRes = R.drawable.icon_download_pause;
                break;

            case 3: // waiting
                iconRes = R.drawable.icon_download_wait;
                break;

            case 4: // finished
                downloadFinished = true;
                visibility = View.INVISIBLE;
                break;
            default:
                break;
        }

        maskProgView.setProgress(downloadProgress);
        downloadStateIv.setVisibility(visibility);
        downloadStateIv.setBackgroundResource(iconRes);
        // A finished download ignores the byte ratio and fills the mask to its maximum; this
        // branch sets the icon's final visibility for every state.
        if (downloadFinished) {
            maskProgView.setProgress(maskProgView.getMaxProgress());
            downloadStateIv.setVisibility(View.INVISIBLE);
        } else {
            downloadStateIv.setVisibility(View.VISIBLE);
        }
    }

}
