/*
 * Holds a list of StarBaby entries and a Status, both read and written through plain getters and
 * setters; RanklistResponse carries it as its content.
 */
package com.zenvaria.app.readingpen.booyue.bean.babygrow;

import com.zenvaria.app.readingpen.booyue.bean.Status;

import java.util.List;

public class RanklistContent {
    private List<StarBaby> readStar;
    private Status status;

    public void setReadStar(List<StarBaby> readStar) {
        this.readStar = readStar;
    }

    public List<StarBaby> getReadStar() {
        return readStar;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
    
}
