/*
 * Holds one category's id, display name and picture path, all strings with getters only, so values
 * come from deserialization.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

import java.io.Serializable;

/**
 * An encyclopedia category.
 */
public class EntryClassify implements Serializable {
	private static final long serialVersionUID = 1L;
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
