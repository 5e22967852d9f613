/*
 * Wraps one RanklistContent as its content, read and written through a plain getter and setter.
 */
package com.zenvaria.app.readingpen.booyue.bean.babygrow;

public class RanklistResponse {
    private RanklistContent content;

    public void setContent(RanklistContent content) {
        this.content = content;
    }

    public RanklistContent getContent() {
        return content;
    }
}
