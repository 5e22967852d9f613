/*
 * Exposes one BookstackContent as its content, through a getter only.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

public class BookstackResponse {
	private BookstackContent content;

	public BookstackContent getContent() {
		return content;
	}
	
}
