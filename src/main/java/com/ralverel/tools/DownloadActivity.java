/*
 * onCreate fills tasks from Aria's stored task list and builds the adapter over it. Only after
 * that does it register with Aria, because every callback ends in update, which notifies that
 * adapter. Each callback method passes its task to update, which replaces the matching entity by
 * id or appends it. This keeps tasks as the one list that both the rows and the callbacks read.
 * onDestroy unregisters before the activity goes away.
 */
package com.ralverel.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download manager: lists Aria's download tasks with state and progress. Registered with Aria,
 * it gets each task's callbacks through DownloadActivity$$DownloadListenerProxy and updates the
 * task's row.
 */
public class DownloadActivity extends AppCompatActivity {

    /**
     * Row order: Aria's stored tasks first, then any task first seen through a callback.
     */
    final ArrayList<DownloadEntity> tasks = new ArrayList<>();
    private RecyclerView.Adapter<Holder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle("下载管理");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The null check leaves the list empty when Aria returns no list.
        List<DownloadEntity> list = Aria.download(this).getTaskList();
        if (list != null) tasks.addAll(list);
        adapter = new RecyclerView.Adapter<Holder>() {
            @NonNull
            @Override
            public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new Holder(LayoutInflater.from(DownloadActivity.this).inflate(R.layout.item_download, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull Holder holder, int position) {
                DownloadEntity entity = tasks.get(position);
                // The row name is the last segment of the task's file path, e.g. a path ending in
                // /music/song.mp3 shows "song.mp3".
                holder.name.setText(new File(entity.getFilePath()).getName());
                holder.progress.setProgress(entity.getPercent());
                // Combines the state label and percent, e.g. a running task at 42 reads "下载中
                // 42%".
                holder.state.setText(state(entity) + "  " + entity.getPercent() + "%");
            }

            @Override
            public int getItemCount() {
                return tasks.size();
            }
        };
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(adapter);
        // Registered only now because callbacks call update, which needs adapter to exist.
        Aria.download(this).register();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops callbacks from reaching this activity's adapter once it is
        // destroyed.
        Aria.download(this).unRegister();
        super.onDestroy();
    }

    /**
     * Maps Aria state codes to labels; STATE_PRE and STATE_POST_PRE both read as preparing, and
     * any other code gives 未知.
     */
    static String state(DownloadEntity entity) {
        switch (entity.getState()) {
            case IEntity.STATE_COMPLETE: return "已完成";
            case IEntity.STATE_FAIL: return "失败";
            case IEntity.STATE_STOP: return "已暂停";
            case IEntity.STATE_WAIT: return "等待中";
            case IEntity.STATE_RUNNING: return "下载中";
            case IEntity.STATE_PRE: case IEntity.STATE_POST_PRE: return "准备中";
            case IEntity.STATE_CANCEL: return "已取消";
            default: return "未知";
        }
    }

    /** Puts the task's entity in its row (found by id, else added) and redraws the row. */
    private void update(DownloadTask task) {
        if (task == null) return; // Aria reports some removals without a task
        DownloadEntity entity = task.getEntity();
        // Linear search by id. On a match, the stored entity is swapped for the task's current
        // one, so the rebound row shows fresh percent and state.
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId() == entity.getId()) {
                tasks.set(i, entity);
                adapter.notifyItemChanged(i);
                return;
            }
        }
        // No match means a task started after the screen opened, so it is appended as the last
        // row.
        tasks.add(entity);
        adapter.notifyItemInserted(tasks.size() - 1);
    }

    /**
     * Every callback does the same refresh. The row's label comes from the entity's state, not
     * from which callback fired.
     */
    void taskStart(DownloadTask task) {
        update(task);
    }

    void taskComplete(DownloadTask task) {
        update(task);
    }

    void onWait(DownloadTask task) {
        update(task);
    }

    void taskCancel(DownloadTask task) {
        update(task);
    }

    void taskStop(DownloadTask task) {
        update(task);
    }

    void onPre(DownloadTask task) {
        update(task);
    }

    void taskRunning(DownloadTask task) {
        update(task);
    }

    void taskFail(DownloadTask task) {
        update(task);
    }

    void taskResume(DownloadTask task) {
        update(task);
    }

    /**
     * Looks up the three row views once per inflated row, so binding only sets values.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, state;
        final ProgressBar progress;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            state = itemView.findViewById(R.id.state);
            progress = itemView.findViewById(R.id.progress);
        }
    }
}
