package com.zenvaria.app.readingpen.booyue.bean;

/**
 * Carries only the Status of the answer.
 */
public class EditBody {
	private Status status;

	public Status getStatus() {
		return status;
	}
}
