/*
 * Wraps one ModifyPasswordContent under content, reached through a plain getter and setter.
 */
package com.zenvaria.app.readingpen.booyue.bean;

public class ModifyPasswordResponse {

	public void setContent(ModifyPasswordContent content) {
		this.content = content;
	}

	public ModifyPasswordContent getContent() {
		return content;
	}
	
	private ModifyPasswordContent content;
}
