/*
 * Prepares on-disk files for an emulator engine and binds a dynamically loaded engine class
 * through reflection. The copy methods unpack two raw zip resources into folders on external
 * storage and copy a BIOS file and an icon from assets, each skipping its work when the target
 * already exists; initEngineRes runs all four in a fixed order. initGameEngine loads engine.jar
 * from the app's files directory with a DexClassLoader and creates one instance. It stores that
 * instance and its looked-up methods in public static fields, which other code then invokes. Those
 * fields are filled only by initGameEngine, so it must run before they are used.
 */
package info.selnorex.engineinterface;

import android.content.Context;
import android.os.Environment;

import com.com.com.sns.gdp.superbomberman4.R;

import dalvik.system.DexClassLoader;

import info.weldadex.AppConfig;
import info.selnorex.happybay.engine.SaveLoadListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("unused")
public class GameEngineUtil {
	/**
	 * 48 KiB, that is 49152 bytes, used both as the read chunk and as the output stream buffer in
	 * the zip unpackers.
	 */
	public static final int BUFFER_SIZE = 48 * 1024;
	/**
	 * Relative to the external storage root; getMAMEResDir appends it to the canonical path, so
	 * the leading slash acts as the joining separator.
	 */
	public static final String ROMS_DIR = "/ROMs/MAME4all/";
	public static final String INPUTS_DIR = "/.zzcs/inputs/";
	/**
	 * Its presence under the ROMs folder's saves directory marks a completed unpack in
	 * copyMAMERes.
	 */
	public static final String MAGIC_FILE = "dont-delete-00001.bin";

	/**
	 * Instance created in initGameEngine; the Method fields below are invoked on it.
	 */
	public static Object mGameEngine;
	public static Method mLoadStateMethod;
	public static Method mSaveStateMethod;
	public static Method mGetScreenShotMethod;
	public static Method mLoadRomMethod;
	public static Method mPauseMethod;
	public static Method mResumeMethod;
	public static Method mDestroyMethod;
	public static Method mEnableSound;
	public static Method mDisableSound;
	public static Method mLoadKeyboardSettings;
	public static Method mSetSaveLoadMethod;

	/**
	 * Stops initGameEngine from loading the jar a second time once it has succeeded.
	 */
	public static boolean mInited = false;

	public static Method mGetEngineMd5;
	public static Method mGetEngineLocalpath;
	public static Method mGetEngineRemotePath;
	public static Method mRemoveGame;
	public static Method mGetEngineSize;
	public static Method mInstallEngine;
	public static Method mIsGameSupported;
	public static Method mIsLibExist;
	public static Method mNeedUpdateEngineLib;
	public static Method mInstallGame;

	/**
	 * Runs until one unpack finishes: the marker file below then short-circuits every later call.
	 */
	public static void copyMAMERes(Context ctx) {
		String path;
		try {
			// The saves folder is created before the marker check because the marker file lives
			// inside it.
			AppConfig.ensureDir(getMAMEResDir());
			AppConfig.ensureDir(getMAMEResDir() + File.separator + "saves");

			File magic = new File(getMAMEResDir() + File.separator + "saves/"
					+ MAGIC_FILE);
			if (magic.exists()) {
				return;
			}

			InputStream inputStream = ctx.getResources().openRawResource(
					R.raw.roms);
			ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(
					inputStream));
			ZipEntry zipEntry;
			String szName = "";
			byte[] buffer = new byte[BUFFER_SIZE];

			// Entry names are appended to the base folder as they stand; if a file's parent folder
			// does not exist yet, FileOutputStream throws and the catch below ends the whole
			// unpack without creating the marker.
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();

				if (zipEntry.isDirectory()) {
					File folderFile = new File(getMAMEResDir()
							+ File.separator + szName);
					folderFile.mkdirs();
				} else {
					path = getMAMEResDir() + File.separator + szName;

					FileOutputStream out = new FileOutputStream(path);
					BufferedOutputStream bufferedOut = new BufferedOutputStream(out,
							BUFFER_SIZE);
					int readLen = 0;
					// inZip.read returns -1 at the end of the current entry, not of the whole
					// archive, so each output file receives only its own entry's bytes.
					while ((readLen = inZip.read(buffer, 0, BUFFER_SIZE)) != -1) {
						bufferedOut.write(buffer, 0, readLen);
					}
					bufferedOut.flush();
					bufferedOut.close();
				}
			}

