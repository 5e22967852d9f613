package com.zenvaria.app.readingpen.booyue.bean.baike;

/**
 * A video: its name and stream path.
 */
public class Video {
	private String name;
	private String path;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
