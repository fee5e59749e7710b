package com.ralverel.tools.media;

import static org.junit.Assert.assertArrayEquals;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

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
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // Aria checks the free space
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
        // Aria lands the stream in the audio folder
        String url = s.base() + "/media/audio/94239.wav";
        File wav = new File(AppConfig.saved_path_audio + "夜曲 - 林间.wav");
        Stub.waitFor(() -> Aria.download(music).getFirstDownloadEntity(url) != null && Aria.download(music).getFirstDownloadEntity(url).isComplete());
        assertEquals(wav.getPath(), Aria.download(music).getFirstDownloadEntity(url).getFilePath());
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(wav.toPath()));
        }
    }
}
