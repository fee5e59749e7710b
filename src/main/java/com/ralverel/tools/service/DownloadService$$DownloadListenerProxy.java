/*
 * Relays each download-task event from the Aria scheduler to a DownloadService. setListener hands
 * in the service, and each callback then calls the same-named method on it, so setListener must
 * run before any event arrives.
 */
package com.ralverel.tools.service;

final public class DownloadService$$DownloadListenerProxy extends com.arialyy.aria.core.scheduler.AptNormalTaskListener<com.arialyy.aria.core.task.DownloadTask> {
  /**
   * Target of every callback; null until setListener runs.
   */
  private com.ralverel.tools.service.DownloadService obj;

  @Override
  public void onTaskStart(com.arialyy.aria.core.task.DownloadTask task) {
    obj.onTaskStart(task);
  }

  @Override
  public void onTaskComplete(com.arialyy.aria.core.task.DownloadTask task) {
    obj.onTaskComplete(task);
  }

  @Override
  public void onTaskCancel(com.arialyy.aria.core.task.DownloadTask task) {
    obj.onTaskCancel(task);
  }

  @Override
  public void onTaskStop(com.arialyy.aria.core.task.DownloadTask task) {
    obj.onTaskStop(task);
  }

  @Override
  public void onNoSupportBreakPoint(com.arialyy.aria.core.task.DownloadTask task) {
    obj.onNoSupportBreakPoint(task);
  }

  @Override
  public void onTaskRunning(com.arialyy.aria.core.task.DownloadTask task) {
    obj.onTaskRunning(task);
  }

  @Override
  public void onTaskFail(com.arialyy.aria.core.task.DownloadTask task, java.lang.Exception ex) {
    // The exception is not passed on; the service receives only the task.
    obj.onTaskFail(task);
  }

  @Override
  public void setListener(Object obj) {
    // A ClassCastException is thrown here if anything other than a DownloadService is given.
    this.obj = (com.ralverel.tools.service.DownloadService) obj;
  }
}
