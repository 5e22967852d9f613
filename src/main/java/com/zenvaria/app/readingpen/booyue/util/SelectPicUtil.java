package com.zenvaria.app.readingpen.booyue.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * The picked picture's file path, and a picture as Base64 JPEG for the profile upload.
 */
public class SelectPicUtil {

    public interface LoadCallback {
        void convertFinish(String base64);
    }

    /** The file path behind a file:// or MediaStore content:// Uri; null when none is known. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    /** Compresses and encodes on a worker thread; the callback runs on the main thread. */
    public static void bitmapToBase64(Context context, final Bitmap bitmap, final LoadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                final String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.convertFinish(base64);
                    }
                });
            }
        }).start();
    }
}
