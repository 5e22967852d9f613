/*
 * Models the reply that lists all book categories: the response wraps a ContentEntity, which holds
 * a list of BookCate and a Status. Both levels offer plain getters and setters. Callers walk
 * getContent, then getList, and either result is null if it was never set.
 */
package com.zenvaria.app.readingpen.booyue.bean.bookmall;

import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;

import java.util.List;

/**
 * 获取所有书籍分类的响应包
 * 
 */
public class BookCategoriesResponse {
    private ContentEntity content;

    public void setContent(ContentEntity content) {
        this.content = content;
    }

    public ContentEntity getContent() {
        return content;
    }

    public static class ContentEntity {
        private List<BookCate> list;
        private Status status;

        public void setStatus(Status status) {
            this.status = status;
        }

        public void setList(List<BookCate> list) {
            this.list = list;
        }

        public Status getStatus() {
            return status;
        }

        public List<BookCate> getList() {
            return list;
        }
    }
}
