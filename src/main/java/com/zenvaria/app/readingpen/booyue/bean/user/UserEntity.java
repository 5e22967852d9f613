/*
 * Wraps a UserBody under content; toString prints it through UserBody's own toString.
 */
package com.zenvaria.app.readingpen.booyue.bean.user;

public class UserEntity {

	private UserBody content;

	public UserBody getContent() {
		return content;
	}

	public void setContent(UserBody content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "UserEntity [content=" + content + "]";
	}
}
