package info.weldadex;

import static info.weldadex.GameEntry2ActivityTest.DATA;
import static info.weldadex.GameEntry2ActivityTest.FILES;
import static info.weldadex.GameEntry2ActivityTest.await;
import static info.weldadex.GameEntry2ActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import info.selnorex.ads.GameActivity;
import info.selnorex.appcenter.AppCenter;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.com.com.sns.gdp.superbomberman4.R;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class GameEntryActivityTest {

	/** Opens the menu screen with the given online params (null: none) and waits for its resource load. */
	static GameEntryActivity startMenu(String umeng) throws Exception {
		if (umeng != null) {
			System.setProperty("umeng.params", DATA + umeng);
		}
		GameEntry2ActivityTest.freshFiles();
		GameEntryActivity activity = Robolectric.buildActivity(GameEntryActivity.class).setup().get();
		await(() -> !activity.progressDialog.isShowing());
		return activity;
	}

	@After
	public void cleanUp() {
		GameEntry2ActivityTest.clean();
		System.clearProperty("umeng.params");
	}

	@Test
	public void menuShowsTheGameLoadsResourcesAndPlayStartsIt() throws Exception {
		GameEntryActivity activity = startMenu(null);
		assertEquals("Sample Game", ((TextView) activity.findViewById(R.id.game_name)).getText().toString());
		assertEquals(R.drawable.gameicon,
				shadowOf(((ImageView) activity.findViewById(R.id.game_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("Init Resource ... ", shadowOf(activity.progressDialog).getMessage().toString());
		assertEquals(100, activity.progressDialog.getProgress());
		assertTrue(new File(FILES + "engine.jar").exists() && new File(FILES + "libsnes.so").exists());

		activity.findViewById(R.id.play).performClick();
		assertEquals(3, started(activity, GameActivity.class.getName()).getIntExtra("pkgtype", 0));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aFailedResourceStepIsShown() throws Exception {
		GameEntryActivity activity = startMenu(null);
		File folder = GameEntry2ActivityTest.blockFlashUnpack(activity);
		activity.gameType = 4;
		ShadowToast.reset();
		new ResourceLoadTask(activity, activity, null).execute();
		await(() -> ShadowToast.shownToastCount() > 0);
		folder.delete();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to init resource"));
	}

	@Test
	public void missingFlashPluginPromptYesOpensTheDownloadOverHttps() throws Exception {
		GameEntryActivity activity = startMenu(null);
		activity.gameType = 4;
		GameEntryActivity.prepareGameResources(activity);
		GameEntry2ActivityTest.idle();
		GameEntry2ActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertNotNull(started(activity, "https://engine.data.example/3/flashplayer.apk"));
	}

	@Test
	public void bottomButtonOpensMoreGamesOrTheMoreLink() throws Exception {
		GameEntryActivity activity = startMenu(null);
		Button bottom = (Button) activity.findViewById(R.id.game_entry_bottom_text);
		assertEquals("More Free Games", bottom.getText().toString());
		bottom.performClick();
		Intent more = started(activity, MoreGameActivity.class.getName());
		assertEquals("http://suggest.example/suggest/suggest.xml", more.getStringExtra("suggestgamexml"));
		assertEquals("Hot Games", more.getStringExtra("title"));

		// with the more-games list switched off online, the button opens the moreLink
		activity = startMenu("umeng.properties");
		activity.findViewById(R.id.game_entry_bottom_text).performClick();
		assertNotNull(started(activity, "http://m.promo.example/more"));
	}

	@Test
	public void withAppCenterOnTheButtonsAndTheGuideOpenIt() throws Exception {
		GameEntryActivity activity = startMenu("umeng-on.properties");
		Button bottom = (Button) activity.findViewById(R.id.game_entry_bottom_text);
		assertEquals("Play 1000+ in 1", bottom.getText().toString());
		ImageView guide = activity.guideView;
		assertEquals(View.VISIBLE, guide.getVisibility());
		// a tap that does not end near the guide's bottom only hides it
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		assertNull(started(activity, AppCenter.class.getName()));

		float bottomY = guide.getHeight() - 1;
		guide.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, bottomY, 0));
		guide.performClick();
		assertNotNull(started(activity, AppCenter.class.getName()));
		activity.findViewById(R.id.more).performClick();
		assertNotNull(started(activity, AppCenter.class.getName()));
		bottom.performClick();
		Intent center = started(activity, AppCenter.class.getName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, center.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recommendedGamesAreFetchedListedWithIconsAndOpenTheirLink() throws Exception {
		ContentServer server = ContentServer.start(new File(DATA + "server"));
		try {
			new File(AppConfig.getStorageRoot() + "/.zzcs/suggests").mkdirs();
			GameEntryActivity activity = startMenu(null);
			await(() -> activity.recommendList.getAdapter() != null);
			assertEquals(View.GONE, activity.recommendProgress.getVisibility());
			assertEquals(2, activity.recommendList.getCount());
			GameInfo first = (GameInfo) activity.recommendList.getItemAtPosition(0);
			GameInfo second = (GameInfo) activity.recommendList.getItemAtPosition(1);
			// two neighbouring entries of the three served
			int n = Integer.parseInt(first.iconUrl.substring(1));
			assertEquals("g" + (n % 3 + 1), second.iconUrl);

			shadowOf(activity.recommendList).populateItems();
			ImageView icon = (ImageView) activity.recommendList.findViewWithTag("pic1");
			await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.applist_snap_item_default_bg);
			assertNotEquals(R.drawable.applist_snap_item_default_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertTrue(server.requests.contains("GET suggest.example/suggest/" + second.iconUrl + ".png"));
			assertTrue(shadowOf(activity.recommendList).findItemContainingText(first.name) != null);

			shadowOf(activity.recommendList).performItemClick(1);
			assertNotNull(started(activity, second.pkgLocation));
		} finally {
			server.stop();
		}
	}
}
