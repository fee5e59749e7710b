package com.ralverel.tools.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tracks of a playlist: one row per track, showing its "name" and "artist".
 */
public class MusicListAdapter extends RowAdapter {

    public MusicListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        super(context, list);
    }

    @Override
    protected void bind(View view, HashMap<String, Object> row) {
        ((TextView) view).setText(row.get("name") + " - " + row.get("artist"));
    }
}
