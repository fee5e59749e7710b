/*
 * Launches the home activity under Robolectric and checks a view on the first page. It then
 * switches the pager to its second page without animation, runs pending main-looper work, and
 * checks two views on that page.
 */
package com.wan.tools;

import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launcherShowsBothTabs() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(activity.findViewById(com.ralverel.tools.R.id.cardview1));
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.yygx));
        assertNotNull(activity.findViewById(R.id.sptqyp));
    }
}
