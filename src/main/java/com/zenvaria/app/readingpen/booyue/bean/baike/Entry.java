/*
 * Read-only entry with title, body text, picture path and publish time. It is Serializable, so it
 * can be written out and read back whole.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

import java.io.Serializable;

/**
 * An encyclopedia entry; pubTime is in epoch milliseconds.
 */
public class Entry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String picpath;
	/**
	 * Stays 0 when the answer carried no time.
	 */
	private long pubTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPicpath() {
		return picpath;
	}

	public long getPubTime() {
		return pubTime;
	}
}
