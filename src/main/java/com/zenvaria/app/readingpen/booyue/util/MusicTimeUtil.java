package com.zenvaria.app.readingpen.booyue.util;

public class MusicTimeUtil {

    /**
     * Formats milliseconds as mm:ss, so 125000 gives "02:05". Minutes do not wrap at an hour:
     * 3725000 gives "62:05".
     */
    public static String getPlayingTime(int time) {
        String mPalyStr = null;
        int Curren_fen = time / 1000 / 60;
        int Curren_miao = time / 1000 % 60;
        String str_farms1, str_farms2;
        if (Curren_fen / 10 == 0) {
            str_farms1 = "0" + Curren_fen;
        } else {
            str_farms1 = Curren_fen + "";
        }
        if (Curren_miao / 10 == 0) {
            str_farms2 = "0" + Curren_miao;
        } else {
            str_farms2 = Curren_miao + "";
        }

        mPalyStr = str_farms1 + ":" + str_farms2;

        return mPalyStr;
    }

    public static String getTotalTime(int time) {
        return getPlayingTime(time);
    }
}
