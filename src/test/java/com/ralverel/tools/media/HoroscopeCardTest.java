/*
 * Checks the horoscope card on HomeActivity. With no pick made, it shows the default sign, today's
 * date, a matching content line and a picture. Picking row 4 in the sign sheet switches the title.
 * A HomeActivity built after the first is destroyed still shows the picked sign, so the choice
 * outlives the activity. Stub.start supplies the server, which stop() closes after the test.
 */
package com.ralverel.tools.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.ralverel.tools.R;
import com.wan.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeCardTest {
    StubServer s;

    @After
    public void stop() {
        s.stop();
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.horoscopeTitle)).getText().toString();
    }

    @Test
    public void showsDefaultSignThenPickedSignAcrossRestart() throws Exception {
        s = Stub.start();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = c.get();
        Stub.waitFor(() -> title(a).equals("摩羯座"));
        // Both date checks use LocalDate.now(), so they follow the test machine's clock.
        assertTrue(((TextView) a.findViewById(R.id.horoscopeText)).getText().toString().endsWith("今日运势 " + LocalDate.now()));
        assertTrue(((TextView) a.findViewById(R.id.horoscopeContent)).getText().toString().startsWith("摩羯座" + LocalDate.now().getYear() + "年"));
        Stub.waitFor(() -> ((ImageView) a.findViewById(R.id.horoscopeImage)).getDrawable() != null);

        a.findViewById(R.id.horoscope).performClick();
        RecyclerView list = Stub.sheet().findViewById(R.id.recyclerView);
        // The sheet lists 12 signs; tapping row 4 must change the title to the sign expected next.
        assertEquals(12, list.getAdapter().getItemCount());
        Stub.tapRow(list, 4);
        Stub.waitFor(() -> title(a).equals("狮子座"));
        c.pause().stop().destroy();

        // The new activity gets no extra setup, so its title can only come from the pick made
        // before.
        HomeActivity b = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Stub.waitFor(() -> title(b).equals("狮子座"));
    }
}
