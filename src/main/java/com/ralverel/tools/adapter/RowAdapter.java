/*
 * Subclasses supply bind and may replace createView. The base makes each holder from createView,
 * binds the row at the position, and sets a click listener that forwards to whatever listener is
 * set at tap time. The list is held by reference, so changes made to the caller's list show in
 * getItemCount and binding.
 */
package com.ralverel.tools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the list adapters share: one view per row of the list (a padded TextView unless a subclass
 * makes another), and a tap on a row reported with its position.
 */
public abstract class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected final Context context;
    private final ArrayList<HashMap<String, Object>> list;
    private OnItemClickListener mOnItemClickListener;

    protected RowAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * It can be set or replaced after rows are bound, because the click handler reads the field
     * only on tap.
     */
    public void setmOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    protected View createView(ViewGroup parent) {
        TextView view = new TextView(context);
        // Padding is in pixels, not dp.
        view.setPadding(24, 24, 24, 24);
        return view;
    }

    protected abstract void bind(View view, HashMap<String, Object> row);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(createView(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind(holder.itemView, list.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so it stays correct after rows move. Taps do
            // nothing while no listener is set.
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
