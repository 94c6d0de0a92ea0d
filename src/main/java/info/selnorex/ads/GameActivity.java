package info.selnorex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.com.com.sns.gdp.superbomberman4.R;

import dalvik.system.DexClassLoader;

import info.weldadex.AppConfig;
import info.selnorex.appcenter.AppUtils;
import info.selnorex.engineinterface.GameEngineUtil;
import info.selnorex.happybay.engine.SaveLoadListener;
import info.selnorex.settings.EmulatorSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Hosts the emulator view, calling the engine only through reflected GameEngineUtil methods.
 */
public class GameActivity extends Activity implements SaveLoadListener {
	static {
		// Native library must load before any engine call.
		System.loadLibrary("zzcs");
	}

	private String romName;
	private String apkId;
	private int gameType;
	private int mode;
	private SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;

	/**
	 * Loads the pending quick save. For game type 3, quick_second.sv is used when
	 * performance_options is performanceLevel3.
	 */
	final void loadQuickSave() {
		String filePath = "/data/data/" + getPackageName() + "/files"
				+ "/quick.sv";
		if (gameType == 3) {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			if (!(sharedPreferences.getString("performance_options",
					AppConfig.performanceLevel1).equals(AppConfig.performanceLevel3) ? false
					: true)) {
				filePath = "/data/data/" + getPackageName() + "/files"
						+ "/quick_second.sv";
			}
		}
		loadStateFile(filePath);
		// Cleared even if the file was missing or the load failed, so the quick load is tried only
		// once.
		AppConfig.quickLoadPending = false;
	}

