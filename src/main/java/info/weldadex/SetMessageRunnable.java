package info.weldadex;

/**
 * Posted by LoadProgressCallback to set the dialog text on the handler thread.
 */
final class SetMessageRunnable implements Runnable {
  SetMessageRunnable(LoadProgressCallback callback, String message) {
    this.owner = callback;
    this.message = message;
  }

  final String message;
  final LoadProgressCallback owner;

  public final void run() {
    owner.activity.progressDialog.setMessage(message);
  }
}
