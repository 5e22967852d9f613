package com.zenvaria.app.readingpen.booyue.pediatrician;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The chat photo's files: where the camera writes a new photo (fileName keeps its path), the
 * file behind a picked picture, and a picture decoded at about a requested size.
 */
public class ImageClassOfCamera {
    private static ImageClassOfCamera instance;
    public String fileName;

    public static synchronized ImageClassOfCamera getInstance() {
        if (instance == null) {
            instance = new ImageClassOfCamera();
        }
        return instance;
    }

    /** A new file for the camera to write, under the pictures folder; its path goes to fileName. */
    public static Uri getImageUri(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        getInstance().fileName = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    /** The picture sampled down by powers of two to no less than reqWidth x reqHeight; null if it can't be read. */
    public static Bitmap getBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The file path of the picture a picker returned. */
    public String switchUriToImagepath(Intent data, Activity activity) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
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
}
