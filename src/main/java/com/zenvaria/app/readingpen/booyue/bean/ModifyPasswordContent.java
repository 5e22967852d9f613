package com.zenvaria.app.readingpen.booyue.bean;

/**
 * Carries only the Status of the answer.
 */
public class ModifyPasswordContent {
	private Status status;

	public Status getStatus() {
		return status;
	}
}
