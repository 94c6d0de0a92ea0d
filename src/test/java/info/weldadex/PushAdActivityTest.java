package info.weldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.com.com.sns.gdp.superbomberman4.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PushAdActivityTest {
	static final String SERVER = "src/test/resources/service/server";
	static final String APK = "http://m.playcove.example/push/game.apk";
	static final String APK_MD5 = "5f7506d65b0257def060e8b92bf5cfb9";
	final Application app = RuntimeEnvironment.getApplication();
	final File apk = new File(PushAdActivity.apkPath);
	String savedRoot = AppConfig.storageRoot;

	@Before
	public void useCard() {
		AppConfig.storageRoot = Environment.getExternalStorageDirectory().getPath();
	}

	@After
	public void cleanUp() {
		apk.delete();
		AppConfig.storageRoot = savedRoot;
	}

	/** Opens the screen as the apk push's notification does. */
	PushAdActivity open(String url, String md5, String tmpPath) {
		apk.getParentFile().mkdirs();
		Intent intent = new Intent(app, PushAdActivity.class).putExtra("pushurl", url).putExtra("pushmd5sum", md5)
				.putExtra("pushapksize", 1234567).putExtra("pushlocaltmppath", tmpPath).putExtra("pushindex", 0);
		return Robolectric.buildActivity(PushAdActivity.class, intent).setup().get();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void pushAdDownloadsTheApkWithProgressChecksItsMd5AndInstallsIt() throws Exception {
		Files.copy(Paths.get(SERVER, "m.playcove.example/push/img.png"), Paths.get(AppConfig.getPushImagePath(0)),
				StandardCopyOption.REPLACE_EXISTING);
		ContentServer server = ContentServer.start(new File(SERVER));
		try {
			PushAdActivity activity = open(APK, APK_MD5, "");
			ImageView image = (ImageView) activity.findViewById(R.id.adimage);
			assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
			Button button = (Button) activity.findViewById(R.id.downloadbutton);
			assertEquals("Download (1.2M)", button.getText().toString());

			button.performClick();
			waitFor(() -> activity.isFinishing());
			assertEquals("Downloading 100%", button.getText().toString());
			Intent install = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("file://" + apk.getPath(), install.getDataString());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(12, apk.length());
		} finally {
			server.stop();
		}
	}

	@Test
	public void prefetchedApkInstallsWrongMd5IsRefusedOtherLinksOpenTheBrowser() throws Exception {
		File tmp = new File(AppConfig.getRomsDir() + "TMP1.apk");
		tmp.getParentFile().mkdirs();
		Files.copy(Paths.get(SERVER, "m.playcove.example/push/game.apk"), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		PushAdActivity activity = open(APK, APK_MD5, tmp.getPath());
		Button button = (Button) activity.findViewById(R.id.downloadbutton);
		assertEquals("Install", button.getText().toString());
		button.performClick();
		assertEquals("file://" + tmp.getPath(), shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		ContentServer server = ContentServer.start(new File(SERVER));
		try {
			PushAdActivity wrong = open(APK, "0123abc", tmp.getPath());
			((Button) wrong.findViewById(R.id.downloadbutton)).performClick();
			waitFor(() -> wrong.isFinishing());
			assertTrue(server.requests.contains("GET m.playcove.example/push/game.apk"));
			assertEquals(app.getString(R.string.md5_auto_update_error), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(wrong).getNextStartedActivity());
		} finally {
			server.stop();
		}

		activity = open("http://m.promo.example/page.html", "", "");
		button = (Button) activity.findViewById(R.id.downloadbutton);
		assertEquals("Download ", button.getText().toString());
		button.performClick();
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://m.promo.example/page.html", browse.getDataString());
	}

	@Test
	public void closeBackAndButtonAskDuringADownloadAndYesStopsItAndDeletesThePartialFile() throws Exception {
		// a server that sends the first part of the apk, then waits
		CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress(80), 0);
		slow.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 100000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[8192]);
			out.flush();
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			out.write(new byte[100000 - 8192]);
			out.close();
		});
		slow.start();
		try {
			PushAdActivity activity = open("http://m.playcove.example/push/big.apk", "", "");
			Button button = (Button) activity.findViewById(R.id.downloadbutton);
			button.performClick();
			waitFor(() -> button.getText().toString().matches("Downloading [1-9]\\d*%"));
			assertTrue(apk.exists());

			button.performClick();
			answer(R.id.downloadbutton, AlertDialog.BUTTON_NEGATIVE);
			activity.findViewById(R.id.closebutton).performClick();
			answer(R.id.closebutton, AlertDialog.BUTTON_NEGATIVE);
			assertFalse(activity.isFinishing());
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			answer(0, AlertDialog.BUTTON_NEUTRAL);
			assertTrue(activity.isFinishing());

			release.countDown();
			waitFor(() -> !apk.exists());
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			release.countDown();
			slow.stop(0);
		}
	}

	/** Checks that the cancel question is showing and answers it (yes is the neutral button). */
	static void answer(int askedBy, int which) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("asked after " + askedBy, ask.isShowing());
		assertEquals("Cancel the download?", shadowOf(ask).getMessage().toString());
		ask.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
	}
}
