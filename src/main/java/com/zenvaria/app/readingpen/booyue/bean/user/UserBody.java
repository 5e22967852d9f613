package com.zenvaria.app.readingpen.booyue.bean.user;

import com.zenvaria.app.readingpen.booyue.bean.Status;

/**
 * Body of the login and register answers.
 */
public class UserBody {
	private Status status;
	private User user;

	public Status getStatus() {
		return status;
	}

	public User getUser() {
		return user;
	}
}