	/**
	 * Does nothing when the file is absent or no engine is set; other errors are swallowed.
	 */
	private static void loadStateFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			try {
				if (GameEngineUtil.mGameEngine != null)
					GameEngineUtil.mLoadStateMethod.invoke(
							GameEngineUtil.mGameEngine, fileName);

			} catch (Exception exception) {
			}
		}
	}

	private static void loadKeyboardSettings() {
		try {
			GameEngineUtil.mLoadKeyboardSettings
					.invoke(GameEngineUtil.mGameEngine);
			return;
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns null if the engine call fails; callers must handle null.
	 */
	private static Bitmap captureScreenshot() {
		Bitmap bitmap = null;
		try {
			bitmap = (Bitmap) GameEngineUtil.mGetScreenShotMethod
					.invoke(GameEngineUtil.mGameEngine);
		} catch (Exception exception) {
		}
		return bitmap;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// Only on key up. Back with Alt held passes through, matching onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& !event.isAltPressed())
			new AlertDialog.Builder(this).setTitle(
					"We found it's less than 1 minute since you play this game.")
					.setItems(R.array.quit_options,
							new QuitOptionsListener(this)).show();
		else
			handled = super.dispatchKeyEvent(event);
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 = load slot, 1 = save slot, 2 = settings.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				loadStateFile(data.getData().getPath());
			}
			break;

		case 1:
			if (resultCode == RESULT_OK) {
				String statePath = data.getData().getPath();
				if (GameEngineUtil.mGameEngine != null) {
					ZipOutputStream zipOutStream = null;
					BufferedOutputStream bos = null;
					FileOutputStream fos = null;
					try {
						if (GameEngineUtil.mPauseMethod != null)
							GameEngineUtil.mPauseMethod
									.invoke(GameEngineUtil.mGameEngine);
						fos = new FileOutputStream(statePath);
						bos = new BufferedOutputStream(fos);
						zipOutStream = new ZipOutputStream(bos);
						// The zip holds only the screenshot; the engine writes the state to the
						// same path afterwards, so the file is replaced.
						zipOutStream.putNextEntry(new ZipEntry("screenshot.png"));
						Bitmap bitmap = captureScreenshot();

						if (bitmap != null) {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100,
									zipOutStream);
							zipOutStream.flush();
							zipOutStream.closeEntry();
							zipOutStream.close();
							bitmap.recycle();
						} else {
							zipOutStream.closeEntry();
							zipOutStream.close();
						}

						GameEngineUtil.mSaveStateMethod
								.invoke(GameEngineUtil.mGameEngine, statePath);
						// Resumes only when focused; otherwise onResume will resume it later.
						if (hasWindowFocus())
							GameEngineUtil.mResumeMethod
									.invoke(GameEngineUtil.mGameEngine);

					} catch (Exception e) {
						Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT)
								.show();

					} finally {
						// Repeat closes after a close already done above are harmless, and their
						// errors are ignored.
						if (zipOutStream != null) {
							try {
								zipOutStream.close();
							} catch (IOException ioException) {
							}
						}
						if (bos != null) {
							try {
								bos.close();
							} catch (IOException ioException) {
							}
						}

						if (fos != null) {
							try {
								fos.close();
							} catch (IOException ioException) {
							}
						}
					}
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				loadKeyboardSettings();
			}
			break;

		default:
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("appcenter_prefs",
				Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		AppUtils.setContext(this);
		AppUtils.zzcsOnAppStart(this);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PreferenceManager.getDefaultSharedPreferences(this);
		Bundle extras = getIntent().getExtras();
		// Extras are assumed present; a missing bundle throws before the try block.
		romName = extras.getString("romname");
		apkId = extras.getString("apkid");
		gameType = extras.getInt("pkgtype");
		mode = AppConfig.defaultSelection;
		AppConfig.ensureDir(AppConfig.getRomDir(""));
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		String jar = getFilesDir().getAbsolutePath() + File.separator
				+ "engine.jar";
		File jarFile = new File(jar);
		// The class loader is created but unused; the engine comes through static GameEngineUtil
		// handles.
		DexClassLoader cl2 = new DexClassLoader(jarFile.getAbsolutePath(),
				getFilesDir().getAbsolutePath(), null, this.getClassLoader());
		try {
			Class[] paramTypes = new Class[1];
			paramTypes[0] = SaveLoadListener.class;
			// Registers this activity for onSave/onLoad callbacks before the ROM loads.
			GameEngineUtil.mSetSaveLoadMethod.invoke(
					GameEngineUtil.mGameEngine, this);
			Class[] params = new Class[4];
			params[0] = String.class;
			params[1] = String.class;
			params[2] = Integer.TYPE;
			params[3] = Integer.TYPE;
			View view = (View) GameEngineUtil.mLoadRomMethod.invoke(
					GameEngineUtil.mGameEngine, this.apkId, this.romName,
					this.gameType, this.mode);

			if (AppConfig.quickLoadPending) {
				// Type 5 waits connectTimeout ms before the quick load, presumably so the engine
				// can start.
				if (this.gameType == 5) {
					new Handler().postDelayed(new GameStartDelayedRunnable(this),
							AppConfig.connectTimeout);
				} else
					loadQuickSave();
			}
			this.setContentView(view);
		} catch (Exception e) {
			Toast.makeText(this, "Failed init game*********",
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
		// Also runs after a failed init, where its exception is swallowed.
		loadKeyboardSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, R.string.menu_settings).setIcon(
				android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public void onDestroy() {
		try {
			// Engine teardown must come before super.onDestroy; errors are ignored.
			if (GameEngineUtil.mDestroyMethod != null) {
				GameEngineUtil.mDestroyMethod.invoke(GameEngineUtil.mGameEngine);
			}

		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.isAltPressed())) {
			// Consumes Back released with Alt held.
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	public void onLoad() {
		// Save slots need mounted external storage.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(this, SaveSlotsActivity.class);
			intent.putExtra("extra_mode", false);
			intent.putExtra("apkid", apkId);
			intent.setData(getIntent().getData());
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(this, EmulatorSettings.class);
			startActivityForResult(intent, 2);
			break;
		default:

			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onPause() {
		try {
			if (GameEngineUtil.mPauseMethod != null)
				GameEngineUtil.mPauseMethod.invoke(GameEngineUtil.mGameEngine);
		} catch (Exception ex) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			if (GameEngineUtil.mResumeMethod != null)
				GameEngineUtil.mResumeMethod.invoke(GameEngineUtil.mGameEngine);
		} catch (Exception ex) {
		}
		super.onResume();
	}

	public void onSave() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(this, SaveSlotsActivity.class);
			intent.putExtra("extra_mode", true);
			intent.putExtra("apkid", apkId);
			intent.setData(getIntent().getData());
			startActivityForResult(intent, 1);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
