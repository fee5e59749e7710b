/*
 * onCreate reads title() and listUrl(), so a subclass changes the title and the source of the list
 * just by overriding them. The response body is parsed as a top-level JSON array of objects, and
 * each object becomes a map row for WallpaperTwoAdapter. A tap passes that row's "img" to
 * PhotoActivity as the "url" extra. Parse exceptions end in the same "加载失败" toast as network
 * failures.
 */
package com.ralverel.tools;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.ralverel.tools.adapter.WallpaperTwoAdapter;
import com.ralverel.tools.utils.RequestNetwork;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 壁纸: a grid of the images the app's API lists (rows with "img"); a tapped image opens
 * PhotoActivity. AvatarOneActivity is the same screen over another list.
 */
public class WallpaperOneActivity extends AppCompatActivity {

    /**
     * Read once in onCreate for the toolbar title.
     */
    protected String title() {
        return "壁纸";
    }

    /**
     * The response must be a JSON array of objects, each with an "img" field.
     */
    protected String listUrl() {
        return "https://app.example/wallpaper.json";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.appbarColor).navigationBarColor(R.color.backgroundColor).autoDarkModeEnable(true).init();
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(title());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        new RequestNetwork(this).startRequestNetwork("GET", listUrl(), "", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String string, HashMap<String, Object> map) {
                try {
                    // A body that is a JSON object rather than an array makes Gson throw, which
                    // the catch below turns into the error toast.
                    ArrayList<HashMap<String, Object>> listmap = new Gson().fromJson(string, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    WallpaperTwoAdapter adapter = new WallpaperTwoAdapter(WallpaperOneActivity.this, listmap);
                    adapter.setmOnItemClickListener((v, position) -> {
                        Intent intent = new Intent(WallpaperOneActivity.this, PhotoActivity.class);
                        // String.valueOf turns any value into text; a row without "img" passes the
                        // text "null".
                        intent.putExtra("url", String.valueOf(listmap.get(position).get("img")));
                        startActivity(intent);
                    });
                    recyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    onErrorResponse(tag, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                FancyToast.makeText(WallpaperOneActivity.this, "加载失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
            }
        });
    }
}
