/*
 * Holds the recommended books as one public ReadingBook list, with no accessors.
 */
package com.zenvaria.app.readingpen.booyue.bean.bookmall;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

import java.util.List;

/**
 * 获取推荐书籍的响应包
 *
 */
public class BookRecommendDetailResponse {
	public List<ReadingBook> books;

}
