package info.weldadex;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shown when a resource step fails; the steps run off the UI thread, so it is posted.
 */
final class InitFailedToast implements Runnable {
  final Context context;

  InitFailedToast(Context context) {
    this.context = context;
  }

  public final void run() {
    Toast.makeText(context, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG).show();
  }
}
