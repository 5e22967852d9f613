/*
 * Holds one banner's image path and link. The linktype string decides which of isUrl, isEntry and
 * isVideo returns true.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

import java.io.Serializable;

/**
 * A banner of the encyclopedia page. linktype: 1 web page, 2 entry, 5 video.
 */
public class Banner implements Serializable {
	private static final long serialVersionUID = 1L;
	private String link;
	private String linktype;
	private String path;

	public String getLink() {
		return link;
	}

	public String getLinktype() {
		return linktype;
	}

	public String getPath() {
		return path;
	}

	public boolean isUrl() {
		// The literal is on the left, so a null linktype gives false instead of throwing. Any
		// unlisted value makes all three checks false.
		return "1".equals(linktype);
	}

	public boolean isEntry() {
		return "2".equals(linktype);
	}

	public boolean isVideo() {
		return "5".equals(linktype);
	}
}
