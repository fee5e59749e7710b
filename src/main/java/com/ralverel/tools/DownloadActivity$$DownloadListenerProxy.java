/*
 * Forwards each Aria download-task callback to the matching method of a DownloadActivity, which
 * then reacts to start, waiting, progress, stop, cancel, resume, completion and failure.
 */
package com.ralverel.tools;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 代理：把 Aria 的下载任务回调转发给 DownloadActivity
 */
public final class DownloadActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

  /**
   * Set only through setListener, and every callback dereferences it, so setListener must run
   * before Aria delivers any event.
   */
  private DownloadActivity obj;

  @Override
  public void onTaskStart(DownloadTask task) {
    obj.taskStart(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override
  public void onWait(DownloadTask task) {
    obj.onWait(task);
  }

  @Override
  public void onTaskCancel(DownloadTask task) {
    obj.taskCancel(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    obj.taskStop(task);
  }

  @Override
  public void onPre(DownloadTask task) {
    obj.onPre(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.taskRunning(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    // The exception is dropped here; DownloadActivity receives only the task.
    obj.taskFail(task);
  }

  @Override
  public void onTaskResume(DownloadTask task) {
    obj.taskResume(task);
  }

  @Override
  public void setListener(Object obj) {
    // The cast throws ClassCastException for any object that is not a DownloadActivity.
    this.obj = (DownloadActivity) obj;
  }
}
