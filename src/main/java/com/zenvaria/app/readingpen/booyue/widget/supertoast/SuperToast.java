package com.zenvaria.app.readingpen.booyue.widget.supertoast;

/**
 * Clears the toasts still on screen when a screen goes: the app shows them as SuperCardToasts.
 */
public class SuperToast {

    public static void cancelAllSuperToasts() {
        SuperCardToast.cancelAll();
    }
}
