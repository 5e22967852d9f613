/*
 * Exposes one EntryContent as its content, through a getter only.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

public class EntryDetailResponse {
	private EntryContent content;

	public EntryContent getContent() {
		return content;
	}
	
}
