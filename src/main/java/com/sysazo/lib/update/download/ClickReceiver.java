/*
 * Broadcast receiver whose onReceive ignores every intent, so receiving a broadcast has no effect.
 */
package com.sysazo.lib.update.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
