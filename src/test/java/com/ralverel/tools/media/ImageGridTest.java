/*
 * Checks the chain from home card to grid screen to photo screen for the wallpaper and avatar
 * cards. Each case lists the card id, the grid activity it must start, the number of rows the grid
 * must reach, and the path that the PhotoActivity intent of the first row carries after the server
 * base.
 */
package com.ralverel.tools.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.ralverel.tools.AvatarOneActivity;
import com.ralverel.tools.PhotoActivity;
import com.ralverel.tools.R;
import com.ralverel.tools.WallpaperOneActivity;
import com.wan.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageGridTest {
    StubServer s;

    @After
    public void stop() {
        s.stop();
    }

    @Test
    public void wallpaperAndAvatarGridsOpenPhotos() throws Exception {
        s = Stub.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // For example, the wallpaper case expects 6 rows, and row 0 must open s.base() +
        // "/media/png/764BA2-90x160.png".
        Object[][] cases = {{R.id.wall, WallpaperOneActivity.class, 6, "/media/png/764BA2-90x160.png"},
                {R.id.head, AvatarOneActivity.class, 4, "/media/png/330867-64x64.png"}};
        for (Object[] c : cases) {
            home.findViewById((int) c[0]).performClick();
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), open.getComponent().getClassName());
            // Robolectric records the start without running it, so the grid is built from the
            // recorded intent.
            Activity grid = Robolectric.buildActivity((Class<? extends Activity>) c[1], open).setup().get();
            RecyclerView list = grid.findViewById(R.id.recyclerView);
            // The adapter is checked for null before counting, since the grid may not have one yet
            // when polling starts.
            Stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == (int) c[2]);
            Stub.tapRow(list, 0);
            Intent photo = shadowOf(grid).getNextStartedActivity();
            assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
            assertEquals(s.base() + c[3], photo.getStringExtra("url"));
        }
    }
}
