/*
 * Models the reply for the books in one category: the response wraps a BookCategoryDetailContent
 * that holds the ReadingBook list, a Status and three paging integers, count, countPage and page.
 * All members are read-only here, since neither level declares setters.
 */
package com.zenvaria.app.readingpen.booyue.bean.bookmall;

import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

import java.util.List;

/**
 * 获取分类书籍的响应包
 * 
 */
public class BookCategoryDetailResponse {
    private BookCategoryDetailContent content;

    public BookCategoryDetailContent getContent() {
        return content;
    }

    public static class BookCategoryDetailContent {
        private List<ReadingBook> list;
        private Status status;
        private int count;
        private int countPage;
        private int page;

        public Status getStatus() {
            return status;
        }
        

        /**
         * Returns the field named list; the getter exposes it as the category's books.
         */
        public List<ReadingBook> getBooks() {
            return list;
        }

		public int getCount() {
			return count;
		}
		public int getCountPage() {
			return countPage;
		}
		public int getPage() {
			return page;
		}
    }

}
