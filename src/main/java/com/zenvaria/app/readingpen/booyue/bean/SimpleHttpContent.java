/*
 * Holds just a Status, which has a getter here but no setter.
 */
package com.zenvaria.app.readingpen.booyue.bean;

public class SimpleHttpContent {

	private Status status;

	public Status getStatus() {
		return status;
	}
	
}
