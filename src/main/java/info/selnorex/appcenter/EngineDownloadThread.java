/*
 * Downloads one game engine file in the background, resuming from a saved byte count, and reports
 * through the service's handlers. Engine details come by reflection on GameEngineUtil; bytes
 * stream into the local path while progress percentages go to progressHandler, then an MD5 check
 * sends completeHandler the engine id or errorHandler code 0. Any exception sends errorHandler
 * code 1. The service's wake lock is held during the transfer.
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

final class EngineDownloadThread extends Thread {

    /** The service to access. */
	final DownloadQueueService service;

    /** The download id. */
    final int downloadId;

    /** The id of the engine to download. */
    final int engineId;

    /**
     * Constructor.
     * @param s The service to access
     * @param d Download id
     * @param a The id of the engine to download
     */
    EngineDownloadThread(final DownloadQueueService s,
            final int d, final int a) {
        super();
        this.service = s;
        this.downloadId = d;
        this.engineId = a;
    }


    /**
     * Downloads the engine.
     */
    public final void run() {
        setPriority(Thread.MAX_PRIORITY);
        if (!service.wakeLock.isHeld()) {
            service.wakeLock.acquire();
        }
        Message notificationMessage = new Message();
        int notificationId = downloadId;
        URL url;
        String path,md5,remotePath;
        int size;
        HttpURLConnection connection = null;
        try {
        	// Each reflective call takes the engine id; a failure here falls to the catch and
        	// reports code 1.
        	md5 = (String) GameEngineUtil.mGetEngineMd5.invoke(GameEngineUtil.mGameEngine,engineId);
        	path = (String) GameEngineUtil.mGetEngineLocalpath.invoke(GameEngineUtil.mGameEngine,engineId);
        	remotePath = AppConfig.dataServerUrl+GameEngineUtil.mGetEngineRemotePath.invoke(GameEngineUtil.mGameEngine,engineId);
        	size = (Integer) GameEngineUtil.mGetEngineSize.invoke(GameEngineUtil.mGameEngine,engineId);
        	if (!service.wakeLock.isHeld()) {
                service.wakeLock.acquire();
            }
            url = new URL(remotePath);
            connection = (HttpURLConnection) url.openConnection();
			// The temp key is derived from the local and remote paths, so the saved byte count
			// belongs to this exact source and destination pair.
			String tmpPath = path+".tmp."+(new Md5Handler())
			.md5CalcString(path+remotePath);
			long saved = DownloadQueueService.getTempFileDownloadedSize(tmpPath);
			File destFile = new File(path);
        	// A saved count or an existing file already at full size restarts from zero, e.g. size
        	// 1000 with 1000 saved deletes the file and downloads it again.
        	if(saved>=size||destFile.length()>=size){
        		if (destFile.exists()) {
					destFile.delete();
				}
				saved = 0;
        	}
        	if (saved > 0) {
                // Asks the server for only the remaining bytes, e.g. saved 4000 sends bytes=4000-.
                connection.setRequestProperty("RANGE", "bytes=" + saved
                		+ "-");
            }
			BufferedInputStream bis = new BufferedInputStream(connection
                    .getInputStream());

            RandomAccessFile apkFile = new RandomAccessFile(path, "rw");
            if(saved > 0){
            	// Mode rw does not truncate, so seeking to saved writes after the bytes already
            	// kept.
            	apkFile.seek(saved);
            }
           
            byte buff[] = new byte[8096];
            int numread = bis.read(buff, 0, buff.length);
            int downloaded = (int) saved;
            int lastProgress = 0;
            while (numread != -1) {
                apkFile.write(buff, 0, numread);
                Message progressMessage = new Message();
                downloaded += numread;
                // The count is stored after every buffer so a later run can resume from it.
                DownloadQueueService.saveTempFileDownloadedSize(tmpPath,downloaded);
                // Progress is a whole percent of size, e.g. 2500 of 10000 bytes gives 25; a
                // message goes out only when the percent changes.
                int currentProgress = (int) (100.0f * downloaded / size);

                if (lastProgress != currentProgress) {
                    progressMessage.arg1 = notificationId;
                    progressMessage.arg2 = currentProgress;
                    service.progressHandler.sendMessage(progressMessage);
                    lastProgress = currentProgress;
                }
                numread = bis.read(buff, 0, buff.length);
            }
            if (service.wakeLock.isHeld()) {
                    service.wakeLock.release();
                }
            apkFile.close();
            bis.close();
            
				File f=new File(path);
                Md5Handler md5Handler = new Md5Handler();
                // The whole file is hashed against the expected MD5; either outcome clears the
                // saved count, so a later attempt starts fresh.
                if (md5.equalsIgnoreCase(md5Handler.md5Calc(f))) {
                	notificationMessage.arg1 = engineId;
                    notificationMessage.arg2 = notificationId;
                    service.completeHandler.sendMessage(notificationMessage);
                    DownloadQueueService.deleteTempFile(tmpPath);
                } else {
                    notificationMessage.arg1 = 0;
                    notificationMessage.arg2 = notificationId;
                    service.errorHandler.sendMessage(notificationMessage);
                    DownloadQueueService.deleteTempFile(tmpPath);
                }
        } catch (Exception e) {
            if (service.wakeLock.isHeld()) {
                service.wakeLock.release();
            }
            e.printStackTrace();
            // Code 1 makes the error handler show a network error instead of an MD5 error; the
            // saved count is kept for resuming.
            notificationMessage.arg1 = 1;
            notificationMessage.arg2 = notificationId;
            service.errorHandler.sendMessage(notificationMessage);
        }finally{
				if (connection!=null) {
					connection.disconnect();
				}
        }
    }
}
