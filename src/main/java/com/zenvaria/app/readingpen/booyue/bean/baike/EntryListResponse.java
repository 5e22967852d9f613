/*
 * Wraps one EntryListContent as its content, read and written through a plain getter and setter.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

public class EntryListResponse {
    private EntryListContent content;

    public void setContent(EntryListContent content) {
        this.content = content;
    }

    public EntryListContent getContent() {
        return content;
    }
	
}
