/*
 * Runs a started background service that shows one remote-configured promotional notification per
 * interval and re-arms its own alarm. When the storage root is writable and no other installed app
 * holds a marker in the shared push directory, a worker thread is started. fetchConfig reads a
 * JSON config into parallel per-slot arrays, picks one slot as pushIndex and downloads its image
 * and icon, then posts message 0 to the handler. processPush reads that same shared state: it
 * compares the stored lastpushtime with intervalDays, calls the sync, APK or browser notifier for
 * the chosen slot, and sets the next alarm. prefs and editor are created in onStart and must exist
 * before recordPushTime or fetchConfig use them. syncCatalog is separate and static: it parses a
 * remote main.xml and then per-category info XML through the app-center SAX handlers.
 */
package info.weldadex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.appcenter.AppDirs;
import info.selnorex.appcenter.CategoryEntry;
import info.selnorex.appcenter.AppUtils;
import info.selnorex.appcenter.Md5Handler;
import info.selnorex.appcenter.AppCenter;
import info.selnorex.appcenter.MainXmlHandler;
import info.selnorex.appcenter.HttpClientHelper;
import info.selnorex.appcenter.AppInfoHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Every alarm this service sets uses the same action, receiver and request code 0. Each
 * cancel-then-set therefore replaces any pending alarm, so at most one wake-up is ever queued.
 */
public class GameService extends Service {
	private static String configPackageName = "com.playcove.config";
	
	/**
	 * Null until the first onStart. prefs and editor then stay in place for the life of the
	 * instance and are shared by recordPushTime, fetchConfig and processPush.
	 */
	SharedPreferences prefs = null;
	SharedPreferences.Editor editor;
	boolean pushEnabled = false;
	/**
	 * Codes compared against pushTypes entries: 0 is APK, 1 is browser and 2 is sync. A config
	 * slot without push_type falls back to the APK code.
	 */
	final int pushTypeApk = 0;
	final int pushTypeSync = 2;
	final int pushTypeDefault = pushTypeApk;
	final int pushTypeBrowse = 1;
	
	/**
	 * Parallel arrays in which slot i holds the fields read from config keys ending in i. Only
	 * slots 0 to pushCount-1 are valid, and the size of 10 matches the loop bound in fetchConfig.
	 */
	String[] titles = new String[10];
	String[] urls = new String[10];
	String[] imageUrls = new String[10];
	String[] iconUrls = new String[10];
	String[] md5sums = new String[10];
	int[] apkSizes = new int[10];
	String[] relatedApks = new String[10];
	boolean[] fetchApkFlags = new boolean[10];
	String[] languages = new String[10];
	int[] pushTypes = new int[10];
		
