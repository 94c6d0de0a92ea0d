/*
 * Binder that gives its holder direct access to the DownloadQueueService instance and to that
 * service's shared messenger.
 */
package info.selnorex.appcenter;

import android.os.Binder;
import android.os.Messenger;

public final class DownloadBinder extends Binder {
	
	final DownloadQueueService service;

	public DownloadBinder(DownloadQueueService service) {
		this.service = service;
	}

	final DownloadQueueService getService() {
		return service;
	}

	final Messenger getMessenger() {
		return service.messenger;
	}
}
