package info.selnorex.appcenter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Downloads icons in the background. Each start queues one IconRequest from the extras "name"
 * and "icon" (String[] {remote url, local path}); IconFetchTask works through the queue and stops
 * the service once it has been idle for about 20 seconds.
 */
public final class FetchIconsService extends Service {
	final List queue = new Vector();
	volatile boolean running;

	public final IBinder onBind(Intent intent) {
		return null;
	}

	public final void onCreate() {
		super.onCreate();
		running = true;
		new Thread(new IconFetchTask(this)).start();
	}

	public final int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringArrayExtra("icon") != null)
			queue.add(new IconRequest(this, intent.getStringExtra("name"), intent.getStringArrayExtra("icon"), new ArrayList()));
		return START_NOT_STICKY;
	}

	public final void onDestroy() {
		running = false;
		super.onDestroy();
	}

	/** Saves the icon at the request's local path, as the image cache does. */
	final void fetchIcon(IconRequest request) {
		ImageLoader.downloadBitmap(request.remoteUrl, request.localPath);
	}
}
