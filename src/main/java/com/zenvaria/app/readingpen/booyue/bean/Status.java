package com.zenvaria.app.readingpen.booyue.bean;

/**
 * Result status of a server answer: ret tells the outcome, msg says why.
 */
public class Status {
	private int ret;
	private String msg;

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}
}
