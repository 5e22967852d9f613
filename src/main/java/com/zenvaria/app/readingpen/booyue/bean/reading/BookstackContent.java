/*
 * Holds a bookshelf reply made of a list of ReadingBook, a RecentViewBook and a Status; the list
 * has a getter only.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

import com.zenvaria.app.readingpen.booyue.bean.Status;

import java.util.List;

public class BookstackContent {
	private List<ReadingBook> recentlyViewList;
	private RecentViewBook rv;
	private Status status;
	
	/**
	 * Returns the list stored under the recentlyViewList field.
	 */
	public List<ReadingBook> getBookList() {
		return recentlyViewList;
	}

	public void setRv(RecentViewBook rv) {
		this.rv = rv;
	}

	public RecentViewBook getRv() {
		return rv;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	
}
