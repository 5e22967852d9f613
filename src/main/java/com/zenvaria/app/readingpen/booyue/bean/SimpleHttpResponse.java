/*
 * Wraps one SimpleHttpContent under content and offers a getter only.
 */
package com.zenvaria.app.readingpen.booyue.bean;

public class SimpleHttpResponse {

	private SimpleHttpContent content;

	public SimpleHttpContent getContent() {
		return content;
	}
}
