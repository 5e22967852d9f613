package com.zenvaria.app.readingpen.booyue.bean.babygrow;

import android.net.wifi.WifiConfiguration;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

import java.util.List;

/**
 * Recently viewed books plus a status. There are no setters, so only reflection can fill these
 * private fields.
 */
public class RecentReadContent {
	private List<ReadingBook> recentlyViewList;
	private WifiConfiguration.Status status;
	
	public List<ReadingBook> getRecentlyViewList() {
		return recentlyViewList;
	}
	public WifiConfiguration.Status getStatus() {
		return status;
	}
	
	
}
