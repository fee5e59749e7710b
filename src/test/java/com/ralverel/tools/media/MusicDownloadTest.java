/*
 * Checks that tapping a track in MusicActivity downloads it with Aria. The server comes from
 * Stub.start, and HomeLinkToolsTest.ariaReady prepares permissions and folders before the home
 * screen is built. The intent recorded from the musics card builds MusicActivity, and row 2 of its
 * 3 rows is tapped. waitForTask then compares the landed file with the served 94239.wav.
 */
package com.ralverel.tools.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;

import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.ralverel.tools.HomeLinkToolsTest;
import com.ralverel.tools.MusicActivity;
import com.ralverel.tools.R;
import com.ralverel.tools.config.AppConfig;
import com.wan.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicDownloadTest {
    StubServer s;

    @After
    public void stop() {
        // Tasks go before the server, so none of this test's downloads is left queued against a
        // stopped address.
        Aria.download(RuntimeEnvironment.getApplication()).removeAllTask(true);
        s.stop();
    }

    @Test
    public void downloadsTappedTrackIntoAudioFolder() throws Exception {
        s = Stub.start();
        HomeLinkToolsTest.ariaReady();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.musics).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, open).setup().get();
        RecyclerView list = music.findViewById(R.id.recyclerView);
        // The adapter may be missing while the track list loads; the count must reach 3 before row
        // 2 exists to tap.
        Stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        Stub.tapRow(list, 2);
        // Aria lands the stream in the audio folder as "name - artist"
        HomeLinkToolsTest.waitForTask(s.base() + "/media/audio/94239.wav", AppConfig.saved_path_audio, "/夜曲 - 林间.wav");
    }
}
