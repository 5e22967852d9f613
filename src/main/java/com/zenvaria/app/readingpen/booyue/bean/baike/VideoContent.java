/*
 * Holds a Video, a name and a video path; the path getter turns a relative path into a full
 * address on the book server.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

import android.text.TextUtils;

public class VideoContent {
	private Video videos;
	private String name;
	private String path;

	public void setVideos(Video videos) {
		this.videos = videos;
	}

	public Video getVideos() {
		return videos;
	}

	public String getPath() {
		// A non-empty value not starting with http gets the video base address prepended and
		// written back to the field, so later calls return it unchanged; null and empty values
		// come back as they are.
		if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
			path = "http://api.bookserver.example/baby/Video/" + path;
		}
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

}
