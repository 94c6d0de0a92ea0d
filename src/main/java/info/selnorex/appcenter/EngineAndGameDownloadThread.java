/*
 * Downloads a game engine and then the game that needs it on one thread, reporting combined
 * progress. The engine's md5, local path, remote path and size come from reflective GameEngineUtil
 * calls for engineIndex, and the game's details come from its entry in service.downloads. Each
 * phase resumes from a byte count saved under a temp name and writes through RandomAccessFile. It
 * verifies the md5, then reports to completeHandler or failureHandler and sends 104 or 106 to
 * service.messenger. The game phase starts only after the engine is verified and applied through
 * updateEngine.
 */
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
		// The wake lock keeps the device awake across both phases; each exit path below releases
		// it if it is held.
		if (!service.wakeLock.isHeld())
			service.wakeLock.acquire();
		final Message result = new Message();
		BufferedInputStream dis;
		int engineSize;
		try {
			final String engineMd5 = (String) GameEngineUtil.mGetEngineMd5.invoke(GameEngineUtil.mGameEngine, engineIndex);
			final String enginePath = (String) GameEngineUtil.mGetEngineLocalpath.invoke(GameEngineUtil.mGameEngine, engineIndex);
			final String engineUrl = AppConfig.dataServerUrl
					+ GameEngineUtil.mGetEngineRemotePath.invoke(GameEngineUtil.mGameEngine, engineIndex);
			engineSize = (Integer) GameEngineUtil.mGetEngineSize.invoke(GameEngineUtil.mGameEngine, engineIndex);
			// The total used for the combined percentage is the engine size plus the game's
			// intSize; for example, 4000 + 6000 gives 10000.
			final int totalSize = engineSize + Integer.parseInt((String) ((HashMap) service.downloads.get(Integer.valueOf(apkId)))
					.get("intSize"));
			if (!service.wakeLock.isHeld())
				service.wakeLock.acquire();
			final HttpURLConnection conn = (HttpURLConnection) new URL(engineUrl).openConnection();
			final Md5Handler md = new Md5Handler();
			// The temp name appends the md5 of local path plus URL, so the saved byte count is
			// tied to that exact path and URL pair.
			final String tmpName = enginePath + ".tmp." + md.md5CalcString(enginePath + engineUrl);
			long startPos = DownloadQueueService.getTempFileDownloadedSize(tmpName);
			File f = new File(enginePath);
			// A saved count or existing file already at full size is treated as stale. The file is
			// deleted and the download restarts at byte 0 instead of requesting an empty range.
			if (startPos >= engineSize || f.length() >= engineSize) {
				f.delete();
				startPos = 0;
			}
			// Resuming asks the server only for the remaining bytes, and the file pointer is moved
			// to the same offset below, so new data continues where the saved count ends.
			if (startPos > 0)
				conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			dis = new BufferedInputStream(conn.getInputStream());
			int downloadSize = (int) startPos;
			byte[] buff = new byte[8096];
			final RandomAccessFile outfile = new RandomAccessFile(enginePath, "rw");
			if (startPos > 0)
				outfile.seek(startPos);
			int totalProgress = 0, lastProgress = 0, byteJustRead = 0, progress = 0;
			for (byteJustRead = dis.read(buff, 0, 8096); byteJustRead != -1; byteJustRead = dis
					.read(buff, 0, 8096)) {
				outfile.write(buff, 0, byteJustRead);
				final Message progressMessage = new Message();
				final Message clientMessage = Message.obtain(null, 103);
				downloadSize += byteJustRead;
				// The byte count is saved after every chunk, so an interrupted download can resume
				// from the last written chunk.
				DownloadQueueService.saveTempFileDownloadedSize(tmpName, downloadSize);
				// Engine progress is measured against the engine size and client progress against
				// the combined total; with 4000 and 10000, 2000 bytes give 50 and 20.
				progress = (int) (((float) (downloadSize) / engineSize) * 100);
				totalProgress = (int) (((float) (downloadSize) / totalSize) * 100);
				// Messages go out only when the integer percentage changes, about once per percent
				// rather than once per 8096-byte chunk.
				if (lastProgress != progress) {
					progressMessage.arg1 = apkId;
					progressMessage.arg2 = progress;
					service.engineprogressHandler.sendMessage(progressMessage);
					clientMessage.arg1 = totalProgress;
					clientMessage.obj = apkKey;
					service.messenger.send(clientMessage);
				}
				lastProgress = progress;
			}
			outfile.close();
			dis.close();
			f = new File(enginePath);
			// On a checksum mismatch, arg1 0 and the path go to failureHandler, which deletes that
			// file, and clients get 106. The method returns, so the game phase never starts.
			if (!engineMd5.equalsIgnoreCase(md.md5Calc(f))) {
				// The game download does not follow, so the wake lock goes here.
				if (service.wakeLock.isHeld())
					service.wakeLock.release();
				result.arg1 = 0;
				result.arg2 = apkId;
				result.obj = enginePath;
				service.failureHandler.sendMessage(result);
				DownloadQueueService.deleteTempFile(tmpName);
				Message m = Message.obtain(null, 106);
				m.obj = apkKey;
				service.messenger.send(m);
				return;
			} else {
				DownloadQueueService.deleteTempFile(tmpName);
				// Only a verified engine is applied, and only then does control fall through to
				// the game download.
				DownloadQueueService.updateEngine(engineIndex);
			}
		} catch (Exception e) {
			if (service.wakeLock.isHeld())
				service.wakeLock.release();
			e.printStackTrace();
			// arg1 1 marks an error other than a bad checksum; failureHandler then keeps the
			// partial file, and the saved count stays for a resume.
			result.arg1 = 1;
			result.arg2 = apkId;
			service.failureHandler.sendMessage(result);
			try {
				Message m = Message.obtain(null, 106);
				m.obj = apkKey;
				service.messenger.send(m);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return;
		}
		// The game's entry must still be in service.downloads, since its paths, md5 and size drive
		// the second phase.
		final String remotePath = (String) ((HashMap) service.downloads.get(apkId)).get("remotePath");
		final String checkSum = (String) ((HashMap) service.downloads.get(apkId)).get("md5sum");
		final String localPath = (String) ((HashMap) service.downloads.get(apkId)).get("localPath");
		int intSize = Integer.parseInt((String) ((HashMap) service.downloads.get(Integer.valueOf(apkId))).get("intSize"));
		try {
			int totalSize = engineSize + intSize;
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
			int downloadSize = (int) startPos;
			byte[] buff = new byte[8096];
			dis = new BufferedInputStream(conn.getInputStream());
			int totalProgress = 0, lastProgress = 0, byteJustRead = 0, progress = 0;
			final RandomAccessFile outfile = new RandomAccessFile(localPath, "rw");
			if (startPos > 0)
				outfile.seek(startPos);
			for (byteJustRead = dis.read(buff, 0, 8096); byteJustRead != -1; byteJustRead = dis
					.read(buff, 0, 8096)) {
				outfile.write(buff, 0, byteJustRead);
				final Message progressMessage = new Message();
				final Message clientMessage = Message.obtain(null, 103);
				downloadSize += byteJustRead;
				DownloadQueueService.saveTempFileDownloadedSize(tempname, downloadSize);
				progress = (int) (((float) (downloadSize) / intSize) * 100);
				// Client progress adds the finished engine bytes, so it continues where the engine
				// phase stopped. With engine 4000, total 10000 and 3000 game bytes, the game shows
				// 50 and clients show 70.
				totalProgress = (int) (((float) (downloadSize + engineSize) / totalSize) * 100);
				if (lastProgress != progress) {
					progressMessage.arg1 = apkId;
					progressMessage.arg2 = progress;
					service.progressHandler.sendMessage(progressMessage);
					clientMessage.arg1 = totalProgress;
					clientMessage.obj = apkKey;
					service.messenger.send(clientMessage);
				}
				lastProgress = progress;
			}
			if (service.wakeLock.isHeld())
				service.wakeLock.release();
			outfile.close();
			dis.close();
			f = new File(localPath);
			// A null md5sum skips verification and is treated as success.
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
				// arg1 1 and the local path in obj go to completeHandler, then 104 tells clients
				// the download is complete.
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
			result.arg1 = 1;
			result.arg2 = apkId;
			service.failureHandler.sendMessage(result);
			try {
				Message m = Message.obtain(null, 106);
				m.obj = apkKey;
				service.messenger.send(m);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
