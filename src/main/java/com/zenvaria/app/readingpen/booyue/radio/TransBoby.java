package com.zenvaria.app.readingpen.booyue.radio;

import java.util.List;

/**
 * Body of the channel music answer.
 */
public class TransBoby {
	private List<Trans> list;

	public List<Trans> getList() {
		return list;
	}
}
