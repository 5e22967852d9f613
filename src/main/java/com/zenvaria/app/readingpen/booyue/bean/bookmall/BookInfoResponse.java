/*
 * Carries one book's detail reply: the response wraps a BookInfoContent whose single ReadingBook
 * is read through getBookinfo, and neither level has setters.
 */
package com.zenvaria.app.readingpen.booyue.bean.bookmall;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

/**
 * 获取用户获取一本书籍的详细信息的响应包
 * 
 */
public class BookInfoResponse {
    private BookInfoContent content;

    public BookInfoContent getContent() {
        return content;
    }

    public static class BookInfoContent {
        private ReadingBook bookinfo;

        public ReadingBook getBookinfo() {
            return bookinfo;
        }
    }

}
