/*
 * Checks ShowTimeDialog's year, month and day wheels and the unpadded "year-month-day" string it
 * builds. The date starts in a recent leap year, and the test checks February's 29th, the day
 * wheel's wrap past the month's end, the limit on months in the current year and the OK button.
 */
package com.zenvaria.app.readingpen.booyue.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ShowTimeDialogTest {

    @Test
    public void wheelsGiveThePickedDateWithinTheLastTenYears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar now = Calendar.getInstance();
        int maxYear = now.get(Calendar.YEAR);
        // Steps back from last year until isLeapYear holds, so the test always has a leap-year
        // February to check.
        int leapYear = maxYear - 1;
        while (!ShowTimeDialog.isLeapYear(leapYear)) {
            leapYear--;
        }
        final int[] which = {0};
        // Month and day are passed 1-based, as the expected "-3-7" shows.
        ShowTimeDialog dialog = new ShowTimeDialog(activity, leapYear, 3, 7, new IDialog.OnClickListener() {
            @Override
            public void onClick(IDialog d, int w) {
                which[0] = w;
            }
        });
        dialog.show();
        assertEquals(leapYear + "-3-7", dialog.getDateString());

        WheelView years = (WheelView) dialog.findViewById(R.id.list_year);
        WheelView months = (WheelView) dialog.findViewById(R.id.list_month);
        WheelView days = (WheelView) dialog.findViewById(R.id.list_day);
        // February of a leap year has a 29th; the day wheel wraps past its last day.
        months.setCurrentItem(1);
        days.setCurrentItem(28);
        assertEquals(leapYear + "-2-29", dialog.getDateString());
        days.setCurrentItem(29);
        assertEquals(leapYear + "-2-1", dialog.getDateString());

        // This year offers no month after the current one: December moves back to January.
        months.setCurrentItem(11);
        // Year item 10 is expected to be the current year. The day stays 1 from the wrap above.
        years.setCurrentItem(10);
        // Calendar.MONTH is 0-based, hence the +1. In June, 6 is below 12, so December is not
        // offered and the month falls back to 1. Only in December does 12 remain.
        int month = now.get(Calendar.MONTH) + 1 < 12 ? 1 : 12;
        assertEquals(maxYear + "-" + month + "-1", dialog.getDateString());

        // OK is expected to hand BUTTON_POSITIVE to the listener and to dismiss the dialog.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(dialog.isShowing());
    }
}
