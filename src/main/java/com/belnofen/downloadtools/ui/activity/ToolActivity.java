package com.belnofen.downloadtools.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.app.AppActivity;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.TranscoderOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * Screen shared by the six tools of the second tab: a button picks the input with the system
 * picker, the tool works on it and the saved path(s) are shown; a failure is shown as a toast.
 */
public abstract class ToolActivity extends AppActivity {
    private static final int PICK = 1;
    private final String title, label, type;
    protected TextView result;

    protected ToolActivity(String title, String label, String type) {
        this.title = title;
        this.label = label;
        this.type = type;
    }

    /** Called on the main thread with the picked file. */
    protected abstract void onPicked(Uri uri);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tool;
    }

    @Override
    protected void initView() {
        setupToolbarAsBack(R.id.toolbar, title);
        result = findViewById(R.id.result);
        Button pick = findViewById(R.id.pick);
        pick.setText(label);
        pick.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(type);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, label), PICK);
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            result.setText("处理中…");
            onPicked(data.getData());
        }
    }

    /** Runs the job on a worker thread; its text is shown, its failure toasted. */
    protected void work(Callable<String> job) {
        new Thread(() -> {
            try {
                String text = job.call();
                runOnUiThread(() -> result.setText(text));
            } catch (Throwable e) {
                runOnUiThread(() -> fail(e));
            }
        }).start();
    }

    protected void fail(Throwable e) {
        result.setText("");
        toast("处理失败：" + e);
    }

    /** Runs a transcoder job (the library works on its own thread) and reports it here. */
    protected void transcode(TranscoderOptions.Builder options, File file) {
        options.setListener(new TranscoderListener() {
            @Override
            public void onTranscodeProgress(double progress) {
                result.setText("处理中 " + (int) (progress * 100) + "%");
            }

            @Override
            public void onTranscodeCompleted(int successCode) {
                if (successCode == Transcoder.SUCCESS_NOT_NEEDED) {
                    // nothing was written: the input needs no work (or has no track to work on)
                    file.delete();
                    result.setText("");
                    toast("无需处理");
                } else {
                    result.setText(file.getPath());
                }
            }

            @Override
            public void onTranscodeCanceled() {
                fail(new CancellationException());
            }

            @Override
            public void onTranscodeFailed(Throwable exception) {
                file.delete();
                fail(exception);
            }
        }).transcode();
    }

    protected static File dir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    protected static void savePng(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
