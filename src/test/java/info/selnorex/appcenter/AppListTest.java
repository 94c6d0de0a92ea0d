package info.selnorex.appcenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;
import com.renvalin.flash.FlashPlayerActivity;

import info.selnorex.ads.GameActivity;
import info.selnorex.engineinterface.GameEngineUtil;
import info.weldadex.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ContentServer;

/** Lists, app details and downloads of the app center: the game lists, an app's details, and its download and install. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
	static final File DATA = new File("src/test/resources/applist");
	static final File PKG = new File(DATA, "server/feeds.example/4/games/g1.zip");
	static final String G1 = "info.selnorex.game.g1", OK = "Install game successfully, now you can play.";
	Application app;
	ContentServer server;
	DownloadQueueService svc;
	ZAppListActivity list;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = ContentServer.start(new File(DATA, "server"));
		GameEngineUtil.mInited = false;
		GameEngineUtil.initGameEngine(app);
		write(new File(app.getFilesDir(), "libnes.so"), new byte[1]); // the nes engine is installed
		ImageLoader.clearCache();
		new AppDataStore(app); // a fresh, empty store in this test's data folder
		AppDataStore.closeDatabase();
		new AppDataStore(app);
		AppDataStore.resetDatabase();
		svc = Robolectric.buildService(DownloadQueueService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadQueueService.class),
				svc.onBind(null));
		cleanDownloads();
	}

	@After
	public void tearDown() {
		System.clearProperty("engine.md5.2");
		System.clearProperty("engine.size.2");
		server.stop();
		cleanDownloads();
	}

	/** Downloads go to the fixed base_path folder shared by all tests. */
	void cleanDownloads() {
		File[] files = new File(app.getString(R.string.base_path)).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].getName().matches("info\\.selnorex\\.game\\.\\w+\\.apk.*"))
				files[i].delete();
	}

	static void write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores category 7's apps as the catalog sync does, through AppInfoHandler. */
	void loadCatalog() throws Exception {
		CategoryEntry category = new CategoryEntry();
		category.id = 7;
		SAXParserFactory.newInstance().newSAXParser().parse(new File(DATA, "apps.xml"), new AppInfoHandler(app, category));
	}

	/** Opens the list of a page (Category 7: Alpha g1, Bravo g2, Charlie g3, Delta f4) with n rows. */
	void openList(PageType page, final int n) throws Exception {
		Intent intent = new Intent(app, ZAppListActivity.class).putExtra("pagetype", page.ordinal())
				.putExtra("ctgtype", 7).putExtra("title", "Action");
		list = Robolectric.buildActivity(ZAppListActivity.class, intent).setup().get();
		waitFor(() -> list.listLayout.getAdapter() != null && list.listLayout.getAdapter().getCount() == n);
		assertEquals(n, list.listLayout.getAdapter().getCount());
	}

	/** Taps a row of the list and opens the ApkInfo it asks for. */
	ApkInfo openDetails(int row) {
		list.listLayout.performItemClick(null, row, row);
		return Robolectric.buildActivity(ApkInfo.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** The stand-in engine reports a newer nes engine than the one installed, so it is downloaded first. */
	File engineUpdateDue() {
		File engine = new File(app.getFilesDir(), "libnes.so");
		engine.delete();
		System.setProperty("engine.md5.2", "cede49eb76762cda9a155637c2c482d1");
		System.setProperty("engine.size.2", "27");
		return engine;
	}

	void download(String apkId) throws Exception {
		ZAppListActivity.downloadApp(apkId, 1, false);
		waitFor(() -> svc.downloads.isEmpty());
	}

	/** The resume record of a download, named as the download threads name it. */
	static String record(String local, String path) {
		return local + ".tmp." + new Md5Handler().md5CalcString(local + AppConfig.dataServerUrl + path);
	}

	@Test
	public void categoryListShowsIconsAndStarsTogglesRefreshesOpensDetailsAndCloses() throws Exception {
		final File icon = new File(AppDirs.baseDir + G1 + "/icon.png");
		icon.delete(); // AppDirs.baseDir outlives a test
		openList(PageType.Category, 0);
		assertEquals("Action", list.getTitle().toString());
		loadCatalog();
		list.findViewById(R.id.applist_refresh).performClick();
		waitFor(() -> list.listLayout.getAdapter().getCount() == 4);
		final ListAdapter rows = list.listLayout.getAdapter();
		waitFor(() -> ((ImageView) rows.getView(0, null, list.listLayout).findViewById(R.id.app_icon)).getDrawable() != null);
		assertTrue(server.requests.contains("GET cdn.example/applist/icon.png") && icon.exists());
		View row = rows.getView(1, null, list.listLayout);
		assertEquals("Bravo", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.stars).getVisibility()); // rating 0
		row = rows.getView(0, row, list.listLayout); // the reused row shows Alpha's stars and icon
		assertEquals("Alpha", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.stars).getVisibility());
		assertEquals(4f, ((android.widget.RatingBar) row.findViewById(R.id.stars)).getRating(), 0);
		assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
		// a reload leaves the rows on screen alone until its new adapters are set
		new LoadApkListThread(list).run();
		assertEquals(4, rows.getCount());

		list.findViewById(R.id.applist_toggle).performClick();
		assertEquals(View.GONE, list.listLayout.getVisibility());
		assertEquals(View.VISIBLE, list.gridLayout.getVisibility());
		TextView cell = (TextView) list.gridLayout.getAdapter().getView(0, null, list.gridLayout);
		assertEquals("Alpha", cell.getText().toString());
		assertNotNull(cell.getCompoundDrawables()[1]);
		list.findViewById(R.id.applist_toggle).performClick();
		assertEquals(View.VISIBLE, list.listLayout.getVisibility());

		list.listLayout.performItemClick(null, 0, 0);
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(30, next.requestCode);
		assertEquals(ApkInfo.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(G1, next.intent.getStringExtra("apk_id"));
		assertEquals("Alpha", next.intent.getStringExtra("name"));
		assertEquals(4f, next.intent.getFloatExtra("rat", 0), 0);
		assertEquals(2, next.intent.getIntExtra("pkgtype", 0));
		assertEquals(1, next.intent.getIntExtra("vercode", 0));
		assertEquals(app.getString(R.string.app_pop_up_no_info), next.intent.getCharSequenceExtra("about").toString());

		list.findViewById(R.id.applist_close).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void detailsShowDescriptionAndScreenshotsAndATapShowsOneLarge() throws Exception {
		loadCatalog();
		openList(PageType.Category, 4);
		final ApkInfo info = openDetails(0);
		waitFor(() -> info.coverFlow.getVisibility() == View.VISIBLE);
		assertEquals("Alpha: two heroes, one bomb.", info.descriptionView.getText().toString());
		assertEquals(2, info.coverFlow.getAdapter().getCount());
		assertTrue(new File(AppConfig.getRomDir(G1), "s2.png").exists());
		View shot = info.coverFlow.getAdapter().getView(1, null, info.coverFlow);
		info.coverFlow.performItemClick(shot, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertSame(info.screenshots[1], ((ImageView) dialog.findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void downloadThroughTheServiceWithProgressIsCheckedInstalledAndThenPlays() throws Exception {
		loadCatalog();
		openList(PageType.Category, 4);
		final ApkInfo info = openDetails(0);
		waitFor(() -> svc.clients.containsKey(G1)); // registered by message 101
		Button button = (Button) info.findViewById(R.id.apkinfo_action);
		assertEquals("Download", button.getText().toString());
		button.performClick();
		waitFor(() -> info.installState == 1);
		assertEquals(100, info.downloadProgress.getProgress());
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.contains("GET feeds.example/4/games/g1.zip"));
		assertTrue(new File(AppConfig.getRomDir(G1), "game.rom").exists());
		assertEquals(1, AppDataStore.getAppByApkid(G1).status);
		assertEquals("Play", button.getText().toString());

		button.performClick();
		Intent game = shadowOf(info).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("g1.rom", game.getStringExtra("romname"));
		assertEquals(G1, game.getStringExtra("apkid"));
		assertEquals(2, game.getIntExtra("pkgtype", 0));
	}

	@Test
	public void installedFlashGameLaunchesTheFlashPlayer() throws Exception {
		loadCatalog();
		AppDataStore.markAppActive("info.selnorex.game.f4");
		openList(PageType.Installed, 1);
		ApkInfo info = openDetails(0);
		Button button = (Button) info.findViewById(R.id.apkinfo_action);
		assertEquals("Play", button.getText().toString());
		button.performClick();
		Intent game = shadowOf(info).getNextStartedActivity();
		assertEquals(FlashPlayerActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("info.selnorex.game.f4", game.getStringExtra("apkid"));
	}

	@Test
	public void interruptedDownloadResumesFromTheRecordedSize() throws Exception {
		loadCatalog();
		openList(PageType.Category, 4);
		String local = new File(app.getString(R.string.base_path), G1 + ".apk").getPath();
		byte[] pkg = Files.readAllBytes(PKG.toPath());
		write(new File(local), Arrays.copyOf(pkg, 150)); // what an interrupted download leaves
		write(new File(record(local, "games/g1.zip")), "150".getBytes());
		download(G1);
		// Without a Range request from byte 150 the file would not match its md5.
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
		assertArrayEquals(pkg, Files.readAllBytes(new File(local).toPath()));
		assertFalse(new File(record(local, "games/g1.zip")).exists());
		assertEquals(1, AppDataStore.getAppByApkid(G1).status);
	}

	@Test
	public void engineUpdateIsDownloadedAndInstalledBeforeTheGame() throws Exception {
		File engine = engineUpdateDue();
		loadCatalog();
		openList(PageType.Category, 4);
		download(G1);
		assertEquals(Arrays.asList("GET feeds.example/4/engines/libnes.so", "GET feeds.example/4/games/g1.zip"),
				server.requests.subList(server.requests.size() - 2, server.requests.size()));
		assertEquals(27, engine.length());
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
		assertTrue(new File(AppConfig.getRomDir(G1), "game.rom").exists());
	}

	@Test
	public void staleFullSizeRecordRestartsFromZero() throws Exception {
		loadCatalog();
		openList(PageType.Category, 4);
		String local = new File(app.getString(R.string.base_path), G1 + ".apk").getPath();
		write(new File(local), new byte[314]);
		write(new File(record(local, "games/g1.zip")), "314".getBytes());
		download(G1);
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppDataStore.getAppByApkid(G1).status);

		// a full-size record whose file is gone starts from zero too
		new File(local).delete();
		write(new File(record(local, "games/g1.zip")), "314".getBytes());
		ShadowToast.reset();
		download(G1);
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPackageWithoutChecksumIsInstalledWithOrWithoutAnEngineUpdate() throws Exception {
		loadCatalog();
		openList(PageType.Category, 4);
		AppItem file = new AppItem("", "games/g1.zip", null, 314);
		svc.startDownload(G1, 2, file);
		waitFor(() -> svc.downloads.isEmpty());
		assertEquals(OK, ShadowToast.getTextOfLatestToast());

		engineUpdateDue();
		ShadowToast.reset();
		svc.startDownload(G1, 2, file);
		waitFor(() -> svc.downloads.isEmpty());
		assertTrue(server.requests.contains("GET feeds.example/4/engines/libnes.so"));
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void md5FailureDeletesTheFileAndNetworkFailureKeepsThePartialForResume() throws Exception {
		loadCatalog();
		openList(PageType.Category, 4);
		File bad = new File(app.getString(R.string.base_path), "info.selnorex.game.g2.apk");
		download("info.selnorex.game.g2"); // Bravo: wrong md5
		assertEquals(app.getString(R.string.md5_error), ShadowToast.getTextOfLatestToast());
		assertFalse(bad.exists());
		assertNull(new Md5Handler().md5Calc(bad)); // a missing file has no checksum
		assertEquals(0, AppDataStore.getAppByApkid("info.selnorex.game.g2").status);

		String local = new File(app.getString(R.string.base_path), "info.selnorex.game.g3.apk").getPath();
		write(new File(local), new byte[100]);
		String record = record(local, "games/none.zip");
		write(new File(record), "100".getBytes());
		download("info.selnorex.game.g3"); // Charlie: its package is not on the server
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(100, new File(local).length());
		assertEquals(100, DownloadQueueService.getTempFileDownloadedSize(record));
	}
}
