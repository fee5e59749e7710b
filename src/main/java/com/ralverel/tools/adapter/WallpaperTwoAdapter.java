/*
 * Replaces the base TextView with the item_wallpaper layout. Each row's "img" URL is loaded into
 * its image view through Glide with center crop. WallpaperTwoAdapter2 reuses this layout and
 * overrides only bind.
 */
package com.ralverel.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralverel.tools.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The images of an image set: one tile per row, loaded from the row's "img".
 */
public class WallpaperTwoAdapter extends RowAdapter {

    public WallpaperTwoAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        super(context, list);
    }

    @Override
    protected View createView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false);
    }

    @Override
    protected void bind(View view, HashMap<String, Object> row) {
        // Glide ties the load to the adapter's context and the row's ImageView.
        Glide.with(context).load(String.valueOf(row.get("img"))).centerCrop().into((ImageView) view.findViewById(R.id.image));
    }
}
