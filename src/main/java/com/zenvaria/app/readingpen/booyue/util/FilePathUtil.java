/*
 * Returns the book download directory on primary external storage, creating it first, or null when
 * storage is not mounted for writing.
 */
package com.zenvaria.app.readingpen.booyue.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/*
 * 文件路径工具类
 */
public class FilePathUtil {

    public static String getDownloadBookpath(Context context) {
        if (isExternalStorageAvailable()) {
            String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            downloadPath += "boyue_readingPen/book/";
            File file = new File(downloadPath);
            // The mkdirs result is not checked, so the path is returned even when creation fails.
            file.mkdirs();
            // The path ends in a slash, so the substring keeps it whole, trailing slash included.
            int index = downloadPath.lastIndexOf("/");
            if (-1 != index) {
                return downloadPath.substring(0, index + 1);
            }
        }
        return null;
    }

    private static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

}
