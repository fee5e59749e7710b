/*
 * Keeps the inflated root so subclasses can look up views from it, and returns the host activity
 * already cast to A.
 */
package com.belnofen.downloadtools.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base tab: onCreateView inflates getLayoutId(), then runs initView() and initData().
 */
public abstract class AppFragment<A extends AppCompatActivity> extends Fragment {
    private View root;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attach is false because the fragment manager adds the returned view to the container
        // itself. root must be assigned before initView runs, because initView may call
        // findViewById.
        root = inflater.inflate(getLayoutId(), container, false);
        initView();
        initData();
        return root;
    }

    public <V extends View> V findViewById(int id) {
        return root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public A getAttachActivity() {
        // The cast to A is unchecked. getActivity returns null while the fragment is detached.
        return (A) getActivity();
    }
}
