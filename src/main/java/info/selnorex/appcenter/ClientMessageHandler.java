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
		String debugInfo = " receiver messenge ************ " + msg.what;
		switch (msg.what) {
		case 101:
			if (msg.obj != null) {
				final String mMessenger = (String) msg.obj;
				if (!service.clients.containsKey(mMessenger))
					service.clients.put(mMessenger, msg.replyTo);
			}
			break;
		case 102: {
			if (msg.obj != null) {
				final String mTerminateMessenger = (String) msg.obj;
				if (service.clients.containsKey(mTerminateMessenger)) {
					service.clients.remove(mTerminateMessenger);
				}
			}
			break;
		}
		case 103: {
			final String mTerminateMessenger = (String) msg.obj;
			final int progress = msg.arg1;
			final Message progresss = Message.obtain(null, 201, progress, 0);
			progresss.obj = mTerminateMessenger;
			service.sendMseesage(progresss);
			break;
		}
		case 104: {
			final String mTerminateMessenger = (String) msg.obj;
			final Message complete = Message.obtain(null, 202, 0, 0);
			complete.obj = mTerminateMessenger;
			service.sendMseesage(complete);
			break;
		}
		case 106: {
			final String mTerminateMessenger = (String) msg.obj;
			final Message terminate = Message.obtain(null, 106, 0, 0);
			terminate.obj = mTerminateMessenger;
			service.sendMseesage(terminate);
			break;
		}

		default:
			break;
		}
	}
}
