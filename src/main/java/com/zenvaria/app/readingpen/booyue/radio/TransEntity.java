/*
 * Holds one TransBoby value, exposed through a getter and setter.
 */
package com.zenvaria.app.readingpen.booyue.radio;

public class TransEntity {
    private TransBoby content;

    public TransBoby getContent() {
        return content;
    }

    public void setContent(TransBoby content) {
        this.content = content;
    }
}
