/*
 * One shared handler, made by getInstance, is installed by init, which must run before a crash
 * because it also sets the directory that uncaughtException writes to. Each log holds the thread
 * name and the stack trace.
 */
package com.zenvaria.app.readingpen.booyue.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's trace to crash/crash-TIME.log in the app's files, then hands the
 * exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler previous;
    private File dir;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        dir = new File(context.getFilesDir(), "crash");
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this handler is already installed stops a second init from recording it as
        // its own previous handler, which would make it call itself forever.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Creates the directory on first use; a failure anywhere in writing is printed and
            // does not stop the hand-off below.
            dir.mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writing comes first, so the file exists before the previous handler runs; with no
        // previous handler nothing further happens here.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
