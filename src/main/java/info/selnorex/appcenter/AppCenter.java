package info.selnorex.appcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.engineinterface.GameEngineUtil;
import info.weldadex.GameService;

import java.util.Vector;

/**
 * The app center. The setup (EngineInitTask) runs on its own thread behind the progress bar, then
 * the home screen shows the catalog's featured tiles. The menu opens the category and installed
 * lists, clears the cache or exits.
 */
public class AppCenter extends Activity implements DialogInterface.OnClickListener {
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	PowerManager.WakeLock wakeLock;
	ProgressBar progressBar;
	AppDataStore appDatabase;
	PackageInfo packageInfo;
	DownloadQueueService downloadService;
	final Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 0: CacheCleaner is done
			if (msg.what == 0)
				Toast.makeText(AppCenter.this, R.string.appcenter_cache_cleared, Toast.LENGTH_SHORT).show();
		}
	};
	private final AppCenterServiceConnection connection = new AppCenterServiceConnection(this);
	private boolean upgradeNeeded;
	private HomeView homeView;
	private Vector categories;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appcenter);
		progressBar = (ProgressBar) findViewById(R.id.appcenter_progress);
		homeView = (HomeView) findViewById(R.id.appcenter_home);
		prefs = getSharedPreferences("appcenter_prefs", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Decided once per start, so both of EngineInitTask's questions get the same answer: an
		// upgrade (migration and catalog sync) is due after an app update or until a sync succeeds.
		upgradeNeeded = prefs.getInt("appVersionCode", 0) != packageInfo.versionCode
				|| !prefs.getBoolean("successSyncData", false);
		prefsEditor.putInt("appVersionCode", packageInfo.versionCode);
		prefsEditor.putBoolean("HappyBayLaunchedAlready", true);
		prefsEditor.commit();
		appDatabase = new AppDataStore(this);
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppCenter");
		bindService(new Intent(this, DownloadQueueService.class), connection, BIND_AUTO_CREATE);
		new Thread(new EngineInitTask(this)).start();
	}

	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}

	static void logStep() {
		Log.v("AppCenter", "setup step");
	}

	final boolean isUpgradeNeeded() {
		return upgradeNeeded;
	}

	/** Drops the old version's tables; the sync that follows stores the whole catalog again. */
	final void migrateData() {
		AppDataStore.resetDatabase();
		prefsEditor.putBoolean("firstrun", true);
		prefsEditor.commit();
	}

	/** The catalog sync of GameService; syncingServer keeps the service from running it meanwhile. */
	final boolean syncData() {
		prefsEditor.putBoolean("syncingServer", true);
		prefsEditor.commit();
		boolean synced = GameService.syncCatalog(this);
		prefsEditor.putBoolean("syncingServer", false);
		prefsEditor.commit();
		return synced;
	}

	/** True when none of the engines 1 to 6 needs an update. */
	final boolean checkEngines() {
		try {
			for (int i = 1; i < 7; i++)
				if ((Boolean) GameEngineUtil.mNeedUpdateEngineLib.invoke(GameEngineUtil.mGameEngine, i))
					return false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	final void showSetupError() {
		runOnUiThread(new UpdateFailedToast(this));
	}

	/** Called on the setup thread: the home screen is built on the UI thread. */
	final void onSetupComplete() {
		runOnUiThread(new Runnable() {
			public void run() {
				showHome();
			}
		});
	}

	private void showHome() {
		progressBar.setVisibility(View.GONE);
		if (!prefs.getBoolean("successSyncData", false))
			new ConnectFailedToast(this).run();
		Vector items = AppDataStore.loadHomeItems();
		for (int i = 0; i < items.size(); i++) {
			HomeItemData d = (HomeItemData) items.get(i);
			HomeItemView v = new HomeItemView(this);
			v.setBounds(d.left, d.top, d.left + d.width, d.top + d.height);
			v.setImageSources(d.imageUrl, d.cachePath);
			// an item without a text element has no text, alignment or colour
			if (d.text != null)
				v.setItemText(d.text, d.valign, d.textSize, d.textColor, d.margin);
			v.setLabel(d.onClick);
			homeView.addView(v, new FrameLayout.LayoutParams(d.width, d.height));
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.appcenter_categories);
		menu.add(0, 1, 0, R.string.appcenter_installed);
		menu.add(0, 2, 0, R.string.appcenter_clear_cache);
		menu.add(0, 3, 0, R.string.appcenter_exit);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			categories = AppDataStore.loadCategories();
			String[] names = new String[categories.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = ((CategoryEntry) categories.get(i)).typeName;
			new AlertDialog.Builder(this).setTitle(R.string.appcenter_categories).setItems(names, this).show();
			break;
		case 1:
			openList(PageType.Installed, 0, getString(R.string.appcenter_installed));
			break;
		case 2:
			new ClearCacheDialog(this).show();
			break;
		default:
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.appcenter_exit_msg).create();
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.btn_yes), new ExitDialogListener(this, dialog));
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.btn_no), new AppCenterDialogNoopListener(this));
			dialog.show();
		}
		return true;
	}

	/** A category was chosen in the categories dialog: its apps are listed. */
	public void onClick(DialogInterface dialog, int which) {
		CategoryEntry category = (CategoryEntry) categories.get(which);
		openList(PageType.Category, category.id, category.typeName);
	}

	private void openList(PageType page, int category, String title) {
		startActivity(new Intent(this, ZAppListActivity.class).putExtra("pagetype", page.ordinal())
				.putExtra("ctgtype", category).putExtra("title", title));
	}
}
