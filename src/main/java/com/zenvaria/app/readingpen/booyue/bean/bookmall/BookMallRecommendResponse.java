/*
 * Models the book mall recommendation reply. The response holds a BookMallRecommendContent with a
 * Status and a list of Recommend groups. Each group carries an id, a cover name and its own list
 * of ReadingBook. Everything is read-only here, so callers go through getContent, then getCovers,
 * then getBookinfos for each group.
 */
package com.zenvaria.app.readingpen.booyue.bean.bookmall;

import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

import java.util.List;

/**
 * 获取书城界面的推荐书籍的响应包
 * 
 */
public class BookMallRecommendResponse {
	private BookMallRecommendContent content;

	public BookMallRecommendContent getContent() {
		return content;
	}

	public static class Recommend {
		private String id;
		private String covername;
		private List<ReadingBook> bookinfos;

		public String getCovername() {
			return covername;
		}

		public String getId() {
			return id;
		}

		public List<ReadingBook> getBookinfos() {
			return bookinfos;
		}
	}

	public static class BookMallRecommendContent {
		private List<Recommend> covers;
		private Status status;

		public List<Recommend> getCovers() {
			return covers;
		}

		public Status getStatus() {
			return status;
		}
	}

}
