/*
 * Runs the same search through the interface returned by EGLContext.getEGL(): it initializes the
 * default display, asks each config for its maximum pbuffer width, keeps the largest and
 * terminates the display; a throwable or a zero result gives the shared fallback.
 */
package com.zenvaria.app.readingpen.booyue.util;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The largest GL texture side through EGL10 (below API 17), as OpenGlUtil does with EGL14.
 */
public class OpenGlUtil2 {

    public static int getMaxTextureSize() {
        int max = 0;
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // A failed initialize skips the search and leaves max at 0.
            if (egl.eglInitialize(display, new int[2])) {
                int[] count = new int[1];
                // A null array of size 0 only reports the config count, which is then used to
                // allocate the array.
                egl.eglGetConfigs(display, null, 0, count);
                EGLConfig[] configs = new EGLConfig[count[0]];
                egl.eglGetConfigs(display, configs, count[0], count);
                int[] value = new int[1];
                for (int i = 0; i < count[0]; i++) {
                    egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                    max = Math.max(max, value[0]);
                }
                egl.eglTerminate(display);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Using OpenGlUtil's constant keeps both variants in agreement when EGL reports nothing.
        return max > 0 ? max : OpenGlUtil.DEFAULT_SIZE;
    }
}
