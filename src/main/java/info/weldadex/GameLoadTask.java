package info.weldadex;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Copies the engine jar, the engine library and the game resources off the UI thread, then
 * tells the listener on the UI thread.
 */
public final class GameLoadTask extends AsyncTask {
	final GameEntry2Activity activity;
	private final Context context;
	private LoadCompleteListener listener;

	public GameLoadTask(GameEntry2Activity activity, Context context,
			LoadCompleteListener listener) {
		this.activity = activity;
		this.context = context;
		this.listener = listener;
	}

	private Boolean loadInBackground() {
		try {
			// resourcesLoading stays true while the work runs, which blocks GameEntry2ClickListener and
			// delays the progress handler.
			this.activity.resourcesLoading = true;
			GameEntry2Activity.copyEngineJar(this.activity);
			GameEntry2Activity.copyEngineLibrary(this.activity);
			GameEntry2Activity.initGameResources(this.activity);
			this.activity.resourcesLoading = false;
		} catch (Exception e) {
			// A failed step ends the load too, and is reported as false.
			this.activity.resourcesLoading = false;
			this.activity.handler.post(new InitFailedToast(this.activity));
			return false;
		}
		return true;
	}

	protected final Object doInBackground(Object[] params) {
		return loadInBackground();
	}

	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (this.listener != null && (Boolean) result)
			this.listener.onTaskComplete();
	}
}
