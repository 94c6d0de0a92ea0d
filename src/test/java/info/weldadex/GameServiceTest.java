package info.weldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import info.selnorex.appcenter.AppCenter;
import info.selnorex.appcenter.AppDataStore;
import info.selnorex.appcenter.CategoryEntry;
import info.selnorex.tools.config.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
	static final String PKG = "com.com.com.sns.gdp.superbomberman4";
	static final long DAY = 86400000L;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = app.getSharedPreferences("appcenter_prefs", 0);
	final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	ContentServer server;
	String savedRoot = AppConfig.storageRoot;

	@Before
	public void startServer() throws Exception {
		AppConfig.storageRoot = Environment.getExternalStorageDirectory().getPath();
		// the server data plus a config written by each test
		Path from = Paths.get("src/test/resources/service/server");
		Iterator<Path> it = Files.walk(from).iterator();
		while (it.hasNext()) {
			Path p = it.next();
			Path to = tmp.getRoot().toPath().resolve(from.relativize(p).toString());
			if (!Files.exists(to)) {
				Files.copy(p, to);
			}
		}
		server = ContentServer.start(tmp.getRoot());
	}

	@After
	public void stopServer() {
		server.stop();
		AppConfig.storageRoot = savedRoot;
	}

	/** Serves the push config; each push is "type,url,lang". */
	void config(int intervalDays, String... pushes) throws Exception {
		JSONObject v = new JSONObject().put("pushconfig", true).put("pushconfig_interval", intervalDays);
		for (int i = 0; i < pushes.length; i++) {
			String[] p = pushes[i].split(",");
			v.put("push_type" + i, Integer.parseInt(p[0])).put("push_url" + i, p[1]).put("push_lang" + i, p[2])
					.put("push_msg" + i, "Push " + i).put("push_md5sum" + i, "abc").put("push_apksize" + i, 1234567)
					.put("push_fetchapk" + i, true)
					.put("push_image" + i, "http://m.playcove.example/push/img.png")
					.put("push_icon" + i, "http://m.playcove.example/push/icon.png");
		}
		File f = new File(tmp.getRoot(), "weldadex.example/client/1/config/" + PKG + "/1/index");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new JSONObject().put("version", v).toString().getBytes("UTF-8"));
		out.close();
	}

	/** Starts GameService as StartGameServiceRunnable does; returns the alarm it sets when done. */
	ShadowAlarmManager.ScheduledAlarm runService() throws Exception {
		while (alarms.getNextScheduledAlarm() != null) {
		}
		Robolectric.buildService(GameService.class, new Intent(app, GameService.class)).create().startCommand(0, 1);
		for (int i = 0; i < 300 && alarms.peekNextScheduledAlarm() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Intent fires = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fires.getComponent().getClassName());
		assertEquals("info.selnorex.runbackupservice", fires.getAction());
		return alarm;
	}

	/** The intent that the posted push notification opens, or null. */
	Intent pushIntent() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(10010);
		return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void launcherStartsPushServiceWhichPostsTheApkPushInTheDeviceLanguage() throws Exception {
		config(7, "0,http://m.playcove.example/push/other.apk,zz",
				"0,http://m.playcove.example/push/game.apk," + DeviceInfo.getLanguage(app));
		long before = System.currentTimeMillis();
		prefs.edit().putInt("runServiceCount", 2).putLong("lastpushtime", before - 8 * DAY).commit();
		String pushDir = AppConfig.getStorageRoot() + "/.zzcs/push/";
		new File(pushDir).mkdirs();
		new File(AppConfig.getRomsDir()).mkdirs(); // the launcher unpacks its game there
		new File(pushDir + "com.uninstalled.sibling").createNewFile();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, true));

		runService();
		assertEquals(3, prefs.getInt("runServiceCount", 0));
		assertTrue(prefs.getLong("lastpushtime", 0) >= before);
		assertTrue(new File(pushDir + PKG).exists());
		assertFalse(new File(pushDir + "com.uninstalled.sibling").exists());
		assertTrue(server.requests.contains("GET weldadex.example/client/1/config/" + PKG + "/1/"));
		assertEquals(74, new File(AppConfig.getPushImagePath(1)).length());
		assertEquals(73, new File(AppConfig.getIconPath(1)).length());
		Intent open = pushIntent();
		assertEquals(PushAdActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://m.playcove.example/push/game.apk", open.getStringExtra("pushurl"));
		assertEquals(1, open.getIntExtra("pushindex", -1));
		assertEquals("abc", open.getStringExtra("pushmd5sum"));
		assertEquals(12, new File(open.getStringExtra("pushlocaltmppath")).length()); // pre-fetched on Wi-Fi
	}

	@Test
	public void browsePushWaitsForItsIntervalThenOpensItsUrl() throws Exception {
		config(7, "1,http://m.promo.example/page.html,any");
		ShadowAlarmManager.ScheduledAlarm alarm = runService(); // first run: the interval starts now
		assertNull(pushIntent());
		assertEquals(DAY, alarm.triggerAtTime - SystemClock.elapsedRealtime());

		prefs.edit().putLong("lastpushtime", System.currentTimeMillis() - 8 * DAY).commit();
		runService();
		Intent open = pushIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://m.promo.example/page.html", open.getDataString());
	}

	@Test
	public void syncPushStoresTheCatalogAndOpensTheAppCenter() throws Exception {
		new AppDataStore(app);
		AppDataStore.resetDatabase();
		config(0, "2,game42,any");
		runService();
		assertTrue(server.requests.contains("GET ch1.weldadex.example/category/all.zip"));
		assertEquals("One", AppDataStore.getAppByApkid("com.test.one").name);
		assertEquals(7, AppDataStore.getAppByApkid("com.test.one").categoryType);
		assertEquals("Games/Arcade", ((CategoryEntry) AppDataStore.loadCategories().get(0)).name);
		assertTrue(prefs.getBoolean("preinstalled", false));
		Intent open = pushIntent();
		assertEquals(AppCenter.class.getName(), open.getComponent().getClassName());
		assertEquals("game42", open.getStringExtra("push_gameid"));
	}

	@Test
	public void laterSyncFetchesEachChangedCategoryAndNoneWhileTheAppCenterSyncs() throws Exception {
		new AppDataStore(app);
		AppDataStore.resetDatabase();
		config(0, "2,game42,any");
		prefs.edit().putBoolean("firstrun", false).commit();
		runService();
		assertTrue(server.requests.contains("GET ch1.weldadex.example/category/7/info.xml"));
		assertFalse(server.requests.contains("GET ch1.weldadex.example/category/all.zip"));
		assertEquals("Two", AppDataStore.getAppByApkid("com.test.two").name);

		prefs.edit().putBoolean("syncingServer", true).commit();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		server.requests.clear();
		runService();
		assertFalse(server.requests.contains("GET ch1.weldadex.example/main.xml"));
		assertNotNull(pushIntent());
	}

	@Test
	public void staysQuietAndReArmsWhenASiblingPushesOrWithoutNetworkOrStorage() throws Exception {
		config(0, "1,http://m.promo.example/page.html,any");
		PackageInfo sibling = new PackageInfo();
		sibling.packageName = "com.sibling.push";
		sibling.applicationInfo = new ApplicationInfo();
		sibling.applicationInfo.packageName = sibling.packageName;
		shadowOf(app.getPackageManager()).installPackage(sibling);
		File marker = new File(AppConfig.getStorageRoot() + "/.zzcs/push/com.sibling.push");
		marker.getParentFile().mkdirs();
		marker.createNewFile();
		assertEquals(DAY, runService().triggerAtTime - SystemClock.elapsedRealtime());
		assertFalse(new File(marker.getParent(), PKG).exists());

		marker.delete();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(DAY, runService().triggerAtTime - SystemClock.elapsedRealtime());

		AppConfig.storageRoot = tmp.getRoot() + "/no-card";
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConfig.storageRoot));
		assertEquals(5 * 60000L, runService().triggerAtTime - SystemClock.elapsedRealtime());
		assertTrue(server.requests.isEmpty());
		assertNull(pushIntent());
	}

	@Test
	public void bootSetsTheAlarmWhoseReceiverStartsTheService() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
