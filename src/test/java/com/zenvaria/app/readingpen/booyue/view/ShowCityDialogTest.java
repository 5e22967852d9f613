package com.zenvaria.app.readingpen.booyue.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenvaria.app.readingpen.booyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The province and city wheels read the bundled res/raw/province database through DBManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShowCityDialogTest {

    @Test
    public void picksAProvinceAndOneOfItsCities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<String>();
        ShowCityDialog dialog = new ShowCityDialog(activity, new ShowCityDialog.MyCityListener() {
            public void refreshActivity(String province, String city) {
                picked.add(province + " " + city);
            }
        }, "河北省", "唐山市");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("[河北省 唐山市]", picked.toString());
    }
}