	/**
	 * Receives message 0 at the end of fetchConfig, whether or not a push was enabled.
	 */
	Handler handler = new GameServiceHandler(this);
	/**
	 * pushCount is the number of consecutive push_urlN keys found, starting from 0. pushIndex is
	 * the slot that processPush and the notifiers read.
	 */
	int pushCount = 0;
	int pushIndex = 0;
	/**
	 * retryDays sets the short re-check delay. intervalDays is replaced from pushconfig_interval,
	 * and defaultIntervalDays is the fallback when that key is missing or not positive.
	 */
	int retryDays = 1;
	int intervalDays = 7;
	int defaultIntervalDays = 7;
	private final String basePath = AppConfig.getStorageRoot();
	/**
	 * Created again on every onStart. downloadFile acquires it only for the length of a transfer.
	 */
	private PowerManager.WakeLock wakeLock;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		final File rootDir = new File(basePath);
		PowerManager pm = (PowerManager)getSystemService(Service.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Full Power");
		// Opened once per service instance; later onStart calls reuse the same editor.
		if (prefs == null) {
			prefs = getSharedPreferences("appcenter_prefs", MODE_PRIVATE);
			editor = prefs.edit();
		}
		// If the storage root is missing or not writable, nothing else runs and a retry is set for
		// five minutes later (300,000 ms) instead of days.
		if (rootDir.exists() && rootDir.canWrite()) {
			pushCount = 0;
			pushIndex = 0;
			// A count of zero marks the first run. Stamping lastpushtime now makes the first push
			// wait one full interval, for example seven days after first start.
			int runServiceCount = prefs.getInt("runServiceCount", 0);
			if (runServiceCount == 0) {
				recordPushTime();
			}
			runServiceCount++;
			editor.putInt("runServiceCount", runServiceCount);
			editor.commit();
			// Both directories must exist before checkOtherPushApps, which lists .zzcs/push and
			// creates this package's marker file in it.
			AppConfig.ensureDir(AppConfig.getStorageRoot() + "/.zzcs");
			AppConfig.ensureDir(AppConfig.getStorageRoot() + "/.zzcs/push");
			// When another installed app already owns the push marker, this app only re-checks
			// after retryDays.
			if (checkOtherPushApps()) {
				scheduleAlarm(retryDays);
			} else {
				if (isNetworkAvailable()) {
					// Network and file work runs on a separate thread so that onStart returns
					// quickly.
					new Thread(new ServiceTaskRunnable(this)).start();
				} else {
					scheduleAlarm(retryDays);
				}
			}
			
		} else {
			long runTime = SystemClock.elapsedRealtime() + 5 * 60 * 1000;
			Intent alarmIntent = new Intent(this, AlarmReceiver.class);
			alarmIntent.setAction("info.selnorex.runbackupservice");
			PendingIntent pintent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			am.cancel(pintent);
			// set by elapsed real time, thus the time should be calculated from SystemClock.elapsedRealtime()
			am.set(AlarmManager.ELAPSED_REALTIME, runTime, pintent);
		}
	}
	/**
	 * Converts days to milliseconds before adding them to the elapsed-realtime clock. The product
	 * is int arithmetic, so it fits only up to 24 days (24 days is 2,073,600,000 ms).
	 */
	private void scheduleAlarm(int daysFromNow) {
		long runTime = SystemClock.elapsedRealtime() + 1000 * 60 * 60 * 24 * daysFromNow;
		Intent alarmIntent = new Intent(this, AlarmReceiver.class);
		alarmIntent.setAction("info.selnorex.runbackupservice");
		PendingIntent pintent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.cancel(pintent);
		// set by elapsed real time, thus the time should be calculated from SystemClock.elapsedRealtime()
		am.set(AlarmManager.ELAPSED_REALTIME, runTime, pintent);
	}
	/** Shows the due push (if any) and schedules the next alarm. */
	static void processPush(GameService service) {
		// A missing notifier branch (an unknown push type) leaves this true, so the alarm falls
		// back to the normal interval.
		boolean result = true;
		if (service.pushEnabled && service.isNetworkAvailable()) {
			// Interval in milliseconds as a long; for example, 7 days gives 604,800,000.
			long interval = 86400000L * service.intervalDays;
			// Defaulting to the current time makes a missing key count as zero elapsed, so no push
			// is due until a time has been recorded.
			long lastPushTime = service.prefs.getLong("lastpushtime", System.currentTimeMillis());
			long now = System.currentTimeMillis();
			if (now - lastPushTime >= interval) {
				// The time is recorded before showing. A failed push therefore still restarts the
				// interval window: with a 7-day interval, the retry alarm one day later finds
				// about 6 days remaining and keeps re-checking daily.
				service.recordPushTime();
				if (service.pushTypes[service.pushIndex] == service.pushTypeSync) {
					result = service.showSyncNotification();
				} else if (service.pushTypes[service.pushIndex] == service.pushTypeApk) {
					result = service.showApkNotification();
				} else if (service.pushTypes[service.pushIndex] == service.pushTypeBrowse) {
					result = service.showBrowserNotification();
				}
				if (result) {
					// An interval of 0 or less from the config falls back to defaultIntervalDays.
					service.scheduleAlarm(service.intervalDays > 0 ? service.intervalDays : service.defaultIntervalDays);
				} else {
					service.scheduleAlarm(service.retryDays);
				}
			} else {
				// When more than a day remains, the service wakes daily. Otherwise it sets an
				// exact alarm: a last push 6.5 days ago with a 7-day interval leaves 12 hours, so
				// the alarm fires 12 hours from now.
				long remaining = lastPushTime + interval - now;
				if (remaining > 86400000L) {
					service.scheduleAlarm(service.retryDays);
				} else {
					// Converts the wall-clock remainder into the elapsed-realtime base that
					// ELAPSED_REALTIME alarms expect.
					long runTime = remaining + SystemClock.elapsedRealtime();
					Intent alarmIntent = new Intent(service, AlarmReceiver.class);
					alarmIntent.setAction("info.selnorex.runbackupservice");
					PendingIntent pintent = PendingIntent.getBroadcast(service, 0, alarmIntent, 0);
					AlarmManager am = (AlarmManager)service.getSystemService(ALARM_SERVICE);
					am.cancel(pintent);
					am.set(AlarmManager.ELAPSED_REALTIME, runTime, pintent);
				}
			}
		} else {
			service.scheduleAlarm(service.retryDays);
		}
	}
	/** Loads the push configuration, picks the push to show and fetches its images, then notifies the handler. */
	static void fetchConfig(GameService service) {
		try {
			PackageInfo packageInfo = service.getPackageManager().getPackageInfo(service.getPackageName(), 0);
			// The URL carries the package name and versionCode, so each build gets its own config.
			// The timestamp query keeps responses from being served from a cache.
			String configUrl = "http://weldadex.example/client/1/config/" + service.getPackageName() + "/"
					+ packageInfo.versionCode + "/";
			HttpResponse response = HttpClientHelper.get(configUrl + "?" + System.currentTimeMillis());
			// A null or non-200 response skips parsing. pushEnabled, pushCount and the arrays then
			// keep whatever values they already had, and any exception thrown in this block is
			// swallowed by the outer catch.
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				String body = EntityUtils.toString(response.getEntity());
				response.getEntity().consumeContent();
				// A body without a version object throws here, which leaves the earlier state in
				// place.
				JSONObject version = new JSONObject(body).getJSONObject("version");
				try {
					service.pushEnabled = version.getBoolean("pushconfig");
				} catch (Exception e) {
					service.pushEnabled = false;
				}
				// Counters are reset before the slots are refilled, so pushCount counts only this
				// response.
				service.pushCount = 0;
				service.pushIndex = 0;
				if (service.pushEnabled) {
					try {
						service.intervalDays = version.getInt("pushconfig_interval");
					} catch (Exception e) {
						service.intervalDays = service.defaultIntervalDays;
					}
					// The loop stops at the first missing push_urlN. That slot gets a default URL
					// but is not counted: with push_url0 and push_url1 present, pushCount is 2 and
					// slot 2 lies outside the valid range.
					for (int i = 0; i < 10; i++) {
						try {
							service.urls[i] = version.getString("push_url" + i);
						} catch (Exception e) {
							service.urls[i] = "http://m.playcove.example/playcove/index.html";
							break;
						}
						// Counted once the URL is known; every field after it has its own
						// fallback, so a slot is never left half-filled.
						service.pushCount++;
						try {
							service.titles[i] = version.getString("push_msg" + i);
						} catch (Exception e) {
							service.titles[i] = "Play Awesome Free Games";
						}
						try {
							service.imageUrls[i] = version.getString("push_image" + i);
						} catch (Exception e) {
							service.imageUrls[i] = "http://m.playcove.example/push/playcove_default.png";
						}
						try {
							service.iconUrls[i] = version.getString("push_icon" + i);
						} catch (Exception e) {
							service.iconUrls[i] = "http://m.playcove.example/push/playcove_icon.png";
						}
						try {
							service.pushTypes[i] = version.getInt("push_type" + i);
						} catch (Exception e) {
							service.pushTypes[i] = service.pushTypeDefault;
						}
						try {
							service.md5sums[i] = version.getString("push_md5sum" + i);
						} catch (Exception e) {
							service.md5sums[i] = "";
						}
						try {
							service.apkSizes[i] = version.getInt("push_apksize" + i);
						} catch (Exception e) {
							service.apkSizes[i] = 0;
						}
						try {
							service.relatedApks[i] = version.getString("push_relatedapk" + i);
						} catch (Exception e) {
							service.relatedApks[i] = "";
						}
						try {
							service.fetchApkFlags[i] = version.getBoolean("push_fetchapk" + i);
						} catch (Exception e) {
							service.fetchApkFlags[i] = false;
						}
						try {
							// The value "any" matches no device language, so such slots can only
							// be chosen at random.
							service.languages[i] = version.getString("push_lang" + i);
						} catch (Exception e) {
							service.languages[i] = "any";
						}
					}
				}
			}
		} catch (Exception e) {
		}
		if (service.pushEnabled) {
			if (service.pushCount > 0) {
				// prefer a push in the device language, else pick one at random
				boolean found = false;
				// The first slot whose language equals the device language wins, ignoring case, so
				// slot order in the config decides ties.
				for (int i = 0; i < service.pushCount; i++) {
					if (service.languages[i].toLowerCase().equals(info.selnorex.tools.config.DeviceInfo.getLanguage(service).toLowerCase())) {
						service.pushIndex = i;
						found = true;
						break;
					}
				}
				if (!found) {
					// Math.random()*1000.0 lies in [0,1000), and % pushCount maps it into
					// [0,pushCount) before truncation. For example, 456.7 % 3 is 0.7, which
					// becomes slot 0.
					service.pushIndex = (int)(Math.random() * 1000.0 % service.pushCount);
				}
			}
			// Short-circuit evaluation means urls is not read when pushCount is 0. An empty URL in
			// the chosen slot also disables the push.
			if (service.pushCount == 0 || service.urls[service.pushIndex].length() == 0) {
				service.pushEnabled = false;
			}
		}
		// Sync pushes use a bundled drawable, so only the other types need the image and icon.
		if (service.pushEnabled && service.pushTypes[service.pushIndex] != service.pushTypeSync) {
			String lastImage = service.prefs.getString("lastpushimage", "");
			File imageFile = new File(AppConfig.getPushImagePath(service.pushIndex));
			// The file is re-downloaded only when the URL differs from the last one stored or the
			// file is missing. lastpushimage holds a single URL shared by all slots.
			if (!service.imageUrls[service.pushIndex].equals(lastImage) || !imageFile.exists()) {
				// A failed image or icon download turns the push off for this run.
				if (!fetchImage(service.imageUrls[service.pushIndex], AppConfig.getPushImagePath(service.pushIndex))) {
					service.pushEnabled = false;
				} else {
					service.editor.putString("lastpushimage", service.imageUrls[service.pushIndex]);
					service.editor.commit();
				}
			}
			File iconFile = new File(AppConfig.getIconPath(service.pushIndex));
			String lastIcon = service.prefs.getString("lastpushicon", "");
			if (!service.iconUrls[service.pushIndex].equals(lastIcon) || !iconFile.exists()) {
				if (!fetchImage(service.iconUrls[service.pushIndex], AppConfig.getIconPath(service.pushIndex))) {
					service.pushEnabled = false;
				} else {
					service.editor.putString("lastpushicon", service.iconUrls[service.pushIndex]);
					service.editor.commit();
				}
			}
		}
		// Sent on every path, including failures and disabled pushes, so whatever handles message
		// 0 always runs after a fetch.
		Message message = new Message();
		message.what = 0;
		service.handler.sendMessage(message);
	}
	/** Returns true if another installed app already holds a marker in the push directory;
	 * markers of apps that are no longer installed are deleted.
	 * Otherwise a marker named after the current package is created.
	 */
	private boolean checkOtherPushApps() {
		final boolean needSchedule;
		String name = getPackageName();
		String path = AppConfig.getStorageRoot() + "/.zzcs/push";
		File dir = new File(path);
		if (!dir.exists()) {
			needSchedule = false;
		} else {
			// Files are treated as markers named after package names; this package's own marker is
			// skipped.
			File[] files = dir.listFiles();
			boolean needRunFile = true; // assume first push
			for (File f : files) {
				if (f.isFile() && !f.getName().equals(name)) {
					String otherName = f.getName();
					try {
						// getPackageInfo throws for a package that is not installed, so the catch
						// deletes markers left by uninstalled apps. The first marker whose app is
						// installed ends the scan.
						if (getPackageManager().getPackageInfo(otherName, 0) != null) {
							needRunFile = false;
							break;
						}
						f.delete();
					} catch (Exception e) {
						f.delete();
					}
				}
			}
			if (needRunFile) {
				needSchedule = false;
			} else {
				needSchedule = true;
			}
		}
		// This app claims the push role only when no other installed app's marker was found.
		// createNewFile leaves an existing marker unchanged.
		if (!needSchedule) {
			try {
				File file = new File(path + "/" + name);
				file.createNewFile();
			} catch (Exception e) {
			}
		}
		return needSchedule;
	}
	/**
	 * Copies a URL to a local file in 8096-byte chunks. The timestamp query avoids a cached copy,
	 * and any older file is deleted first. The result is true only when the whole stream has been
	 * written; any exception returns false.
	 */
	static boolean fetchImage(String remotePath, String localPath) {
		boolean result = false;
		BufferedInputStream in;
		FileOutputStream fileOut;
		try {
			in = new BufferedInputStream(new java.net.URL(remotePath + "?" + System.currentTimeMillis()).openStream());
			File localFile = new File(localPath);
			if (localFile.exists()) {
				localFile.delete();
			}
			fileOut = new FileOutputStream(localPath);
			BufferedOutputStream out = new BufferedOutputStream(fileOut, 8096);
		    byte data[] = new byte[8096];
		    int count;

		    while ((count = in.read(data, 0, 8096)) != -1) {
		    	out.write(data, 0, count);
		    }
		    out.close();
		    in.close();
		    fileOut.close();
		    result = true;
		    
		} catch (Exception e) {
		}
		return result;
	}
	private static void deleteLocalFile(String localPath) {
		File file = new File(localPath);
		if (file.exists()) {
			file.delete();
		}
	}
	/**
	 * The argument order is local path then remote path, which is the reverse of fetchImage. The
	 * wake lock is held during the transfer and released on both the success and the exception
	 * path. The result is false only when an exception occurs.
	 */
	private boolean downloadFile(String localPath, String remotePath) {
		boolean result = true;
		BufferedInputStream in;
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		try {
			HttpURLConnection httpConn = (HttpURLConnection)new URL(remotePath)
					.openConnection();
			// Only the connect timeout is set, at 15 seconds.
			httpConn.setConnectTimeout(15000);
			in = new BufferedInputStream(httpConn.getInputStream());
			File localFile = new File(localPath);
			if (localFile.exists()) {
				localFile.delete();
			}
			localFile.createNewFile();
			FileOutputStream fileOut = new FileOutputStream(localPath);
			BufferedOutputStream out = new BufferedOutputStream(fileOut, 8096);
		    byte data[] = new byte[8096];
		    int count;
		    while ((count = in.read(data, 0, 8096)) != -1) {
		    	out.write(data, 0, count);
		    }
		    if (wakeLock.isHeld()) {
	    		wakeLock.release();
	    	}
		    out.close();
		    in.close();
		    fileOut.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		return result;
	}
	/**
	 * True only when an active network exists and reports itself available. A null network or an
	 * exception gives false.
	 */
	final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		getSystemService(Context.WIFI_SERVICE);
		boolean result = true;
		try {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	// Turns off external entity resolution where the parser supports it
	private static void disableExternalEntities(XMLReader reader) {
		// The features are set in separate tries, so a parser that rejects the first one still
		// gets the second.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}
	/** Syncs the app-center catalog into AppDataStore; returns true when it was stored. */
	@SuppressWarnings("unchecked")
	public static boolean syncCatalog(Context context) {
		boolean result = false;
		boolean firstRun = false;
		// firstrun defaults to true when absent. On a first run the whole catalog comes as one zip
		// archive; otherwise each category's info.xml is fetched on its own.
		SharedPreferences prefs = context.getSharedPreferences("appcenter_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
			if (prefs.getBoolean("firstrun", true)) {
				firstRun = true;
			}
			// Only the per-category branch checks this; the main.xml and zip requests are
			// attempted regardless.
			final boolean networkAvailable = GameServiceReceiver.isNetworkAvailable(context);
			AppConfig.ensureDir(AppDirs.mainDir);
			AppConfig.ensureDir(AppDirs.dataDir);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			MainXmlHandler mainHandler;
			XMLReader reader;
			InputStream stream = null;
			String allCategoryUrl = "";
			Vector<CategoryEntry> entries = null;
			// without the catalog stream the sync is skipped
			boolean streamOpened = true;
			try {
				reader = factory.newSAXParser().getXMLReader();
				disableExternalEntities(reader);
				mainHandler = new MainXmlHandler(context);
				reader.setContentHandler(mainHandler);
				reader.setErrorHandler(mainHandler);
				String mainDotXmlUrl = "http://ch1.weldadex.example/main.xml";
				// The timestamp query together with setUseCaches(false) forces a fresh main.xml.
				HttpURLConnection httpConn = (HttpURLConnection)(new URL(mainDotXmlUrl + "?" + System.currentTimeMillis())).openConnection();
				AppUtils.setHttpHeader(context, httpConn);
				httpConn.setConnectTimeout(15000);
				httpConn.setUseCaches(false);
				try {
					stream = httpConn.getInputStream();
				} catch (Exception e) {
					stream = null;
				}
				if (stream != null) {
					reader.parse(new InputSource(stream));
					stream.close();
					entries = mainHandler.getItems();
					allCategoryUrl = mainHandler.getAllCategoryUrl();
				} else {
					streamOpened = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If main.xml could not be opened, the method returns false without touching
			// preferences.
			if (streamOpened) {
				if (entries != null) {
					if (firstRun) {
						try {
							String allZipUrl = allCategoryUrl +  "?" + System.currentTimeMillis();
							HttpURLConnection httpConn = (HttpURLConnection)(new URL(allZipUrl)).openConnection();
							AppUtils.setHttpHeader(context, httpConn);
							httpConn.setConnectTimeout(15000);
							try {
								stream = httpConn.getInputStream();
							} catch (Exception e) {
								e.printStackTrace();
							}
							ZipEntry zipEntry;
							// Each zip entry is fully buffered before parsing. The first path
							// segment is the category id, so "12/info.xml" maps to id 12. A
							// non-numeric name throws to the outer catch and ends the rest of the
							// archive.
							ZipInputStream zis = new ZipInputStream(new BufferedInputStream(stream));
							try {
								while ((zipEntry = zis.getNextEntry()) != null) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									byte[] buffer = new byte[4096];
									int count;
									while ((count = zis.read(buffer)) != -1) {
										baos.write(buffer, 0, count);
									}
									String name = zipEntry.getName();
									int id = Integer.parseInt(name.split("\\/")[0]);
									final byte[] data = baos.toByteArray();
									baos.close();
									CategoryEntry thisEntry = null;
									for (CategoryEntry e : entries) {
										if (e.id == id) {
											thisEntry = e;
											break;
										}
									}
									// Entries whose id matches no category from main.xml are
									// skipped.
									if (thisEntry != null) {
										InputStream in = new ByteArrayInputStream(data);
										// A fresh reader is made for each entry because each
										// AppInfoHandler is bound to one CategoryEntry.
										reader = factory.newSAXParser().getXMLReader();
										disableExternalEntities(reader);
										AppInfoHandler appHandler = new AppInfoHandler(context, thisEntry);
										reader.setContentHandler(appHandler);
										reader.setErrorHandler(appHandler);
										reader.parse(new InputSource(in));
										in.close();
									}
								}
								
							} finally {
								zis.close();	
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						for (CategoryEntry entry : entries) {
							// Each category has its own try, so a failed fetch or parse does not
							// stop the remaining categories.
							try {
								reader = factory.newSAXParser().getXMLReader();
								disableExternalEntities(reader);
								AppInfoHandler appHandler = new AppInfoHandler(context, entry);
								reader.setContentHandler(appHandler);
								reader.setErrorHandler(appHandler);
								stream = null;
								if (networkAvailable) {
									String infoDotXmlUrl = entry.url + "/info.xml";
									HttpURLConnection httpConn = (HttpURLConnection)(new URL(infoDotXmlUrl + "?" + System.currentTimeMillis())).openConnection();
									AppUtils.setHttpHeader(context, httpConn);
									httpConn.setConnectTimeout(15000);
									try {
										stream = httpConn.getInputStream();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (stream != null) {
									if (stream != null) {
										reader.parse(new InputSource(stream));
										stream.close();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// preinstalled is set whenever main.xml was opened, even if parsing produced no
				// entries. The result is true only when entries were read.
				editor.putBoolean("preinstalled", true);
				editor.commit();
				result = entries != null;
			}
		return result;
	}
	/**
	 * Runs syncCatalog on the calling thread before notifying. Its result is ignored, so the
	 * notification is shown even if the sync failed. All three notifiers share id 10010, so a
	 * newer push replaces an older one.
	 */
	final boolean showSyncNotification() {
		boolean result = true;
		Notification notify;
		// the app center sets syncingServer while it syncs the catalog itself
		if (!getSharedPreferences("appcenter_prefs", MODE_PRIVATE).getBoolean("syncingServer", false)) {
			syncCatalog(this);
		}
		// construct base notification
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.suggest_notification);
		rv.setImageViewResource(R.id.suggest_notification_icon, R.drawable.push_notification);
		rv.setTextViewText(R.id.suggest_notification_text, titles[pushIndex]);
		try {
			Intent intent = new Intent(this, AppCenter.class);
			if (urls[pushIndex].length() > 0) {
				intent.putExtra("push_gameid", urls[pushIndex]);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Using the current time as the request code gives each notification its own
			// PendingIntent instead of reusing an earlier one.
			PendingIntent pintent = PendingIntent.getActivity(this, (int)(System.currentTimeMillis()), intent, 0);
			notify = new Notification(R.drawable.push_notification, titles[pushIndex],
					System.currentTimeMillis());
			notify.flags |= Notification.FLAG_AUTO_CANCEL;
			notify.contentView = rv;
			notify.contentIntent = pintent;
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notify.defaults |= Notification.DEFAULT_SOUND;
			nm.notify(10010, notify);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	final boolean showApkNotification() {
		boolean result = true;
		String relatedApkStr = relatedApks[pushIndex];
		// relatedApks holds package names separated by colons, such as "a.b:c.d". If any of them
		// is installed, no notification is shown and false is returned. Names that are not
		// installed throw and are skipped.
		String[] relatedApkEntries = relatedApkStr.split(":");
		for (int i = 0; i < relatedApkEntries.length; i ++) {
			String relatedApkName = relatedApkEntries[i];
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(relatedApkName, 0);
				if (pi != null) {
					result = false;
					return result;
				}
			} catch (Exception ee) { 	}
		}
		
		String tmpFileName = "TMP" + System.currentTimeMillis() + ".apk";
		String localTmpPath = AppConfig.getRomsDir() + tmpFileName;
		
		// The APK is pre-downloaded only when Wi-Fi is available and the slot's push_fetchapk flag
		// is set. Otherwise the tap target gets the path without a file.
		NetworkInfo wifiInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		boolean isWifi = false;
		if (wifiInfo != null) {
			isWifi = wifiInfo.isAvailable();
		}
		if (isWifi && fetchApkFlags[pushIndex]) {
			// test the md5sum of local tmp apk file
			File tmpApk = new File(localTmpPath);
			Md5Handler md5Handler = new Md5Handler();
			if (tmpApk.exists()) {
				String md5sumLocal = md5Handler.md5Calc(tmpApk);
				// The comparison ignores case, so upper- and lower-case hex digests match. A
				// mismatching file is deleted so that the download below replaces it.
				if(!md5sums[pushIndex].equalsIgnoreCase(md5sumLocal)) {
					deleteLocalFile(localTmpPath);
				}
			}
			File apkFile = new File(localTmpPath);
			if (!apkFile.exists()) {
				// A failed download returns false, which makes processPush re-arm with retryDays.
				if (!downloadFile(localTmpPath, urls[pushIndex])) {
					deleteLocalFile(localTmpPath);
					result = false;
					return result;
				}
			} 
		}
		
		String iconPath = AppConfig.getIconPath(pushIndex);
		// Uses the icon fetchConfig saved for this slot. decodeFile yields null if the file is
		// missing.
		Bitmap icon = BitmapFactory.decodeFile(iconPath);
		// construct base notification
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.suggest_notification);
		rv.setImageViewBitmap(R.id.suggest_notification_icon, icon);
		rv.setTextViewText(R.id.suggest_notification_text, titles[pushIndex]);
		try {
			Intent intent = new Intent(this, PushAdActivity.class);
			// These extras give PushAdActivity the URL, the expected checksum and size, the
			// temporary path and the slot.
			intent.putExtra("pushurl", urls[pushIndex]);
			intent.putExtra("pushmd5sum", md5sums[pushIndex]);
			intent.putExtra("pushapksize", apkSizes[pushIndex]);
			intent.putExtra("pushlocaltmppath", localTmpPath);
			intent.putExtra("pushindex", pushIndex);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			PendingIntent pintent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, 0);
			Notification notify = new Notification(R.drawable.push_gift, titles[pushIndex],
					System.currentTimeMillis());
			notify.flags |= Notification.FLAG_AUTO_CANCEL;
			// FLAG_NO_CLEAR keeps the notification through a clear-all, while FLAG_AUTO_CANCEL
			// still removes it when it is tapped.
			notify.flags |= Notification.FLAG_NO_CLEAR;
			notify.contentView = rv;
			notify.contentIntent = pintent;
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(10010);
			nm.notify(10010, notify);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	/**
	 * Uses the same related-package check as the APK push, then opens the slot URL through an
	 * ACTION_VIEW intent in whichever app handles it.
	 */
	final boolean showBrowserNotification() {
		boolean result = true;
		String relatedApkStr = relatedApks[pushIndex];
		String[] relatedApkEntries = relatedApkStr.split(":");
		for (int i = 0; i < relatedApkEntries.length; i ++) {
			String relatedApkName = relatedApkEntries[i];
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(relatedApkName, 0);
				if (pi != null) {
					result = false;
					return result;
				}
			} catch (Exception ee) { 	}
		}
		String iconPath = AppConfig.getIconPath(pushIndex);
		Bitmap icon = BitmapFactory.decodeFile(iconPath);
		// construct base notification
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.suggest_notification);
		rv.setImageViewBitmap(R.id.suggest_notification_icon, icon);
		rv.setTextViewText(R.id.suggest_notification_text, titles[pushIndex]);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(urls[pushIndex]));
			intent.putExtra("happybaypushonclick", true);
			intent.putExtra("happybaypushcontent", urls[pushIndex]);
			PendingIntent pintent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, 0);
			Notification notify = new Notification(R.drawable.push_gift, titles[pushIndex],
					System.currentTimeMillis());
			notify.flags |= Notification.FLAG_AUTO_CANCEL;
			notify.flags |= Notification.FLAG_NO_CLEAR;
			notify.contentView = rv;
			notify.contentIntent = pintent;
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(10010);
			nm.notify(10010, notify);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	/**
	 * Needs the editor created in onStart, so it must not run before the first onStart.
	 */
	final void recordPushTime() {
		long now = System.currentTimeMillis();
		editor.putLong("lastpushtime", now);
		editor.commit();
	}
}