			inZip.close();
			// The marker is created only after a full unpack, so a run that fails partway is
			// repeated.
			magic.createNewFile();
		} catch (Exception e) {
			// Failures are only logged; the caller receives no signal.
			e.printStackTrace();
		}
	}

	/**
	 * Copies the asset gba_bios.bin to the path AppConfig gives, unless a non-empty file is
	 * already there.
	 */
	public static void copyGBARes(Context ctx) {

		File biosFile = new File(AppConfig.getBiosPath());

		// A zero-length file counts as missing, so an empty leftover from an earlier run is
		// overwritten.
		if (biosFile.exists() && (biosFile.length() > 0)) {
			return;
		}

		try {
			OutputStream fileOut = new FileOutputStream(biosFile);
			InputStream contentStream = ctx.getAssets().open("gba_bios.bin");
			byte[] buffer = new byte[4 * 1024];
			int count = -1;
			try {
				while ((count = contentStream.read(buffer)) >= 0) {
					fileOut.write(buffer, 0, count);
				}

				fileOut.close();
			} catch (Exception e) {
				fileOut.close();
				// A partial BIOS is not kept, so the next call copies it again.
				biosFile.delete();
			}
			// Failures while opening either stream reach the outer catch, which ignores them
			// silently.
			contentStream.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Unpacks the inputs zip the same way copyMAMERes does, but uses an extracted file, v2.png, as
	 * its marker; once that file exists the unpack is skipped, whether or not the rest of the
	 * archive was written.
	 */
	public static void copyGamePadRes(Context ctx) {

		String path;
		try {

			AppConfig.ensureDir(getInputResDir());

			File magic = new File(getInputResDir() + File.separator + "v2.png");
			if (magic.exists()) {
				return;
			}

			InputStream inputStream = ctx.getResources().openRawResource(
					R.raw.inputs);
			ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(
					inputStream));
			ZipEntry zipEntry;
			String szName = "";
			byte[] buffer = new byte[BUFFER_SIZE];

			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();

				if (zipEntry.isDirectory()) {
					File folderFile = new File(getInputResDir()
							+ File.separator + szName);
					folderFile.mkdirs();
				} else {
					path = getInputResDir() + File.separator + szName;

					FileOutputStream out = new FileOutputStream(path);
					BufferedOutputStream bufferedOut = new BufferedOutputStream(out,
							BUFFER_SIZE);
					int readLen = 0;
					while ((readLen = inZip.read(buffer, 0, BUFFER_SIZE)) != -1) {
						bufferedOut.write(buffer, 0, readLen);
					}
					bufferedOut.flush();
					bufferedOut.close();
				}
			}

			inZip.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies an icon asset to a fixed path unless a non-empty copy exists; any failure, including
	 * a missing parent folder, is ignored.
	 */
	public static void copyIcon(Context ctx) {
		File fileIcon = new File("/mnt/sdcard/.zzcs/home_happybay.png");
		if (fileIcon.exists() && (fileIcon.length() > 0)) {
			return;
		}

		try {
			OutputStream fileOut = new FileOutputStream(fileIcon);
			InputStream contentStream = ctx.getAssets().open(
					"home_happybay.png");
			byte[] buffer = new byte[4 * 1024];
			int count = -1;
			try {
				while ((count = contentStream.read(buffer)) >= 0) {
					fileOut.write(buffer, 0, count);
				}

				fileOut.close();
			} catch (Exception e) {
				fileOut.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Canonicalises the external storage root and appends INPUTS_DIR, falling back to /sdcard when
	 * that throws; a root resolving to /storage/emulated/0 gives
	 * /storage/emulated/0/.zzcs/inputs/, and callers' extra File.separator then yields a doubled
	 * slash, which file paths accept.
	 */
	public static String getInputResDir() {
		String szCanonicalPath = "";
		try {
			szCanonicalPath = Environment.getExternalStorageDirectory()
					.getCanonicalPath()
					+ INPUTS_DIR;
		} catch (IOException e) {
			e.printStackTrace();
			szCanonicalPath = "/sdcard" + INPUTS_DIR;
		}

		return szCanonicalPath;
	}

	/**
	 * Same construction as getInputResDir, using ROMS_DIR.
	 */
	public static String getMAMEResDir() {
		String szCanonicalPath = "";
		try {
			szCanonicalPath = Environment.getExternalStorageDirectory()
					.getCanonicalPath()
					+ ROMS_DIR;
		} catch (IOException e) {
			e.printStackTrace();
			szCanonicalPath = "/sdcard" + ROMS_DIR;
		}

		return szCanonicalPath;
	}

	/**
	 * Runs the four copies in sequence; the first three catch their own exceptions, so a failure
	 * in one does not stop the later steps.
	 */
	public static void initEngineRes(Context ctx) {
		copyGamePadRes(ctx);
		copyMAMERes(ctx);
		copyIcon(ctx);
		copyGBARes(ctx);
	}

	/**
	 * mInited is set before loading and cleared again when the load fails, so a later call
	 * retries.
	 */
	public static boolean initGameEngine(Context ctx) {
		// Stays true when the engine was already initialised, so only a failed load in this call
		// returns false.
		boolean result = true;

		if (!mInited) {
			mInited = true;

			File fileEngine = new File(ctx.getFilesDir().getAbsolutePath()
					+ File.separator + "engine.jar");
			// The files directory also serves as the optimized-dex output folder; with the app's
			// loader as parent, SaveLoadListener resolves to the app's own class on both sides.
			DexClassLoader classLoader = new DexClassLoader(
					fileEngine.getAbsolutePath(), ctx.getFilesDir()
							.getAbsolutePath(), null, ctx.getClassLoader());
			try {
				Class<?> gameEngineCls = classLoader
						.loadClass("info.selnorex.happybay.engine.GameEngineInterface");

				// Class.forName yields Context, so this finds the one-argument constructor that
				// takes a Context.
				Constructor<?> constructor = gameEngineCls.getConstructor(Class
						.forName("android.content.Context"));
				mGameEngine = constructor.newInstance(ctx);

				mSetSaveLoadMethod = gameEngineCls.getDeclaredMethod(
						"setSaveLoadListener", SaveLoadListener.class);
				mLoadStateMethod = gameEngineCls.getDeclaredMethod("loadState",
						new Class[] { String.class });
				mSaveStateMethod = gameEngineCls.getDeclaredMethod("setState",
						new Class[] { String.class });
				mGetScreenShotMethod = gameEngineCls
						.getDeclaredMethod("getScreenShot");
				mLoadRomMethod = gameEngineCls.getDeclaredMethod("loadRom",
						String.class, String.class, int.class, int.class);
				mPauseMethod = gameEngineCls.getDeclaredMethod("onPause");
				mResumeMethod = gameEngineCls.getDeclaredMethod("onResume");
				mDestroyMethod = gameEngineCls.getDeclaredMethod("onDestroy");

				mGetEngineMd5 = gameEngineCls.getDeclaredMethod("getEngineMd5",
						int.class);
				mGetEngineLocalpath = gameEngineCls.getDeclaredMethod(
						"getEngineLocalpath", int.class);
				mGetEngineRemotePath = gameEngineCls.getDeclaredMethod(
						"getEngineRemotePath", int.class);
				mRemoveGame = gameEngineCls.getDeclaredMethod("removeGame",
						int.class, String.class, String.class);
				mGetEngineSize = gameEngineCls.getDeclaredMethod(
						"getEngineSize", int.class);
				mInstallEngine = gameEngineCls.getDeclaredMethod(
						"installEngine", int.class);
				mIsGameSupported = gameEngineCls.getDeclaredMethod(
						"isGameSupported", int.class);
				mIsLibExist = gameEngineCls.getDeclaredMethod("isLibExist",
						int.class);
				mNeedUpdateEngineLib = gameEngineCls.getDeclaredMethod(
						"needUpdateEngineLib", int.class);
				mInstallGame = gameEngineCls.getDeclaredMethod("installGame",
						String.class, int.class, String.class);

				mEnableSound = gameEngineCls.getDeclaredMethod("enableSound");
				mDisableSound = gameEngineCls.getDeclaredMethod("disableSound");

				mLoadKeyboardSettings = gameEngineCls
						.getDeclaredMethod("loadKeyboardSettings");
			} catch (Exception e) {
				e.printStackTrace();
				// Any missing class or method lands here; fields assigned before the failure,
				// mGameEngine included, keep their values.
				result = false;
				mInited = false;
			}
		}

		return result;
	}
}
