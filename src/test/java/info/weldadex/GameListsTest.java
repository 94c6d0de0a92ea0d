package info.weldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class GameListsTest {
	static final String BASE = "http://m.gamesite.example/suggest/";
	ContentServer server;
	String savedRoot = AppConfig.storageRoot;

	@Before
	public void startServer() throws Exception {
		AppConfig.storageRoot = Environment.getExternalStorageDirectory().getPath();
		AppConfig.dpiBase = 240f;
		new File(AppConfig.getStorageRoot() + "/.zzcs/suggests").mkdirs(); // made by the launcher
		server = ContentServer.start(new File("src/test/resources/service/server"));
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("umeng.params");
		AppConfig.storageRoot = savedRoot;
	}

	/** Opens the more-games screen as the entry screen does, and waits for its list. */
	static MoreGameActivity openMoreGames(String xml, String title) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGameActivity.class)
				.putExtra("suggestgamexml", xml).putExtra("title", title);
		MoreGameActivity activity = Robolectric.buildActivity(MoreGameActivity.class, intent).setup().get();
		PushAdActivityTest.waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
		return activity;
	}

	static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	static Intent click(Activity activity, android.widget.AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void moreGamesShowsGamesWithIconsAndCategoriesWhoseLinksOpen() throws Exception {
		MoreGameActivity activity = openMoreGames(BASE + "hot.xml", "Hot Games");
		assertEquals("Hot Games", activity.getTitle().toString());
		GridView grid = activity.suggestGrid;
		assertEquals(2, grid.getAdapter().getCount());
		ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.icon);
		// the 4x4 icon replaces the 48x48 placeholder
		PushAdActivityTest.waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 4);
		assertEquals("Alpha", text(grid.getChildAt(0), R.id.suggest_name));
		assertEquals("Puzzle", text(grid.getChildAt(1), R.id.download));
		ListView list = activity.listView;
		assertEquals(3, list.getCount()); // the grid, then the two categories
		assertEquals("Promo", text(list.getChildAt(2), R.id.header));

		assertEquals("market://details?id=com.beta", click(activity, grid, 1).getDataString());
		assertEquals("http://m.promo.example/page.html", click(activity, list, 2).getDataString());
		Intent nested = click(activity, list, 1);
		assertEquals("More Games", nested.getStringExtra("title"));
		MoreGameActivity more = openMoreGames(nested.getStringExtra("suggestgamexml"), nested.getStringExtra("title"));
		assertTrue(server.requests.contains("GET m.gamesite.example/suggest/more.xml"));
		assertEquals("Gamma", ((GameInfo) more.suggestGrid.getAdapter().getItem(0)).name);
	}

	/** Starts the suggest-games screen directly (nothing in the app does) and waits for its list. */
	static SuggestGameActivity openSuggestGames() throws Exception {
		SuggestGameActivity activity = Robolectric.buildActivity(SuggestGameActivity.class).setup().get();
		PushAdActivityTest.waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void suggestGamesListsTheGamesOfTheOnlineParamAndOpensTheClickedOne() throws Exception {
		System.setProperty("umeng.params", "src/test/resources/service/umeng.properties");
		SuggestGameActivity activity = openSuggestGames();
		ListView list = activity.suggestList;
		assertEquals(2, list.getCount());
		assertEquals("Alpha", text(list.getChildAt(0), R.id.suggest_name));
		assertEquals("GameType: Puzzle", text(list.getChildAt(1), R.id.download));
		assertEquals("market://details?id=com.beta", click(activity, list, 1).getDataString());
	}

	@Test
	public void suggestGamesFallBackToTheDefaultList() throws Exception {
		System.clearProperty("umeng.params");
		SuggestGameActivity activity = openSuggestGames();
		assertTrue(server.requests.contains("GET m.gamesite.example/suggest/suggest.xml"));
		assertEquals("Delta", ((GameInfo) activity.suggestList.getAdapter().getItem(0)).name);
	}
}
