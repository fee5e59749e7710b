package com.ralverel.tools.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signs to switch the horoscope card to: one row per sign, showing its "name".
 */
public class HoroscopeAdapter extends RowAdapter {

    public HoroscopeAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        super(context, list);
    }

    @Override
    protected void bind(View view, HashMap<String, Object> row) {
        ((TextView) view).setText(String.valueOf(row.get("name")));
    }
}
