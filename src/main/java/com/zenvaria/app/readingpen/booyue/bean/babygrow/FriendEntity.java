/*
 * Wraps a single FriendBoby as its content, read and written through a plain getter and setter.
 */
package com.zenvaria.app.readingpen.booyue.bean.babygrow;

public  class FriendEntity{
	private FriendBoby content;

	public FriendBoby getContent() {
		return content;
	}

	public void setContent(FriendBoby content) {
		this.content = content;
	}
	
	
}
