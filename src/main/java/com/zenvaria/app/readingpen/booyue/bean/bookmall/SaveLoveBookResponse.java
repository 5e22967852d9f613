/*
 * Wraps a SaveLoveBookContent whose only member is a Status; both are read through getters, and
 * neither level has setters.
 */
package com.zenvaria.app.readingpen.booyue.bean.bookmall;

import com.zenvaria.app.readingpen.booyue.bean.Status;

public class SaveLoveBookResponse {
    private SaveLoveBookContent content;

    public SaveLoveBookContent getContent() {
        return content;
    }

    public static class SaveLoveBookContent {
        private Status status;

        public Status getStatus() {
            return status;
        }
    }

}
