package info.weldadex;

/**
 * Posted by LoadProgressCallback to set the dialog progress on the handler thread.
 */
final class SetProgressRunnable implements Runnable {
  SetProgressRunnable(LoadProgressCallback callback, int progress) {
    this.owner = callback;
    this.progress = progress;
  }

  final int progress;
  final LoadProgressCallback owner;

  public final void run() {
    owner.activity.progressDialog.setProgress(progress);
  }
}
