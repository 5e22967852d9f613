/*
 * Checks that ShowCityDialog opens its province and city wheels at the given pair and, on OK,
 * passes the wheels' current selection to the listener. The expected indexes follow the dialog's
 * own list order: Zhejiang at 10 with Ningbo at 1, Jiangsu at 9 with Nanjing first, and Taiwan at
 * 33 with Kaohsiung at 1.
 */
package com.zenvaria.app.readingpen.booyue.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowCityDialogTest {

    @Test
    public void wheelsOfferTheChosenProvincesCities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] picked = new String[2];
        // Stores the province and city handed over on OK so the assertions can read them.
        ShowCityDialog.MyCityListener listener = new ShowCityDialog.MyCityListener() {
            @Override
            public void refreshActivity(String province, String city) {
                picked[0] = province;
                picked[1] = city;
            }
        };
        ShowCityDialog dialog = new ShowCityDialog(activity, listener, "浙江省", "宁波市");
        dialog.show();
        WheelView provinces = (WheelView) dialog.findViewById(R.id.list_province);
        WheelView cities = (WheelView) dialog.findViewById(R.id.list_city);
        assertEquals(10, provinces.getCurrentItem());
        assertEquals(1, cities.getCurrentItem());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("浙江省", picked[0]);
        assertEquals("宁波市", picked[1]);

        // Another province brings its own cities: the first of Jiangsu's is Nanjing.
        dialog = new ShowCityDialog(activity, listener, "浙江省", "宁波市");
        dialog.show();
        provinces = (WheelView) dialog.findViewById(R.id.list_province);
        cities = (WheelView) dialog.findViewById(R.id.list_city);
        // Moving the province wheel is expected to reload the city wheel with that province's
        // cities, so that city index 0 then means Nanjing.
        provinces.setCurrentItem(9);
        cities.setCurrentItem(0);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("江苏省", picked[0]);
        assertEquals("南京市", picked[1]);

        // the last province and its last city
        dialog = new ShowCityDialog(activity, listener, "台湾省", "高雄市");
        dialog.show();
        assertEquals(33, ((WheelView) dialog.findViewById(R.id.list_province)).getCurrentItem());
        assertEquals(1, ((WheelView) dialog.findViewById(R.id.list_city)).getCurrentItem());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("台湾省", picked[0]);
        assertEquals("高雄市", picked[1]);
    }
}
