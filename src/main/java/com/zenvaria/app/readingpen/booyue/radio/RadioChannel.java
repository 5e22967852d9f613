package com.zenvaria.app.readingpen.booyue.radio;

/**
 * A radio channel; path is its picture.
 */
public class RadioChannel {
	private String id;
	private String name;
	private String path;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
