/*
 * Background thread that fetches an app's screenshot listing and description as JSON from the app
 * center server. It downloads each listed image into the app's rom folder unless already there,
 * then decodes it into apkInfo.screenshots. It signals descriptionHandler once the description is
 * set, and screenHandler at the end unless cancelled. Any error ends the work silently, and
 * screenHandler is still signalled.
 */
package info.selnorex.appcenter;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

final class ScreenshotDownloader extends Thread {

	public ScreenshotDownloader(final info.selnorex.appcenter.ApkInfo apkInfo,
			String resolution ) {
		super();
		this.apkInfo = apkInfo;
		this.resolution=resolution;
		cancelled = new AtomicBoolean(false);
	}

	public final void run() {
		HttpResponse httpresponse;
		
		try {
			String app_url="http://appcenter.example/client/1/screens/"+this.apkInfo.apkId+"/"+this.resolution+"/json";
			info.weldadex.AppConfig.ensureDir(info.weldadex.AppConfig.getRomDir(apkInfo.apkId));

			String res = null;
		    JSONArray screens = null;
		    String urlbase = null;
		    
			httpresponse = HttpClientHelper.get(app_url);
			// Only a 200 response is parsed; otherwise neither the description nor the screenshots
			// change and only screenHandler is signalled.
			if (httpresponse != null
					&& httpresponse.getStatusLine().getStatusCode() == 200) {
				res = EntityUtils.toString(httpresponse.getEntity());
				httpresponse.getEntity().consumeContent();
				org.json.JSONObject objret = new JSONObject(res);
				urlbase=objret.getString("urlbase");
				screens = objret.getJSONArray("listing");
		        try{
		        	// A missing desc key throws here and falls back to the failgetdesc string, so
		        	// screenshots still load.
		        	apkInfo.description=objret.getString("desc");
		        }catch(Exception e){
		        	apkInfo.description = apkInfo.getString(com.com.com.sns.gdp.superbomberman4.R.string.failgetdesc);
		        }
		        apkInfo.descriptionHandler.sendEmptyMessage(0);
		        // The array is created only for a non-empty listing, so an empty one leaves
		        // apkInfo.screenshots as it was.
		        if(screens.length()>0){
		        	apkInfo.screenshots = new Drawable[screens.length()];
		        }
				for (int i = 0; i < screens.length(); i++) {
					
					// Checked before each image, so a cancel stops between downloads and the
					// finally then skips screenHandler.
					if (cancelled.get()) {
                        throw new DownloadCancelledException(this);
                    }
					String name=(String)screens.get(i);
					String url=urlbase+name;
					String romDir = info.weldadex.AppConfig.getRomDir(apkInfo.apkId);
					String targetPath = romDir + name;
					// Skips names that resolve outside the rom folder, such as "../x.png", leaving
					// that slot null.
					if (!isInsideDir(romDir, targetPath))
						continue;
					// download only when the file is not cached yet
					if (!new File(targetPath).exists())
			            apkInfo.downloadFile(targetPath, url);
					// Now load the image inside that folder
		            Drawable img = Drawable.createFromPath(targetPath);
		            // Drawable.createFromPath returns null for a file it cannot decode, so this
		            // slot can hold null.
		            apkInfo.screenshots[i]=img;
		           
				}
			}

		} catch (Exception e) {
		} finally {
			if (!cancelled.get()) {
                apkInfo.screenHandler.sendEmptyMessage(0);
            }
		}
	}

	private static boolean isInsideDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator stops a sibling such as /roms/abc2 from passing as inside /roms/abc;
		// canonical paths have already resolved any "..".
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	final info.selnorex.appcenter.ApkInfo apkInfo;
	private AtomicBoolean cancelled;
	private String resolution;
}
