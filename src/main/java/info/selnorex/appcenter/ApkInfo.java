package info.selnorex.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;
import com.renvalin.flash.FlashPlayerActivity;

import info.selnorex.ads.GameActivity;
import info.selnorex.engineinterface.GameEngineUtil;
import info.weldadex.AppConfig;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedList;

/**
 * Details of one app: icon, name, rating, description and screenshots, with the button that
 * downloads it through DownloadQueueService or, once installed, plays it.
 */
public class ApkInfo extends Activity implements ImageCallback {

	String apkId;
	int versionCode;
	String appName;
	String description;
	/** 1 once the app is installed. */
	int installState;
	/** The app's catalog record. */
	AppEntry app;
	Context context;
	TextView descriptionView;
	TextView noScreensText;
	ProgressBar downloadProgress;
	Drawable[] screenshots;
	LinkedList screenList = new LinkedList();
	Gallery coverFlow;
	Messenger serviceMessenger;
	final Messenger replyMessenger = new Messenger(new ApkInfoProgressHandler(this));
	final ApkInfoDescHandler descriptionHandler = new ApkInfoDescHandler(this);
	ScreenshotsLoadedHandler screenHandler;
	private final ApkInfoServiceConnection connection = new ApkInfoServiceConnection(this);
	private ImageView iconView;
	private Button actionButton;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.apkinfo);
		context = this;
		Intent intent = getIntent();
		apkId = intent.getStringExtra("apk_id");
		appName = intent.getStringExtra("name");
		versionCode = intent.getIntExtra("vercode", 0);
		installState = intent.getIntExtra("status", 0);
		description = String.valueOf(intent.getCharSequenceExtra("about"));
		new AppDataStore(this);
		app = AppDataStore.getAppByApkid(apkId);
		setTitle(appName);
		((TextView) findViewById(R.id.apkinfo_name)).setText(appName);
		((RatingBar) findViewById(R.id.apkinfo_rating)).setRating(intent.getFloatExtra("rat", 0));
		iconView = (ImageView) findViewById(R.id.apkinfo_icon);
		iconView.setImageDrawable(ImageLoader.loadDrawable(AppDirs.baseDir + apkId + "/icon.png",
				intent.getStringExtra("icon"), apkId, this));
		descriptionView = (TextView) findViewById(R.id.apkinfo_description);
		descriptionView.setText(description);
		noScreensText = (TextView) findViewById(R.id.apkinfo_noscreens);
		downloadProgress = (ProgressBar) findViewById(R.id.apkinfo_progress);
		coverFlow = (Gallery) findViewById(R.id.apkinfo_gallery);
		actionButton = (Button) findViewById(R.id.apkinfo_action);
		actionButton.setText(installState == 1 ? R.string.apkinfo_play : R.string.apkinfo_download);
		actionButton.setOnClickListener(new ApkInfoClickListener(this));
		screenHandler = new ScreenshotsLoadedHandler(this, (RelativeLayout) findViewById(R.id.apkinfo_screens));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		new ScreenshotDownloader(this, metrics.widthPixels + "x" + metrics.heightPixels).start();
		bindService(new Intent(this, DownloadQueueService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (serviceMessenger != null) {
			try {
				Message message = Message.obtain(null, 102);
				message.obj = apkId;
				serviceMessenger.send(message);
			} catch (RemoteException e) {
			}
		}
		unbindService(connection);
		super.onDestroy();
	}

	public void onImageLoaded(Drawable imageDrawable, String imageId) {
		iconView.setImageDrawable(imageDrawable);
	}

	/** Shows the download bar, empty, as a download starts. */
	final void refreshAppInfo() {
		downloadProgress.setProgress(0);
		downloadProgress.setVisibility(View.VISIBLE);
	}

	/** The download is done and installed by the service: reread the record. */
	final void finishDownload() {
		app = AppDataStore.getAppByApkid(apkId);
		installState = app.status;
		actionButton.setText(installState == 1 ? R.string.apkinfo_play : R.string.apkinfo_download);
	}

	/** Starts the game as the entry screen's launchGame does. */
	final void launchApp(AppEntry app) {
		try {
			AppConfig.startMode = 0;
			AppConfig.romName = app.name;
			AppConfig.defaultOrientation = app.packageType;
			AppConfig.currentRomName = app.romName;
			AppConfig.currentApkId = app.appId;
			if (app.packageType == 4) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setClass(this, FlashPlayerActivity.class);
				intent.putExtra("apkid", app.appId);
				startActivity(intent);
			} else {
				GameEngineUtil.initEngineRes(this);
				GameEngineUtil.initGameEngine(this);
				Intent intent = new Intent(this, GameActivity.class);
				intent.putExtra("pkgtype", app.packageType);
				intent.putExtra("romname", app.romName);
				intent.putExtra("apkid", app.appId);
				startActivity(intent);
			}
		} catch (Exception exception) {
		}
	}

	/** Blocking download of url into path. */
	final void downloadFile(String path, String url) throws Exception {
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(path);
		byte[] buff = new byte[8096];
		for (int n; (n = in.read(buff)) != -1;) {
			out.write(buff, 0, n);
		}
		out.close();
		in.close();
	}
}
