/*
 * Stand-in for the outside game engine that GameEngineUtil loads from files/engine.jar.
 * It emulates nothing: loadRom gives a view that shows the ROM name, states are plain files,
 * and the engine queries answer from the game type. Engine checksums and sizes come from the
 * system properties "engine.md5.<type>" and "engine.size.<type>" that a run may set.
 */
package info.selnorex.happybay.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import info.weldadex.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GameEngineInterface {
	private static final String[] LIBS = { null, "MAME4all", "nes", "snes", null, "gens", "gba" };

	private final Context context;
	public SaveLoadListener listener;
	public String romName;
	public int gameType;
	public String state = "created";
	public String loadedState;
	public boolean sound = true;
	public final Map<String, ?> keys = new HashMap<String, Object>();

	public GameEngineInterface(Context context) {
		this.context = context;
	}

	public void setSaveLoadListener(SaveLoadListener listener) {
		this.listener = listener;
	}

	public View loadRom(String apkId, String romName, int gameType, int mode) {
		this.romName = romName;
		this.gameType = gameType;
		state = "running";
		TextView view = new TextView(context);
		view.setText(romName);
		return view;
	}

	// The state is written to the given file, replacing what was there.
	public void setState(String path) throws Exception {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(("state:" + romName).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public void loadState(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		try {
			byte[] data = new byte[(int) new File(path).length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			loadedState = new String(data, 0, n, "ISO-8859-1");
		} finally {
			in.close();
		}
	}

	public Bitmap getScreenShot() {
		Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		return bitmap;
	}

	public void onPause() {
		state = "paused";
	}

	public void onResume() {
		state = "running";
	}

	public void onDestroy() {
		state = "destroyed";
	}

	public String getEngineMd5(int type) {
		return System.getProperty("engine.md5." + type, "");
	}

	public String getEngineLocalpath(int type) {
		return context.getFilesDir().getAbsolutePath() + "/lib" + LIBS[type] + ".so";
	}

	public String getEngineRemotePath(int type) {
		return "engines/lib" + LIBS[type] + ".so";
	}

	public Integer getEngineSize(int type) {
		return Integer.valueOf(System.getProperty("engine.size." + type, "0"));
	}

	public Boolean isLibExist(int type) {
		return LIBS[type] != null && new File(getEngineLocalpath(type)).exists();
	}

	public Boolean needUpdateEngineLib(int type) {
		return LIBS[type] != null && !isLibExist(type);
	}

	public Boolean installEngine(int type) {
		return isLibExist(type);
	}

	public Boolean isGameSupported(int type) {
		return type >= 1 && type <= 6;
	}

	// A game package is a zip, unpacked into the game's ROM folder.
	public Boolean installGame(String path, int type, String apkId) throws Exception {
		File dir = new File(AppConfig.getRomDir(apkId));
		dir.mkdirs();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(path));
		try {
			byte[] buf = new byte[4096];
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				File f = new File(dir, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				for (int n; (n = zip.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
			}
		} finally {
			zip.close();
		}
		return Boolean.TRUE;
	}

	public Boolean removeGame(int type, String apkId, String romName) {
		File dir = new File(AppConfig.getRomDir(apkId));
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		return dir.delete();
	}

	public void enableSound() {
		sound = true;
	}

	public void disableSound() {
		sound = false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void loadKeyboardSettings() {
		keys.clear();
		Map all = PreferenceManager.getDefaultSharedPreferences(context).getAll();
		for (Object k : all.keySet()) {
			if (((String) k).startsWith("gamepad_")) {
				((Map) keys).put(k, all.get(k));
			}
		}
	}
}
