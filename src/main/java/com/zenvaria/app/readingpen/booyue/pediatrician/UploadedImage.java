package com.zenvaria.app.readingpen.booyue.pediatrician;

/**
 * Where the server stored an uploaded chat picture: its path and file name.
 */
public class UploadedImage {
    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
