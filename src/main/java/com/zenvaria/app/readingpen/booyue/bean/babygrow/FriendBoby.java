/*
 * Mirrors the nested friend answer: getLists().getList() gives one page of Friend entries, and
 * getPage gives that page's number.
 */
package com.zenvaria.app.readingpen.booyue.bean.babygrow;

import java.util.List;

/**
 * Body of the friend list answer: content.lists.{list,page}.
 */
public class FriendBoby {
	private Lists lists;

	public Lists getLists() {
		return lists;
	}

	public static class Lists {
		private List<Friend> list;
		private int page;

		public List<Friend> getList() {
			return list;
		}

		public int getPage() {
			return page;
		}
	}
}
