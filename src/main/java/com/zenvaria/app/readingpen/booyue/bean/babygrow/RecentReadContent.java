/*
 * Carries a list of recently viewed ReadingBook items and a Status; the class declares getters but
 * no setters, so it offers no way to change either field.
 */
package com.zenvaria.app.readingpen.booyue.bean.babygrow;

import com.zenvaria.app.readingpen.booyue.bean.Status;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

import java.util.List;

public class RecentReadContent {
	private List<ReadingBook> recentlyViewList;
	private Status status;
	
	public List<ReadingBook> getRecentlyViewList() {
		return recentlyViewList;
	}
	public Status getStatus() {
		return status;
	}
	
	
}
