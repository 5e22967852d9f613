package com.zenvaria.app.readingpen.booyue.pediatrician;

import com.google.gson.Gson;
import com.zenvaria.app.readingpen.booyue.net.HttpConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a chat picture to the server as a multipart POST (field "file") and reads back where it
 * was stored; the booyue.server setting points it at another server, as HttpConfig does. Blocks:
 * call it off the main thread.
 */
public class ImageUpload {
    private static final String BOUNDARY = "----ReadingPenUpload" + System.currentTimeMillis();

    /** The stored picture's path and name; null when the file or the upload fails. */
    public static UploadedImage uploadFile(File file, String url) {
        if (file == null || !file.isFile()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(HttpConfig.host(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream response = conn.getInputStream();
            while ((n = response.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            response.close();
            UploadedImage image = new Gson().fromJson(body.toString("UTF-8"), UploadedImage.class);
            return image != null && image.getPath() != null ? image : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
