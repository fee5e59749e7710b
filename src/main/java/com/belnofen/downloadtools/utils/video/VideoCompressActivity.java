/*
 * Builds a transcode job for the picked video and passes it, with its target file, to the
 * inherited transcode step. The name carries the current millisecond time, so each run writes a
 * new file.
 */
package com.belnofen.downloadtools.utils.video;

import android.net.Uri;

import com.belnofen.downloadtools.ui.activity.ToolActivity;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.ralverel.tools.config.AppConfig;

import java.io.File;

/** 视频压缩: the picked video re-encoded at most 720x1280 (with its bitrate), in the video folder. */
public class VideoCompressActivity extends ToolActivity {
    public VideoCompressActivity() {
        super("视频压缩", "选择视频", "video/*");
    }

    @Override
    protected void onPicked(Uri uri) {
        File file = new File(dir(AppConfig.saved_path_video), "视频压缩_" + System.currentTimeMillis() + ".mp4");
        // atMost(720, 1280) caps the shorter side at 720 and the longer at 1280, keeping the
        // aspect ratio. For example, a 1920x1080 clip comes out no larger than 1280x720.
        transcode(Transcoder.into(file.getPath()).addDataSource(this, uri)
                .setVideoTrackStrategy(DefaultVideoStrategy.atMost(720, 1280).build()), file);
    }
}
