package info.selnorex.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.com.com.sns.gdp.superbomberman4.R;

import java.util.Vector;

/**
 * The app list screen: the apps of one page, chosen by the
 * "pagetype" extra, shown as a list or as a grid.
 */
public class ZAppListActivity extends Activity implements Handler.Callback {

	static Context appContext;
	static AppDataStore appDatabase;
	static ZAppListActivity appManager;
	static SharedPreferences.Editor prefsEditor;
	static DownloadQueueService downloadService;

	/** The apps shown, in adapter order. */
	static Vector items;
	static AppListAdapter listAdapter;
	static AppGridAdapter gridAdapter;

	ListView listLayout;
	GridView gridLayout;
	/** Holds both the list and the grid; icon callbacks look their rows up in it. */
	View appViews;
	final Handler refreshHandler = new Handler(this);
	private final ManagementConnection connection = new ManagementConnection(this);

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.applist);
		setTitle(getIntent().getStringExtra("title"));
		appContext = this;
		appManager = this;
		appDatabase = new AppDataStore(this);
		prefsEditor = getSharedPreferences("appcenter_prefs", MODE_PRIVATE).edit();
		listLayout = (ListView) findViewById(R.id.applist_list);
		gridLayout = (GridView) findViewById(R.id.applist_grid);
		appViews = findViewById(R.id.applist_views);
		listLayout.setOnItemClickListener(new AppListItemClickListener(this));
		gridLayout.setOnItemClickListener(new AppListItemClickListener(this));
		findViewById(R.id.applist_toggle).setOnClickListener(new AppListToggleListener(this));
		findViewById(R.id.applist_refresh).setOnClickListener(new AppListRefreshListener(this));
		findViewById(R.id.applist_close).setOnClickListener(new AppListCloseListener(this));
		bindService(new Intent(this, DownloadQueueService.class), connection, BIND_AUTO_CREATE);
		refreshList();
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 30) {
			refreshList();
		}
	}

	final void refreshList() {
		new LoadApkListThread(this).start();
	}

	/** The apps of the page named by the extras. */
	final Vector loadApkList() {
		Intent intent = getIntent();
		switch (PageType.fromIndex(intent.getIntExtra("pagetype", 0))) {
		case Category:
			return AppDataStore.loadAppsByCategory(intent.getIntExtra("ctgtype", 0));
		case Models:
			return AppDataStore.loadAppsByPkgType(intent.getIntExtra("pkgtype", 0));
		case Home:
			return "top".equals(intent.getStringExtra("list")) ? AppDataStore.loadTopApps()
					: AppDataStore.loadNewApps();
		default:
			return AppDataStore.loadActiveApps();
		}
	}

	/** Called by LoadApkListThread through refreshHandler once the adapters are built. */
	public boolean handleMessage(Message message) {
		listLayout.setAdapter(listAdapter);
		gridLayout.setAdapter(gridAdapter);
		return true;
	}

	/** Downloads the package of versionCode of apkId through the download service. */
	static void downloadApp(String apkId, int versionCode, boolean update) throws Exception {
		downloadService.startDownload(apkId, AppDataStore.getAppByApkid(apkId).packageType,
				(AppItem) AppDataStore.getAppFiles(apkId, versionCode).firstElement());
	}
}
