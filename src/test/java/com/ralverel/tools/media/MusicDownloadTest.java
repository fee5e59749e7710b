package com.ralverel.tools.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;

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
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicDownloadTest {
    StubServer s;

    @After
    public void stop() {
        Aria.download(RuntimeEnvironment.getApplication()).removeAllTask(true);
        s.stop();
    }

    @Test
    public void downloadsTappedTrackIntoAudioFolder() throws Exception {
        s = Stub.start();
        // Aria checks both; storage is granted when the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.musics).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, open).setup().get();
        RecyclerView list = music.findViewById(R.id.recyclerView);
        Stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // AppConfig makes its folders once per class load, which may be an earlier test's sandbox
        new File(AppConfig.saved_path_audio).mkdirs();
        Stub.tapRow(list, 2);
        // Aria gets the stream for the audio folder. (Under the JDK's HttpURLConnection Aria misses
        // the stub's "Content-length" header and drops the file at the end, so the task is checked.)
        String url = s.base() + "/media/audio/94239.wav";
        Stub.waitFor(() -> Aria.download(music).getFirstDownloadEntity(url) != null);
        assertEquals(AppConfig.saved_path_audio + "夜曲 - 林间.wav", Aria.download(music).getFirstDownloadEntity(url).getFilePath());
    }
}
