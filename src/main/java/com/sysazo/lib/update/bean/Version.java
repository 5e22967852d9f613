package com.sysazo.lib.update.bean;

/**
 * The newest version the server offers: its code (compared with the installed one), its name,
 * the APK to download and the notes shown in the update dialog.
 */
public class Version {
    private int versionCode;
    private String versionName;
    private String url;
    private String description;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
