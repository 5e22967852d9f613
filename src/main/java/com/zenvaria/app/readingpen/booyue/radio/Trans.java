/*
 * Read-only holder of six string fields with getters and no setters or constructor, so the fields
 * can only be filled reflectively, as a JSON mapper does; a field missing from the input stays
 * null.
 */
package com.zenvaria.app.readingpen.booyue.radio;

/**
 * A track of a channel as the server sends it.
 */
public class Trans {
	private String music_id;
	private String path;
	private String name;
	private String name_en;
	private String coverpath;
	private String title;

	public String getMusic_id() {
		return music_id;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getName_en() {
		return name_en;
	}

	public String getCoverpath() {
		return coverpath;
	}

	public String getTitle() {
		return title;
	}
}
