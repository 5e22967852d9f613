package com.zenvaria.app.readingpen.booyue.radio;

import java.util.List;

/**
 * The channel list answer: the list is at the top level.
 */
public class TranscceiverEntity {
	private List<RadioChannel> list;

	public List<RadioChannel> getList() {
		return list;
	}
}
