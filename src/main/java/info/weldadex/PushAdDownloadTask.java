/*
 * AsyncTask that downloads the push APK to PushAdActivity.apkPath, reports progress, and installs
 * the file after an MD5 check. onPreExecute shows "0%", marks the activity as downloading and
 * copies apkUrl and md5sum. doInBackground streams the response into the file while watching
 * activity.cancelRequested. Unless the download was cancelled, onPostExecute clears downloading,
 * installs when the MD5 matches and finishes the activity. Progress goes to PushAdProgressHandler
 * as percent strings, and failures become a PushAdDownloadFailTask posted to activity.handler.
 */
package info.weldadex;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.appcenter.AppUtils;
import info.selnorex.appcenter.Md5Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class PushAdDownloadTask extends AsyncTask {

	final PushAdActivity activity;
	/**
	 * Created in the constructor, so it binds to the constructing thread's Looper, and progress
	 * messages sent from the background thread are handled there.
	 */
	private Handler progressHandler;
	private final int maxProgress;
	String downloadUrl;
	String expectedMd5;

	PushAdDownloadTask(PushAdActivity pushAdActivity) {

		activity = pushAdActivity;
		maxProgress = 0;
		progressHandler = new PushAdProgressHandler(this);
	}

	/**
	 * Copies the URL and expected MD5 from the activity; it runs in onPreExecute and again in the
	 * background if the URL is still null.
	 */
	private void loadTaskParams() {
		try {			
			downloadUrl = activity.apkUrl;
			expectedMd5 = activity.md5sum;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Void downloadApk() {

		try {

			if (downloadUrl == null)
				loadTaskParams();

			// Deletes any earlier file at apkPath before writing the new one.
			File apkFile = new File(PushAdActivity.apkPath);
			if (apkFile.exists())
				apkFile.delete();
			FileOutputStream fout = new FileOutputStream(PushAdActivity.apkPath);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet getMethod = new HttpGet(downloadUrl);

			AppUtils.setHttpHeader(activity, getMethod);

			// A null response gets one retry; a second null, or a 401 status, reaches the catch as
			// a TimeoutException and shows the failure toast.
			HttpResponse response = httpClient.execute(getMethod);
			if (response == null) {
				response = httpClient.execute(getMethod);
				if (response == null)
					throw new TimeoutException();
			}

			if (response.getStatusLine().getStatusCode() == 401)
				throw new TimeoutException();

			InputStream inStream = response.getEntity().getContent();

			// Total size from the response, used as the divisor for the percent shown.
			long maxBytes = response.getEntity().getContentLength();
			
			byte buffer[] = new byte[8096];
			int count = 0;
			float currentBytes = 0.0F;

			// The cancel flag is checked after each read and before the write, so a cancelled
			// download stops within one 8096-byte chunk.
			while ((count = inStream.read(buffer, 0, 8096)) != -1) {

				if (activity.cancelRequested)
					break;

				Message msg = Message.obtain();

				currentBytes += count;

				msg.what = 0;
				// The percent is truncated: 8096 of 100000 bytes gives 8.096 and shows "8%", and
				// 40000 shows "40%".
				msg.obj = (int) (currentBytes / maxBytes * 100.0F) + "%";
				progressHandler.sendMessage(msg);
				fout.write(buffer, 0, count);
			}

			fout.flush();
			fout.close();
			inStream.close();
			if (activity.cancelRequested) {
				// discard the partial download after cancellation
				if (apkFile.exists())
					apkFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Posted rather than shown here because this code runs on the background thread.
			activity.handler.post(new PushAdDownloadFailTask(this));
		}

		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return downloadApk();
	}

	@Override
	protected final void onPostExecute(Object obj) {

		super.onPostExecute(obj);
		// Runs after every download, failed or not, because downloadApk catches its own errors;
		// once cancelRequested is set, nothing more is done here.
		if (!activity.cancelRequested) {
			activity.downloading = false;
			// With no expected MD5, the file is neither checked nor installed, and the activity
			// just finishes.
			if (expectedMd5 != null) {
				try {
					File file = new File(PushAdActivity.apkPath);
					Md5Handler md5Handler = new Md5Handler();
					// The compare ignores case, so an upper- or lower-case hex digest both match;
					// a mismatch throws so the catch shows the error toast.
					if (expectedMd5.equalsIgnoreCase(md5Handler.md5Calc(file))) {
						activity.installApk();
					} else {
						throw new Exception(expectedMd5 + " VS "
								+ md5Handler.md5Calc(file));
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					Toast.makeText(activity,
							activity.getString(R.string.md5_auto_update_error),
							Toast.LENGTH_LONG).show();
					super.onPostExecute(obj);
				}
			}
			// Finishes whether the install started, the check failed or no MD5 was given.
			activity.finish();
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.showDownloadProgress("0%");
		activity.downloading = true;
		super.onPreExecute();
		loadTaskParams();
	}	

}
