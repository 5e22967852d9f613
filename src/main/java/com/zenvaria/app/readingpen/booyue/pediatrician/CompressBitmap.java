/*
 * Decodes an image file, re-encodes it as a JPEG whose quality falls until the data is small
 * enough, writes it to a "chatPicture" folder on external storage and returns the new file's
 * absolute path. Any failure returns null: storage not mounted, an undecodable image, or an I/O
 * error. The undecodable-image toast is posted to the main looper, while the storage toast is
 * shown on the calling thread. The decoded bitmap is recycled in a finally block, so only the
 * written file outlives the call.
 */
package com.zenvaria.app.readingpen.booyue.pediatrician;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressBitmap {

    public static String compressBitmap(String srcImg, final Context context) {
        Bitmap bitmap = null;
        String status = Environment.getExternalStorageState();// 获取sd卡是否存在
        // 判断sd卡是否存在
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                FileOutputStream fos = null;
                FileInputStream fis = null;
                int quality = 80;

                // The source path is opened directly, so a missing file ends in the
                // FileNotFoundException handler and the method returns null.
                fis = new FileInputStream(srcImg);
                // 解析输入流
                bitmap = BitmapFactory.decodeStream(fis);
                // 解码失败
                if (bitmap == null) {
                    // The caller runs this on a worker thread; the toast is made on the main one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            ToastLing.showTime(context, "图片损坏不可用", 15);
                        }
                    });
                    fis.close();
                    return null;
                }
                // 指定压缩以后的文件路径
                File outDir = new File(Environment.getExternalStorageDirectory(), "chatPicture");
                outDir.mkdirs();
                // The name is the current millisecond count plus ".jpg", so each call writes a new
                // file rather than replacing an earlier one.
                File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
                fis.close();

                // 压缩+ 保存
                ByteArrayOutputStream baos;
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                int jumpStrategy = 10;
                // Dividing by 2048 and comparing with 300 lets through data up to 614400 bytes;
                // for example 700000 bytes gives 341, so the image is re-encoded at quality 70.
                while ((baos.toByteArray().length / 2048) > 300) { // 如果图片大于600K则降低质量重新生成，质量最低到10
                    // 清空baos
                    baos.reset();
                    quality -= jumpStrategy;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    // Quality falls 80, 70, 60 and so on; the encode at 10 is the last, so there
                    // are at most seven re-encodes even if the data is still too large.
                    if (quality <= 10) {
                        break;
                    }
                }
                fos = new FileOutputStream(outFile);
                try {
                    fos.write(baos.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                return outFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
            } finally {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
        } else {
            ToastLing.showTime(context, "SD卡不可用", 15);
        }
        return null;
    }
}
