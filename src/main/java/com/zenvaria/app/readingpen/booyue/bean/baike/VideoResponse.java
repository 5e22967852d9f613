/*
 * Wraps one VideoContent as its content, read and written through a plain getter and setter.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

public class VideoResponse {
    private VideoContent content;

    public void setContent(VideoContent content) {
        this.content = content;
    }

    public VideoContent getContent() {
        return content;
    }
	
}
