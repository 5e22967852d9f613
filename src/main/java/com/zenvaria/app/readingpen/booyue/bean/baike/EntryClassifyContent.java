package com.zenvaria.app.readingpen.booyue.bean.baike;

import java.util.List;

/**
 * Body of the category list answer.
 */
public class EntryClassifyContent {
	private List<EntryClassify> list;

	public List<EntryClassify> getList() {
		return list;
	}
}
