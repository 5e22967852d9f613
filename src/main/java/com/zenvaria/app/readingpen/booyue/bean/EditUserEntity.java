/*
 * Holds an EditBody under content and a User under info, each read and written through a plain
 * getter and setter.
 */
package com.zenvaria.app.readingpen.booyue.bean;

import com.zenvaria.app.readingpen.booyue.bean.user.User;

public class EditUserEntity {

	private EditBody content;
	private User info;
	public EditBody getContent() {
		return content;
	}
	public void setContent(EditBody content) {
		this.content = content;
	}
	public void setInfo(User info) {
		this.info = info;
	}
	public User getInfo() {
		return info;
	}
	
}
