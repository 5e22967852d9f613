/*
 * Wraps one EntryClassifyContent as its content, read and written through a plain getter and
 * setter.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

public class EntryClassifyResponse {
    private EntryClassifyContent content;

    public void setContent(EntryClassifyContent content) {
        this.content = content;
    }

    public EntryClassifyContent getContent() {
        return content;
    }
	
}
