/*
 * Plain mutable holder for one row. Each field has its own getter and setter, with no checks.
 */
package com.zenvaria.app.readingpen.booyue.bean;

/**
 * One row of the user centre list: type 0 is a text row, 1 the sex row.
 */
public class UsercenterItem {
	private boolean editable;
	private String leftText;
	private String rightText;
	/**
	 * An int colour value, which stays 0 until setRightTextColor is called.
	 */
	private int rightTextColor;
	/**
	 * Stays 0 until set, so a row that is never given a type counts as type 0.
	 */
	private int type;

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getLeftText() {
		return leftText;
	}

	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	public String getRightText() {
		return rightText;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public int getRightTextColor() {
		return rightTextColor;
	}

	public void setRightTextColor(int rightTextColor) {
		this.rightTextColor = rightTextColor;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
