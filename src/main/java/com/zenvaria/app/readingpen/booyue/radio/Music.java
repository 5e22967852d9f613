/*
 * A plain mutable holder of six string fields, each with its own setter and none derived from
 * another, so a field stays null until it is set.
 */
package com.zenvaria.app.readingpen.booyue.radio;

/**
 * A track the player plays; path is its stream.
 */
public class Music {
	private String id;
	private String path;
	private String name;
	private String picpath_m;
	private String title;
	private String name_en;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns whatever was last set, null by default, so a caller that streams it has to handle
	 * null.
	 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicpath_m(String picpath_m) {
		this.picpath_m = picpath_m;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}
}
