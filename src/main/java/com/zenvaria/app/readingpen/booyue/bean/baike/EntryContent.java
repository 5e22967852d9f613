/*
 * Holds one Entry, a Status and a hasMore flag; all three are read-only here because the class
 * declares getters but no setters.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

import com.zenvaria.app.readingpen.booyue.bean.Status;

public  class EntryContent {
    private Entry news;
    private Status status;
    private boolean hasMore;
    
	public Entry getNews() {
		return news;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public boolean isHasMore() {
		return hasMore;
	}
	
	
	
	
}
