package info.selnorex.engineinterface;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import com.renvalin.flashinputs.InputAssets;

import info.weldadex.AppConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.com.com.sns.gdp.superbomberman4.R;

@RunWith(RobolectricTestRunner.class)
public class GameEngineUtilTest {
	Context ctx;
	File ext;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		ext = Environment.getExternalStorageDirectory();
		AppConfig.storageRoot = ext.getPath();
	}

	static byte[] read(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	/** Every file of the raw zip must be at dir with the same bytes. */
	void assertUnpacked(int raw, File dir) throws Exception {
		ZipInputStream zip = new ZipInputStream(ctx.getResources().openRawResource(raw));
		int files = 0;
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			if (!e.isDirectory()) {
				assertArrayEquals(e.getName(), read(zip), Files.readAllBytes(new File(dir, e.getName()).toPath()));
				files++;
			}
		}
		assertTrue(files > 0);
	}

	@Test
	public void initEngineResUnpacksPadImagesAndMameFilesAndCopiesIconAndBios() throws Exception {
		// The icon goes to a fixed path of the device, shared by all runs on this machine.
		File iconDir = new File("/mnt/sdcard/.zzcs");
		boolean made = !iconDir.exists() && iconDir.mkdirs();
		File icon = new File(iconDir, "home_happybay.png");
		icon.delete();
		try {
			GameEngineUtil.initEngineRes(ctx);
			assertUnpacked(R.raw.inputs, new File(ext, ".zzcs/inputs"));
			assertNotNull(InputAssets.loadBitmap("btn_a_pressed")); // the pad reads them there
			assertUnpacked(R.raw.roms, new File(ext, "ROMs/MAME4all"));
			assertArrayEquals(read(ctx.getAssets().open("home_happybay.png")), Files.readAllBytes(icon.toPath()));
			assertArrayEquals(read(ctx.getAssets().open("gba_bios.bin")),
					Files.readAllBytes(new File(AppConfig.getBiosPath()).toPath()));
		} finally {
			icon.delete();
			if (made) {
				iconDir.delete();
				iconDir.getParentFile().delete();
			}
		}
	}

	@Test
	public void finishedCopiesAreSkippedButAnEmptyBiosIsWrittenAgain() throws Exception {
		File inputs = new File(ext, ".zzcs/inputs");
		inputs.mkdirs();
		new File(inputs, "v2.png").createNewFile();
		File marker = new File(ext, "ROMs/MAME4all/saves/dont-delete-00001.bin");
		marker.getParentFile().mkdirs();
		marker.createNewFile();
		File bios = new File(AppConfig.getBiosPath());
		bios.createNewFile();

		GameEngineUtil.initEngineRes(ctx);
		assertFalse(new File(inputs, "btn_a.png").exists());
		assertEquals(0, marker.length());
		assertEquals(ctx.getAssets().open("gba_bios.bin").available(), bios.length());
	}
}
