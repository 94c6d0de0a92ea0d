package info.selnorex.appcenter;

import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

final class GameDownloadThread extends Thread {
	final DownloadQueueService service;
	final int apkId;
	final String apkKey;

	GameDownloadThread(DownloadQueueService service, int apkId, String apkKey) {
		this.service = service;
		this.apkId = apkId;
		this.apkKey = apkKey;
	}

	@Override
	public final void run() {
		this.setPriority(Thread.MAX_PRIORITY);
		final DownloadQueueService dds = service;
		final int apkidhash = apkId;
		final String remotePath = (String) ((HashMap) dds.downloads.get(apkidhash)).get("remotePath");
		final String checkSum = (String) ((HashMap) dds.downloads.get(apkidhash)).get("md5sum");
		final String localPath = (String) ((HashMap) dds.downloads.get(apkidhash)).get("localPath");
		String debugInfo = "thread apkidHash: " + apkidhash + " localPath: " + localPath;
		int intSize = Integer.parseInt((String) ((HashMap) dds.downloads.get(Integer.valueOf(apkidhash))).get("intSize"));
		final Message msgDownloadComplete = new Message();
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL(remotePath).openConnection();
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
			if (!dds.wakeLock.isHeld())
				dds.wakeLock.acquire();
			final int apkid = apkidhash;
			int downloadSize = (int) startPos;
			final byte[] buff = new byte[8096];
			final String RKey = apkKey;
			final BufferedInputStream dis = new BufferedInputStream(conn.getInputStream());
			int cur = 0, pre = 0, byteJustRead = 0, progress = 0;
			final RandomAccessFile outfile = new RandomAccessFile(localPath, "rw");
			if (startPos > 0)
				outfile.seek(startPos);
			byteJustRead = dis.read(buff, 0, 8096);
			while (byteJustRead != -1) {
				outfile.write(buff, 0, byteJustRead);
				final Message mProgress1 = new Message();
				final Message mProgress2 = Message.obtain(null, 103);
				downloadSize += byteJustRead;
				DownloadQueueService.saveTempFileDownloadedSize(tempname, downloadSize);
				progress = (int) (((float) (downloadSize) / intSize) * 100);
				cur = progress;
				if (pre != progress) {
					mProgress1.arg1 = apkid;
					mProgress1.arg2 = progress;
					dds.progressHandler.sendMessage(mProgress1);
					mProgress2.arg1 = cur;
					mProgress2.obj = RKey;
					dds.messenger.send(mProgress2);
				}
				pre = progress;
				byteJustRead = dis.read(buff, 0, 8096);
			}
			outfile.close();
			dis.close();
			if (dds.wakeLock.isHeld())
				dds.wakeLock.release();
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
			msgDownloadComplete.arg2 = apkId;
			dds.failureHandler.sendMessage(msgDownloadComplete);
			try {
				final Message m = Message.obtain(null, 106);
				m.obj = apkKey;
				dds.messenger.send(m);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
