/*
 * Formats a millisecond count as zero-padded minutes and seconds.
 */
package com.zenvaria.app.readingpen.booyue.util;

public class MusicTimeUtil {

    /**
     * E.g. 125000 gives 2 minutes and 5 seconds, hence "02:05"; minutes are not wrapped into
     * hours, so 3725000 gives "62:05".
     */
    public static String getPlayingTime(int time) {
        int minutes = time / 1000 / 60;
        int seconds = time / 1000 % 60;
        String minuteText, secondText;
        if (minutes / 10 == 0) {
            minuteText = "0" + minutes;
        } else {
            minuteText = minutes + "";
        }
        if (seconds / 10 == 0) {
            secondText = "0" + seconds;
        } else {
            secondText = seconds + "";
        }

        return minuteText + ":" + secondText;
    }

    public static String getTotalTime(int time) {
        return getPlayingTime(time);
    }
}
