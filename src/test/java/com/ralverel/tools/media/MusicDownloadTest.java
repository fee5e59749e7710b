package com.ralverel.tools.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.ralverel.tools.MusicActivity;
import com.ralverel.tools.R;
import com.ralverel.tools.config.AppConfig;
import com.wan.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicDownloadTest {
    StubServer s;

    @After
    public void stop() {
        s.stop();
    }

    @Test
    public void downloadsTappedTrackIntoAudioFolder() throws Exception {
        s = Stub.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.musics).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, open).setup().get();
        RecyclerView list = music.findViewById(R.id.recyclerView);
        Stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        Stub.tapRow(list, 2);
        File song = new File(AppConfig.saved_path_audio, "夜曲 - 林间.wav");
        Stub.waitFor(() -> song.length() == 44 + 8000);
        assertEquals(8044, song.length());
    }
}
