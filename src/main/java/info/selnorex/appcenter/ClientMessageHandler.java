/*
 * Dispatches messages by their what code. 101 and 102 add or drop a client Messenger in
 * service.clients, keyed by the apk key in obj. 103, 104 and 106 are the codes the download
 * threads send to service.messenger; they are rewritten as 201 progress, 202 completion and 106
 * termination and passed to service.sendToClient, with the apk key kept in obj.
 */
package info.selnorex.appcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

final class ClientMessageHandler extends Handler {

	final DownloadQueueService service;
	private final Context context;

	public ClientMessageHandler(DownloadQueueService service, Context context) {
		this.service = service;
		this.context = context;
	}

	/**
	 * Registers and unregisters client messengers and relays download
	 * progress, completion and termination to the clients.
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			if (msg.obj != null) {
				final String apkKey = (String) msg.obj;
				// A key that is already registered keeps its first Messenger, and a second
				// registration for it is ignored.
				if (!service.clients.containsKey(apkKey))
					service.clients.put(apkKey, msg.replyTo);
			}
			break;
		case 102: {
			if (msg.obj != null) {
				final String apkKey = (String) msg.obj;
				if (service.clients.containsKey(apkKey)) {
					service.clients.remove(apkKey);
				}
			}
			break;
		}
		case 103: {
			final String apkKey = (String) msg.obj;
			final int progress = msg.arg1;
			final Message progressMessage = Message.obtain(null, 201, progress, 0);
			progressMessage.obj = apkKey;
			service.sendToClient(progressMessage);
			break;
		}
		case 104: {
			final String apkKey = (String) msg.obj;
			final Message complete = Message.obtain(null, 202, 0, 0);
			complete.obj = apkKey;
			service.sendToClient(complete);
			break;
		}
		case 106: {
			final String apkKey = (String) msg.obj;
			final Message terminate = Message.obtain(null, 106, 0, 0);
			terminate.obj = apkKey;
			service.sendToClient(terminate);
			break;
		}

		default:
			break;
		}
	}
}
