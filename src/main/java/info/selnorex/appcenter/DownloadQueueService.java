package info.selnorex.appcenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.engineinterface.GameEngineUtil;
import info.weldadex.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;

/**
 * Bound service that downloads game packages (and the engine a game needs first), keeps their
 * progress notifications and relays progress to the registered clients.
 */
public class DownloadQueueService extends Service {

	final Messenger messenger = new Messenger(new ClientMessageHandler(this, this));

	/** Download records keyed by apkId.hashCode(); every value is a String. */
	final HashMap downloads = new HashMap();

	/** Client messengers keyed by apk id. */
	final HashMap clients = new HashMap();

	/** Notification builders keyed by download id. */
	final HashMap notifications = new HashMap();

	NotificationManager notificationManager;
	PowerManager.WakeLock wakeLock;
	Context context;
	Handler updateHandler;

	final ProgressHandler progressHandler = new ProgressHandler(this);
	final StatusHandler engineprogressHandler = new StatusHandler(this);
	final FailureHandler failureHandler = new FailureHandler(this);
	final CompletionHandler completeHandler = new CompletionHandler(this);
	final DownloadErrorHandler errorHandler = new DownloadErrorHandler(this);

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "DownloadQueueService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder(this);
	}

	public void registerHandler(Handler h) {
		updateHandler = h;
	}

	/**
	 * Queues the package of apkId: from AppConfig.dataServerUrl + its path into base_path, after
	 * its engine when the engine must be updated first.
	 */
	final void startDownload(String apkId, int pkgType, AppItem file) throws Exception {
		final int hash = apkId.hashCode();
		if (downloads.containsKey(Integer.valueOf(hash))) return; // already downloading
		final String dir = getString(R.string.base_path);
		AppConfig.ensureDir(dir);
		HashMap download = new HashMap();
		download.put("apkId", apkId);
		download.put("pkgType", Integer.toString(pkgType));
		download.put("remotePath", AppConfig.dataServerUrl + file.getUrl());
		download.put("md5sum", file.getMd5());
		download.put("localPath", new File(dir, apkId + ".apk").getPath());
		download.put("intSize", Integer.toString(file.getFileSize()));
		download.put("intProgress", "0");
		downloads.put(Integer.valueOf(hash), download);
		if ((Boolean) GameEngineUtil.mNeedUpdateEngineLib.invoke(GameEngineUtil.mGameEngine, pkgType)) {
			new EngineAndGameDownloadThread(this, hash, apkId, pkgType).start();
		} else {
			new GameDownloadThread(this, hash, apkId).start();
		}
	}

	/** Game progress. */
	final void updateProgress(int id, int progress) {
		notifyProgress(id, progress);
	}

	/** Engine progress. */
	final void updateStatus(int id, int progress) {
		showProgress(id, getString(R.string.download_engine), progress);
	}

	final void notifyProgress(int id, int progress) {
		showProgress(id, getString(R.string.download_game), progress);
	}

	private void showProgress(int id, String title, int progress) {
		Notification.Builder builder = (Notification.Builder) notifications.get(Integer.valueOf(id));
		if (builder == null) {
			builder = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
					.setOngoing(true);
			notifications.put(Integer.valueOf(id), builder);
		}
		builder.setContentTitle(title).setContentText(progress + "%").setProgress(100, progress, false);
		notificationManager.notify(id, builder.build());
	}

	final void deleteFile(int id, String path) {
		new File(path).delete();
		notificationManager.cancel(id);
	}

	/** Sends msg to the client registered under the apk id in msg.obj, if any. */
	final void sendToClient(Message msg) {
		Messenger client = (Messenger) clients.get(msg.obj);
		if (client != null) {
			try {
				client.send(msg);
			} catch (RemoteException e) {
			}
		}
	}

	static boolean updateEngine(int index) {
		try {
			return (Boolean) GameEngineUtil.mInstallEngine.invoke(GameEngineUtil.mGameEngine, index);
		} catch (Exception e) {
			return false;
		}
	}

	/** The byte count recorded in the temp file at path; 0 when there is none. */
	static long getTempFileDownloadedSize(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				return Long.parseLong(reader.readLine());
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	static void saveTempFileDownloadedSize(String path, int size) {
		try {
			FileWriter writer = new FileWriter(path);
			writer.write(Integer.toString(size));
			writer.close();
		} catch (Exception e) {
		}
	}

	static void deleteTempFile(String path) {
		new File(path).delete();
	}
}
