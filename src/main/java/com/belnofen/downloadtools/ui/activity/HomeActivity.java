/*
 * Main screen that combines a two-page ViewPager2 with tabs, the quiet start-up update check, and
 * an EventBus subscriber that opens the download manager. initView registers with the default bus
 * and onDestroy unregisters, so events reach the activity only while it exists. initData runs the
 * update check once each time the activity is created.
 */
package com.belnofen.downloadtools.ui.activity;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.app.AppActivity;
import com.belnofen.downloadtools.app.RemoteConfig;
import com.belnofen.downloadtools.ui.fragment.Home2Fragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ralverel.tools.DownloadActivity;
import com.ralverel.tools.fragment.Home1Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: the home tab (link tools) and the tools tab, and the download manager on the
 * "download" event.
 */
public class HomeActivity extends AppActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        ViewPager2 pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position 0 is the home tab and any other position is the tools tab. A new
                // fragment is created each time the adapter asks for one, as FragmentStateAdapter
                // expects.
                return position == 0 ? Home1Fragment.newInstance() : new Home2Fragment();
            }

            @Override
            public int getItemCount() {
                // This count must match the two cases in createFragment and the two titles set by
                // the mediator.
                return 2;
            }
        });
        // attach links tab taps and swipes, and the titles are assigned by position in the same
        // order as createFragment.
        new TabLayoutMediator(findViewById(R.id.tabs), pager, (tab, position) -> tab.setText(position == 0 ? "首页" : "工具")).attach();
        // EventBus requires at least one @Subscribe method on the registered object, which onEvent
        // provides.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        checkUpdate(false, RemoteConfig.updateUrl());
    }

    /**
     * Every String posted on the default bus arrives here on the main thread. Only "download"
     * opens DownloadActivity, and other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("download".equals(event)) startActivity(new Intent(this, DownloadActivity.class));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
