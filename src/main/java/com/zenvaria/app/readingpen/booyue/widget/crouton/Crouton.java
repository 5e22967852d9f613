package com.zenvaria.app.readingpen.booyue.widget.crouton;

/**
 * In-window notifications. The app shows none, so only the clean-up its screens call on leaving
 * is here, and there is nothing for it to cancel.
 */
public class Crouton {

    public static void cancelAllCroutons() {
    }
}
