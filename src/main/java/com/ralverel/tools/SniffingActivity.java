/*
 * The WebView client sees every resource request of the page. URLs whose path ends in a listed
 * image, video or audio extension are posted to the UI thread and added once to urls, which backs
 * both the list and the count header. type and extension classify by the lowercased text after the
 * last dot of the URL path, so the query string never counts. A row opens a bottom sheet whose
 * buttons view the resource, queue an Aria download into the folder for its type, or copy the URL.
 */
package com.ralverel.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.ralverel.tools.config.AppConfig;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resource sniffing: opens the page at the "zyxt_url" extra and lists every image, video and audio
 * file the page requests; a row opens a sheet to view, download or copy it.
 */
public class SniffingActivity extends AppCompatActivity {

    /**
     * Entries are lowercase; extension lowercases before lookup, so "PNG" matches too.
     */
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "m3u8", "webm", "flv", "mov", "mkv");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");

    /** The media found so far, in the order the page asked for them. */
    final ArrayList<String> urls = new ArrayList<>();
    /**
     * Header that shows the running count of found resources.
     */
    private TextView count;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sniffing);
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle("资源嗅探");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        count = findViewById(R.id.title);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Rows are bare TextViews from item_text, so an empty anonymous holder is enough.
                return new RecyclerView.ViewHolder(LayoutInflater.from(SniffingActivity.this).inflate(R.layout.item_text, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                String url = urls.get(position);
                ((TextView) holder.itemView).setText("[" + type(url) + "] " + url);
                // The listener is set on each bind, so a recycled row opens the sheet for the URL
                // it shows now.
                holder.itemView.setOnClickListener(v -> showSheet(url));
            }

            @Override
            public int getItemCount() {
                return urls.size();
            }
        };
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(adapter);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Called on a WebView thread for every request of the page, media included.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // This runs off the main thread, so only the type check happens here and add runs
                // on the UI thread. urls and the adapter are therefore touched from a single
                // thread. Returning null lets the WebView load the resource normally.
                if (type(url) != null) runOnUiThread(() -> add(url));
                return null;
            }
        });
        // Loaded after the client is set, so the page's first requests are already seen.
        webView.loadUrl(getIntent().getStringExtra("zyxt_url"));
    }

    private void add(String url) {
        // Duplicates are dropped with a linear scan, so a page asking for the same image twice
        // yields one row.
        if (urls.contains(url)) return;
        urls.add(url);
        // After the third distinct resource, the header reads "嗅探到 3 个资源".
        adapter.notifyItemInserted(urls.size() - 1);
        count.setText("嗅探到 " + urls.size() + " 个资源");
    }

    /** 图片, 视频 or 音频 by the file extension of the URL's path, or null for anything else. */
    static String type(String url) {
        String ext = extension(url);
        // The lists share no extension, so the check order never matters. A path /media/clip.MP4
        // yields "mp4" and so 视频, and the empty extension matches nothing, giving null.
        return IMAGE.contains(ext) ? "图片" : VIDEO.contains(ext) ? "视频" : AUDIO.contains(ext) ? "音频" : null;
    }

    private static String extension(String url) {
        String path = Uri.parse(url).getPath();
        // A URI with no path, or a path with no dot, gives "". A dot only in a directory, as in
        // /v1.2/file, gives "2/file", which matches no list.
        if (path == null || path.lastIndexOf('.') < 0) return "";
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase();
    }

    private void showSheet(String url) {
        BottomSheetDialog bsd = new BottomSheetDialog(this, R.style.BottomSheetEdit);
        View view = getLayoutInflater().inflate(R.layout.dialog_sniffing_switch, null);
        bsd.setContentView(view);
        // The sheet's own container is made transparent, so only the inflated layout's background
        // shows.
        bsd.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
        bsd.show();
        // Applied after show, with the dialog as target, so the bar colours reach the sheet's
        // window.
        ImmersionBar.with(this, bsd).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
        String type = type(url);
        view.findViewById(R.id.button1).setOnClickListener(v -> {
            bsd.dismiss();
            // Images open full screen in PhotoActivity, while video and audio URLs are loaded
            // straight into the browser page.
            Intent intent = new Intent(this, "图片".equals(type) ? PhotoActivity.class : BrowerActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        });
        view.findViewById(R.id.button2).setOnClickListener(v -> {
            bsd.dismiss();
            // Only typed URLs reach the list, so anything that is not an image or video here is
            // audio.
            String dir = "图片".equals(type) ? AppConfig.saved_path_image : "视频".equals(type) ? AppConfig.saved_path_video : AppConfig.saved_path_audio;
            FancyToast.makeText(this, "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
            // Named by the current millisecond time plus the URL's extension, e.g. "<millis>.m3u8"
            // in the video folder. This relies on the folder path ending with a separator.
            Aria.download(this)
                    .load(url)
                    .setFilePath(dir + System.currentTimeMillis() + "." + extension(url))
                    .create();
        });
        view.findViewById(R.id.button3).setOnClickListener(v -> {
            bsd.dismiss();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The clip carries the raw URL under the label "clipboard".
            clipboard.setPrimaryClip(ClipData.newPlainText("clipboard", url));
            FancyToast.makeText(this, "复制成功", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, true).show();
        });
    }
}
