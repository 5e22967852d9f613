/*
 * Holds one family-mode period; id -1 marks it unsaved, and its duration is endTime minus
 * startTime.
 */
package com.zenvaria.app.readingpen.booyue.db;

public class FamilyTimeData {
    public int id = -1; // 家庭模式时长记录id
    public long startTime=0; // 家庭模式开始时间
    public long endTime=0; // 家庭模式结束时间

    public FamilyTimeData(){
    }

    public long getFamilyTimeDuration(){
        return endTime-startTime;
    }
}
