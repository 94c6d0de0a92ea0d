/*
 * Downloads one game in a single phase on its own thread, taking remote path, md5, local path and
 * size from the game's entry in service.downloads. It resumes from a byte count saved under a temp
 * name and writes through RandomAccessFile. Progress goes to progressHandler and to clients via
 * service.messenger. It then verifies the md5 and reports either to completeHandler with 104 or to
 * failureHandler with 106.
 */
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
		// The entry for apkId must already be in service.downloads when the thread starts.
		final String remotePath = (String) ((HashMap) service.downloads.get(apkId)).get("remotePath");
		final String checkSum = (String) ((HashMap) service.downloads.get(apkId)).get("md5sum");
		final String localPath = (String) ((HashMap) service.downloads.get(apkId)).get("localPath");
		int intSize = Integer.parseInt((String) ((HashMap) service.downloads.get(Integer.valueOf(apkId))).get("intSize"));
		final Message result = new Message();
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL(remotePath).openConnection();
			final Md5Handler md = new Md5Handler();
			final String tempname = localPath + ".tmp." + md.md5CalcString(localPath + remotePath);
			long startPos = DownloadQueueService.getTempFileDownloadedSize(tempname);
			File f = new File(localPath);
			// A saved count or existing file already at full size counts as stale. The file is
			// deleted and the download restarts at byte 0.
			if (startPos >= intSize || f.length() >= intSize) {
				f.delete();
				startPos = 0;
			}
			if (startPos > 0)
				conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			if (!service.wakeLock.isHeld())
				service.wakeLock.acquire();
			int downloadSize = (int) startPos;
			final byte[] buff = new byte[8096];
			final BufferedInputStream dis = new BufferedInputStream(conn.getInputStream());
			int lastProgress = 0, byteJustRead = 0, progress = 0;
			final RandomAccessFile outfile = new RandomAccessFile(localPath, "rw");
			if (startPos > 0)
				outfile.seek(startPos);
			byteJustRead = dis.read(buff, 0, 8096);
			while (byteJustRead != -1) {
				outfile.write(buff, 0, byteJustRead);
				final Message progressMessage = new Message();
				final Message clientMessage = Message.obtain(null, 103);
				downloadSize += byteJustRead;
				DownloadQueueService.saveTempFileDownloadedSize(tempname, downloadSize);
				// Progress is measured against intSize alone, and clients get the same value; for
				// intSize 6000, 1500 bytes give 25. Messages are sent only when that percentage
				// changes.
				progress = (int) (((float) (downloadSize) / intSize) * 100);
				if (lastProgress != progress) {
					progressMessage.arg1 = apkId;
					progressMessage.arg2 = progress;
					service.progressHandler.sendMessage(progressMessage);
					clientMessage.arg1 = progress;
					clientMessage.obj = apkKey;
					service.messenger.send(clientMessage);
				}
				lastProgress = progress;
				byteJustRead = dis.read(buff, 0, 8096);
			}
			outfile.close();
			dis.close();
			// The wake lock is released before the md5 check because no further network work
			// follows.
			if (service.wakeLock.isHeld())
				service.wakeLock.release();
			f = new File(localPath);
			// A null md5sum skips verification. A mismatch sends arg1 0 so that failureHandler
			// deletes the file.
			if (checkSum != null && !checkSum.equalsIgnoreCase(md.md5Calc(f))) {
				result.arg1 = 0;
				result.arg2 = apkId;
				result.obj = localPath;
				service.failureHandler.sendMessage(result);
				final Message m = Message.obtain(null, 106);
				m.obj = apkKey;
				service.messenger.send(m);
				DownloadQueueService.deleteTempFile(tempname);
			} else {
				result.arg1 = 1;
				result.arg2 = apkId;
				result.obj = localPath;
				service.completeHandler.sendMessage(result);
				final Message m = Message.obtain(null, 104);
				m.obj = apkKey;
				service.messenger.send(m);
				DownloadQueueService.deleteTempFile(tempname);
			}
		} catch (Exception e) {
			if (service.wakeLock.isHeld())
				service.wakeLock.release();
			e.printStackTrace();
			// arg1 1 marks an error other than a bad checksum, so the partial file and the saved
			// count stay for a resume.
			result.arg1 = 1;
			result.arg2 = apkId;
			service.failureHandler.sendMessage(result);
			try {
				final Message m = Message.obtain(null, 106);
				m.obj = apkKey;
				service.messenger.send(m);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
