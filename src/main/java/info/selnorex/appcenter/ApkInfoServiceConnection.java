/*
 * Links ApkInfo to the download service. On connect it stores the service's messenger and sends it
 * a message with code 101 carrying the apk id. On disconnect it clears the messenger.
 */
package info.selnorex.appcenter;

import android.os.IBinder;
import android.os.RemoteException;

final class ApkInfoServiceConnection implements android.content.ServiceConnection {

	ApkInfoServiceConnection(final ApkInfo apkInfo) {
		this.apkInfo = apkInfo;
	}

	final public void onServiceConnected(android.content.ComponentName componentname, IBinder ibinder) {
		// Assumes the service returns a DownloadBinder; any other binder throws ClassCastException.
		apkInfo.serviceMessenger = ((DownloadBinder) ibinder).getMessenger();
		try {
			android.os.Message message = android.os.Message.obtain(null, 101);
			message.obj = apkInfo.apkId;
			// replyTo must be set before send so the service can answer ApkInfo's reply messenger;
			// a failed send is ignored and the messenger stays stored.
			message.replyTo = apkInfo.replyMessenger;
			apkInfo.serviceMessenger.send(message);
		} catch (RemoteException remoteexception) {
		}
	}

	final public void onServiceDisconnected(android.content.ComponentName componentname) {
		apkInfo.serviceMessenger = null;
	}

	final info.selnorex.appcenter.ApkInfo apkInfo;

}
