package info.weldadex;

/**
 * Called on the UI thread after GameLoadTask finishes.
 */
public abstract interface LoadCompleteListener {
  public abstract void onTaskComplete();
}
