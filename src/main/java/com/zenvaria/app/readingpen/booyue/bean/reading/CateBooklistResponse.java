/*
 * Models a reply of category book lists: the response wraps a ContentEntity that holds a Status, a
 * list of BookCate and a RecentViewBook.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

import com.zenvaria.app.readingpen.booyue.bean.Status;

import java.util.List;

public class CateBooklistResponse {
	private ContentEntity content;

	public void setContent(ContentEntity content) {
		this.content = content;
	}

	public ContentEntity getContent() {
		return content;
	}

	public static class ContentEntity {
		private Status status;
		private List<BookCate> list;
		private RecentViewBook rv;

		public void setList(List<BookCate> list) {
			this.list = list;
		}

		/**
		 * Exposes the rv field under a longer name; there is no setter for it.
		 */
		public RecentViewBook getRecentReadBook() {
			return rv;
		}

		public Status getStatus() {
			return status;
		}

		public List<BookCate> getList() {
			return list;
		}
	}
}
