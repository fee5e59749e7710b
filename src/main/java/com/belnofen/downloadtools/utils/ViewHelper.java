package com.belnofen.downloadtools.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** Fluent setters for the views under one root, found by id. */
public class ViewHelper {
    private final View root;

    private ViewHelper(View root) {
        this.root = root;
    }

    public static ViewHelper from(View root) {
        return new ViewHelper(root);
    }

    public ViewHelper setOnClick(int id, View.OnClickListener listener) {
        root.findViewById(id).setOnClickListener(listener);
        return this;
    }

    public ViewHelper setText(int id, CharSequence text) {
        ((TextView) root.findViewById(id)).setText(text);
        return this;
    }

    /** Loads an http(s) address or a content:// Uri string into the ImageView. */
    public ViewHelper setImage(int id, String url) {
        Glide.with(root).load(url).into((ImageView) root.findViewById(id));
        return this;
    }

    public ViewHelper visible(int id, boolean visible) {
        root.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
