/*
 * Extracts the audio of a picked video into a timestamped .m4a in the audio folder, by running the
 * transcoder with the video track removed. ToolActivity.transcode reports progress, the result or
 * the failure.
 */
package com.belnofen.downloadtools.ui.activity;

import android.net.Uri;

import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.strategy.RemoveTrackStrategy;
import com.ralverel.tools.config.AppConfig;

import java.io.File;

/** 音频提取: the picked video's audio track alone, saved in the audio folder. */
public class ExtractAudioActivity extends ToolActivity {
    public ExtractAudioActivity() {
        super("音频提取", "选择视频", "video/*");
    }

    @Override
    protected void onPicked(Uri uri) {
        File file = new File(dir(AppConfig.saved_path_audio), "音频提取_" + System.currentTimeMillis() + ".m4a");
        transcode(Transcoder.into(file.getPath()).addDataSource(this, uri)
                .setVideoTrackStrategy(new RemoveTrackStrategy()), file);
    }
}
