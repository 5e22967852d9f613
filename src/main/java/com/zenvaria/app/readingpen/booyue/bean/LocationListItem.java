package com.zenvaria.app.readingpen.booyue.bean;

/**
 * A province or city of the location picker, with its code.
 */
public class LocationListItem {
	private String name;
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
