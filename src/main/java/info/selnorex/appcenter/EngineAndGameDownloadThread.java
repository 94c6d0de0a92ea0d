package info.selnorex.appcenter;

import android.os.Message;

import info.weldadex.AppConfig;
import info.selnorex.engineinterface.GameEngineUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

final class EngineAndGameDownloadThread extends Thread {
	final DownloadQueueService service;
	final int apkId;
	final int engineIndex;
	final String apkKey;

	EngineAndGameDownloadThread(DownloadQueueService service, int apkId, String apkKey, int engineIndex) {
		this.service = service;
		this.apkId = apkId;
		this.apkKey = apkKey;
		this.engineIndex = engineIndex;
	}

	@Override
	public final void run() {
		this.setPriority(Thread.MAX_PRIORITY);
		if (!service.wakeLock.isHeld())
			service.wakeLock.acquire();
		final Message msgDownloadComplete = new Message();
		final DownloadQueueService dqs = service;
		final int mApkId = apkId;
		final String mApkKey = apkKey;
		BufferedInputStream dis;
		int esz;
		try {
			final String eemd5 = (String) GameEngineUtil.mGetEngineMd5.invoke(GameEngineUtil.mGameEngine, engineIndex);
			final String edp = (String) GameEngineUtil.mGetEngineLocalpath.invoke(GameEngineUtil.mGameEngine, engineIndex);
			final String etd = AppConfig.dataServerUrl
					+ (String) GameEngineUtil.mGetEngineRemotePath.invoke(GameEngineUtil.mGameEngine, engineIndex);
			esz = (Integer) GameEngineUtil.mGetEngineSize.invoke(GameEngineUtil.mGameEngine, engineIndex);
			final int game_engine_totalSize = esz + Integer.parseInt((String) ((HashMap) dqs.downloads.get(Integer.valueOf(mApkId)))
					.get("intSize"));
			if (!dqs.wakeLock.isHeld())
				dqs.wakeLock.acquire();
			final HttpURLConnection conn = (HttpURLConnection) new URL(etd).openConnection();
			final Md5Handler Md = new Md5Handler();
			final String tmpName = edp + ".tmp." + Md.md5CalcString(edp + etd);
			long startPos = DownloadQueueService.getTempFileDownloadedSize(tmpName);
			File f = new File(edp);
			if (startPos >= esz || f.length() >= esz) {
				f.delete();
				startPos = 0;
			}
			if (startPos > 0)
				conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			dis = new BufferedInputStream(conn.getInputStream());
			int downloadSize = (int) startPos;
			byte[] buff = new byte[8096];
			final RandomAccessFile outfile = new RandomAccessFile(edp, "rw");
			if (startPos > 0)
				outfile.seek(startPos);
			int cur = 0, pre = 0, byteJustRead = 0, progress = 0;
			for (byteJustRead = dis.read(buff, 0, 8096); byteJustRead != -1; byteJustRead = dis
					.read(buff, 0, 8096)) {
				outfile.write(buff, 0, byteJustRead);
				final Message mProgress1 = new Message();
				final Message mProgress2 = Message.obtain(null, 103);
				downloadSize += byteJustRead;
				DownloadQueueService.saveTempFileDownloadedSize(tmpName, downloadSize);
				progress = (int) (((float) (downloadSize) / esz) * 100);
				cur = (int) (((float) (downloadSize) / game_engine_totalSize) * 100);
				if (pre != progress) {
					mProgress1.arg1 = mApkId;
					mProgress1.arg2 = progress;
					dqs.engineprogressHandler.sendMessage(mProgress1);
					mProgress2.arg1 = cur;
					mProgress2.obj = mApkKey;
					dqs.messenger.send(mProgress2);
				}
				pre = progress;
			}
			outfile.close();
			dis.close();
			f = new File(edp);
			if (!eemd5.equalsIgnoreCase(Md.md5Calc(f))) {
				// The game download does not follow, so the wake lock goes here.
				if (dqs.wakeLock.isHeld())
					dqs.wakeLock.release();
				msgDownloadComplete.arg1 = 0;
				msgDownloadComplete.arg2 = mApkId;
				msgDownloadComplete.obj = edp;
				dqs.failureHandler.sendMessage(msgDownloadComplete);
				DownloadQueueService.deleteTempFile(tmpName);
				Message m = Message.obtain(null, 106);
				m.obj = mApkKey;
				dqs.messenger.send(m);
				return;
			} else {
				DownloadQueueService.deleteTempFile(tmpName);
				DownloadQueueService.updateEngine(engineIndex);
			}
		} catch (Exception e) {
			if (dqs.wakeLock.isHeld())
				dqs.wakeLock.release();
			e.printStackTrace();
			msgDownloadComplete.arg1 = 1;
			msgDownloadComplete.arg2 = mApkId;
			dqs.failureHandler.sendMessage(msgDownloadComplete);
			try {
				Message m = Message.obtain(null, 106);
				m.obj = mApkKey;
				dqs.messenger.send(m);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return;
		}
		final DownloadQueueService dds = service;
		final int apkidhash = mApkId;
		final String remotePath = (String) ((HashMap) dds.downloads.get(apkidhash)).get("remotePath");
		final String checkSum = (String) ((HashMap) dds.downloads.get(apkidhash)).get("md5sum");
		final String localPath = (String) ((HashMap) dds.downloads.get(apkidhash)).get("localPath");
		String debugInfo = "thread apkidHash: " + apkidhash + " localPath: " + localPath;
		int intSize = Integer.parseInt((String) ((HashMap) dds.downloads.get(Integer.valueOf(mApkId))).get("intSize"));
		try {
			int game_totalSize = esz + intSize;
			HttpURLConnection conn = (HttpURLConnection) new URL(remotePath).openConnection();
			final Md5Handler md = new Md5Handler();
			final String tempname = localPath + ".tmp." + md.md5CalcString(localPath + remotePath);
			long startPos = DownloadQueueService.getTempFileDownloadedSize(tempname);
			File f = new File(localPath);
			if (startPos >= intSize || f.length() >= intSize) {
				f.delete();
				startPos = 0;
			}
			if (startPos > 0)
				conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			final int apkid = apkidhash;
			int downloadSize = (int) startPos;
			byte[] buff = new byte[8096];
			final String RKey = mApkKey;
			dis = new BufferedInputStream(conn.getInputStream());
			int cur = 0, pre = 0, byteJustRead = 0, progress = 0;
			final RandomAccessFile outfile = new RandomAccessFile(localPath, "rw");
			if (startPos > 0)
				outfile.seek(startPos);
			for (byteJustRead = dis.read(buff, 0, 8096); byteJustRead != -1; byteJustRead = dis
					.read(buff, 0, 8096)) {
				outfile.write(buff, 0, byteJustRead);
				final Message mProgress1 = new Message();
				final Message mProgress2 = Message.obtain(null, 103);
				downloadSize += byteJustRead;
				DownloadQueueService.saveTempFileDownloadedSize(tempname, downloadSize);
				progress = (int) (((float) (downloadSize) / intSize) * 100);
				cur = (int) (((float) (downloadSize + esz) / game_totalSize) * 100);
				if (pre != progress) {
					mProgress1.arg1 = apkid;
					mProgress1.arg2 = progress;
					dds.progressHandler.sendMessage(mProgress1);
					mProgress2.arg1 = cur;
					mProgress2.obj = RKey;
					dds.messenger.send(mProgress2);
				}
				pre = progress;
			}
			if (dds.wakeLock.isHeld())
				dds.wakeLock.release();
			outfile.close();
			dis.close();
			f = new File(localPath);
			String hashInfo = " ftp transfer game hash failed ********* "
					+ md.md5Calc(f) + " " + checkSum + " " + f.length();
			if (checkSum != null && !checkSum.equalsIgnoreCase(md.md5Calc(f))) {
				String mismatchInfo = checkSum + " VS " + md.md5Calc(f);
				msgDownloadComplete.arg1 = 0;
				msgDownloadComplete.arg2 = apkid;
				msgDownloadComplete.obj = localPath;
				dds.failureHandler.sendMessage(msgDownloadComplete);
				final Message m = Message.obtain(null, 106);
				m.obj = RKey;
				dds.messenger.send(m);
				DownloadQueueService.deleteTempFile(tempname);
			} else {
				msgDownloadComplete.arg1 = 1;
				msgDownloadComplete.arg2 = apkid;
				msgDownloadComplete.obj = localPath;
				dds.completeHandler.sendMessage(msgDownloadComplete);
				final Message m = Message.obtain(null, 104);
				m.obj = RKey;
				dds.messenger.send(m);
				DownloadQueueService.deleteTempFile(tempname);
			}
		} catch (Exception e) {
			if (dds.wakeLock.isHeld())
				dds.wakeLock.release();
			e.printStackTrace();
			msgDownloadComplete.arg1 = 1;
			msgDownloadComplete.arg2 = mApkId;
			dds.failureHandler.sendMessage(msgDownloadComplete);
			try {
				Message m = Message.obtain(null, 106);
				m.obj = mApkKey;
				dds.messenger.send(m);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
