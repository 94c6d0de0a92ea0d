package info.weldadex;

/**
 * Worker-thread runnable that fetches the server config for the activity.
 */
final class GameEntry2ServerConfigRunnable implements Runnable {
  final GameEntry2Activity activity;

  GameEntry2ServerConfigRunnable(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void run() {
    GameEntry2Activity.loadServerConfig(this.activity);
  }
}
