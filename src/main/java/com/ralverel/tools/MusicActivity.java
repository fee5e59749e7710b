/*
 * onCreate requests a playlist, parses the body into a map and re-parses its "musiclist" into row
 * maps for MusicListAdapter. It also puts the playlist's "title" in the toolbar. A tap on a row
 * calls download, which shows a loading dialog and asks the server for that track's stream URL by
 * its "id". It then queues an Aria task into the audio folder. In both requests, parse or lookup
 * exceptions go to the same onErrorResponse as network failures, so the user sees one error toast.
 */
package com.ralverel.tools;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.ralverel.tools.adapter.MusicListAdapter;
import com.ralverel.tools.config.AppConfig;
import com.ralverel.tools.utils.RequestNetwork;
import com.ralverel.tools.utils.Utils;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 音乐: the home tab's playlist as a list; a tapped track's stream is downloaded with Aria into the
 * audio folder as "name - artist" with the stream's extension.
 */
public class MusicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.appbarColor).navigationBarColor(R.color.backgroundColor).autoDarkModeEnable(true).init();
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle("音乐");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        new RequestNetwork(this).startRequestNetwork("GET", "http://nplserver.kuwo.cn/pl.svc?op=getlistinfo&pid=3277034239&pn=0&rn=1000&encode=utf8&keyset=pl2012&vipver=MUSIC_9.1.1.2_BCS2&newver=1", "", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String string, HashMap<String, Object> map) {
                try {
                    HashMap<String, Object> result = new Gson().fromJson(string, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    // Gson gives "musiclist" back as an untyped value; serializing it again and
                    // parsing with a typed token produces the ArrayList of maps the adapter takes.
                    ArrayList<HashMap<String, Object>> listmap = new Gson().fromJson(new Gson().toJson(result.get("musiclist")), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    toolbar.setTitle(String.valueOf(result.get("title")));
                    MusicListAdapter adapter = new MusicListAdapter(MusicActivity.this, listmap);
                    // The tapped position indexes the same listmap the adapter shows, so the row
                    // and the downloaded track always match.
                    adapter.setmOnItemClickListener((v, position) -> download(listmap.get(position)));
                    recyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    // Parse errors reuse the network-error path and its "加载失败" toast.
                    onErrorResponse(tag, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                FancyToast.makeText(MusicActivity.this, "加载失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
            }
        });
    }

    private void download(HashMap<String, Object> track) {
        // The dialog is closed through Utils.loadDialog in both callbacks before any parsing, so
        // it goes away even when parsing throws.
        Utils.LoadingDialog(this);
        // The tapped track's "id" goes into the request prefixed with MUSIC_.
        new RequestNetwork(this).startRequestNetwork("GET", "http://antiserver.kuwo.cn/anti.s?response=url&rid=MUSIC_" + track.get("id") + "&type=convert_url3&br=128kmp3&from=web&httpsStatus=1", "", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String string, HashMap<String, Object> map) {
                Utils.loadDialog.dismiss();
                try {
                    HashMap<String, Object> result = new Gson().fromJson(string, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    // A missing or non-string "url" throws here or in the next lines and ends in
                    // the catch, giving the "下载失败" toast.
                    String url = (String) result.get("url");
                    // Takes the extension from the stream URL. For example, a last segment
                    // "abc.mp3" yields ".mp3", saving the track as "<name> - <artist>.mp3". A
                    // segment without a dot makes substring throw, which lands in the catch.
                    String file = Uri.parse(url).getLastPathSegment();
                    // The path is built by plain concatenation, so saved_path_audio has to end
                    // with a separator.
                    Aria.download(MusicActivity.this).load(url)
                            .setFilePath(AppConfig.saved_path_audio + track.get("name") + " - " + track.get("artist") + file.substring(file.lastIndexOf('.')))
                            .create();
                    FancyToast.makeText(MusicActivity.this, "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                } catch (Exception e) {
                    onErrorResponse(tag, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                // Dismissed here as well, so a failed lookup never leaves the dialog open.
                Utils.loadDialog.dismiss();
                FancyToast.makeText(MusicActivity.this, "下载失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
            }
        });
    }
}
