/*
 * Wraps one BookRecordDetailContent as its content, read and written through a plain getter and
 * setter.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

public class BookRecordDetailResponse {
    private BookRecordDetailContent content;

    public void setContent(BookRecordDetailContent content) {
        this.content = content;
    }

    public BookRecordDetailContent getContent() {
        return content;
    }
}
