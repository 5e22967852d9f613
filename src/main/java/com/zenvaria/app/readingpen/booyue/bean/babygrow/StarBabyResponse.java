/*
 * Wraps one StarBabyContent as its content, read and written through a plain getter and setter.
 */
package com.zenvaria.app.readingpen.booyue.bean.babygrow;

public class StarBabyResponse {
	private StarBabyContent content;

	public void setContent(StarBabyContent content) {
		this.content = content;
	}

	public StarBabyContent getContent() {
		return content;
	}

}
