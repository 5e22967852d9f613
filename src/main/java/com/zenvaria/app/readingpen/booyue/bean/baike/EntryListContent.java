/*
 * Holds one page of entries. page and countPage let a caller compare the current page with the
 * total.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

import java.util.List;

/**
 * One page of entries.
 */
public class EntryListContent {
	private List<Entry> list;
	private int countPage;
	private int page;

	public List<Entry> getList() {
		return list;
	}

	public int getCountPage() {
		return countPage;
	}

	public int getPage() {
		return page;
	}
}
