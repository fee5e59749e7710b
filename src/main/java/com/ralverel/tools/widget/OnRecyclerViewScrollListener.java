package com.ralverel.tools.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Calls onBottom when a downward scroll reaches the end of the list. */
public class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onBottom();
        }
    }

    public void onBottom() {
    }
}
