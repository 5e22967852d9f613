/*
 * Holds a parenthope list of strings and a Status, each with a getter and setter, and either stays
 * null until it is set.
 */
package com.zenvaria.app.readingpen.booyue.bean;

import java.util.List;

public class ParentHopeContent {

	private List<String> parenthope;
	private Status status;
	
	public void setParenthope(List<String> parenthope) {
		this.parenthope = parenthope;
	}
	public List<String> getParenthope() {
		return parenthope;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public Status getStatus() {
		return status;
	}
	
}
