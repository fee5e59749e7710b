/*
 * Keeps the parent's item_wallpaper view and replaces bind. The image comes from "cover" instead
 * of "img", and the layout's text view is shown and filled with "text".
 */
package com.ralverel.tools.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralverel.tools.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The works of a profile: each row's "cover" image with its "text" caption.
 */
public class WallpaperTwoAdapter2 extends WallpaperTwoAdapter {

    public WallpaperTwoAdapter2(Context context, ArrayList<HashMap<String, Object>> list) {
        super(context, list);
    }

    @Override
    protected void bind(View view, HashMap<String, Object> row) {
        Glide.with(context).load(String.valueOf(row.get("cover"))).centerCrop().into((ImageView) view.findViewById(R.id.image));
        TextView text = view.findViewById(R.id.text);
        // Set on every bind, because the parent never touches this view. Without this line the
        // caption keeps the visibility the layout declares.
        text.setVisibility(View.VISIBLE);
        text.setText(String.valueOf(row.get("text")));
    }
}
