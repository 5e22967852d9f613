/*
 * Initializes the default EGL display, reads every config's EGL_MAX_PBUFFER_WIDTH, keeps the
 * largest and then terminates the display. Any throwable, including EGL14 being absent on an older
 * platform, is caught and leads to the fallback.
 */
package com.zenvaria.app.readingpen.booyue.util;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

/**
 * The largest GL texture side through EGL14 (API 17 and up): the most any config allows for a
 * pbuffer. 2048 when EGL answers nothing.
 */
public class OpenGlUtil {
    /**
     * Package-visible so the EGL10 variant returns the same fallback.
     */
    static final int DEFAULT_SIZE = 2048;

    public static int getMaxTextureSize() {
        int max = 0;
        try {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (display != null && EGL14.eglInitialize(display, version, 0, version, 1)) {
                int[] count = new int[1];
                // The first call passes no array and only fills count with the number of configs;
                // the second call fetches that many.
                EGL14.eglGetConfigs(display, null, 0, 0, count, 0);
                EGLConfig[] configs = new EGLConfig[count[0]];
                EGL14.eglGetConfigs(display, configs, 0, count[0], count, 0);
                int[] value = new int[1];
                for (int i = 0; i < count[0]; i++) {
                    EGL14.eglGetConfigAttrib(display, configs[i], EGL14.EGL_MAX_PBUFFER_WIDTH, value, 0);
                    max = Math.max(max, value[0]);
                }
                EGL14.eglTerminate(display);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // max stays 0 when initialization fails or no config reports a width, which selects the
        // fallback.
        return max > 0 ? max : DEFAULT_SIZE;
    }
}
