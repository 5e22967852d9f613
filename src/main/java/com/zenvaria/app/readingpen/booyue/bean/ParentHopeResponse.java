/*
 * Wraps one ParentHopeContent under content, reached through a getter and setter.
 */
package com.zenvaria.app.readingpen.booyue.bean;

public class ParentHopeResponse {

	private ParentHopeContent content;

	public void setContent(ParentHopeContent content) {
		this.content = content;
	}

	public ParentHopeContent getContent() {
		return content;
	}
	
	
}
