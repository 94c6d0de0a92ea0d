package info.weldadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;
import com.renvalin.flash.FlashPaths;
import com.renvalin.flash.FlashPlayerActivity;
import com.renvalin.flash.FlashUtils;
import com.renvalin.flash.RomPaths;
import com.renvalin.flash.swf.SwfHeader;
import com.renvalin.flashinputs.InputAssets;
import com.umeng.analytics.MobclickAgent;

import info.selnorex.ads.GameActivity;
import info.selnorex.appcenter.AppUtils;
import info.selnorex.appcenter.HttpClientHelper;
import info.selnorex.appcenter.Md5Handler;
import info.selnorex.engineinterface.GameEngineUtil;
import info.selnorex.settings.EmulatorSettings;
import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ads.AdPosition;
import info.selnorex.tools.ads.AdType;
import info.selnorex.tools.ads.FullscreenAdManager;
import info.selnorex.tools.config.ConfigLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GameEntry2Activity extends Activity {

    Context context;
    TextView statusText;

    ProgressBar progressBar;
    View gameFrame;

    long loadStartTime;
    long loadDelayMs;

    public String suggestBaseUrl = "http://cdn.example/suggest/";
    public String suggestUrl = suggestBaseUrl + "suggest.xml";
    private final String storagePath = Environment.getExternalStorageDirectory().getPath();

    public boolean openAppCenter = false;
    public boolean moreGameListEnabled = true;
    boolean flashSetupRunning;
    boolean flashInstalled;

    private String enterHappyBayLink = "";
    private String moreLink = "";

    private int controllerType;
    private int controllerTypeOverride = -1;

    private int openAppCenterBeforeDate = 0;
    private int openAppCenterAfterDate = 0;
    private int installDate = 0;
    private int runCount = 0;
    private int runCountLimit = 0;

    private String openMoreGameList = "";
    private String forceGotoCenterWhenStart = "";
    private String gotoCenterWhenStart = "";

    private boolean configLoaded = false;
    private boolean happyBayLaunched = false;

    private long loadTimeoutMs;


    private Vector entries = new Vector();

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    int gameType;
    String apkId;
    String romName;
    String gameName;

    Handler handler = new GameEntry2ProgressHandler(this);

    private boolean initDone = false;
    private boolean initFailed = false;

    boolean destroyed = false;
    boolean loading = false;
    boolean entryDone = false;
    volatile boolean resourcesLoading = false;

    private String initialUrl = suggestUrl;

    private final int stateIdle;
    private final int stateRunning;

    public GameEntry2Activity() {
        stateIdle = 0;
        stateRunning = 1;
    }

    /**
     * delay and duration are stored in milliseconds; the handler gets one tick after 100 ms and a
     * second one after the full delay.
     */
    private void showLoading(long delay, long duration) {
        this.loading = true;
        this.loadDelayMs = 0 + delay;
        this.loadTimeoutMs = 0 + duration;

        this.loadStartTime = System.currentTimeMillis();

        this.progressBar.setVisibility(View.VISIBLE);
        this.statusText.setText("Loading ...");

        // The early tick starts progress updates without waiting for the whole delay, which can be
        // 15000 ms.
        this.handler.sendEmptyMessageDelayed(0, 100);
        this.handler.sendEmptyMessageDelayed(0, delay);
    }

    private void checkCpuFreq() {
        CommandRunner cmdRunner = new CommandRunner();
        try {
            // cpuinfo_max_freq reports kHz, so the 900000 threshold below is 900 MHz.
            String output = cmdRunner.runCommand(new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"}, "/system/bin/");
            int idx = output.length();

            // keep only the leading digits of the reported frequency
            for (int i = 0; i < output.length(); i++) {
                char c = output.charAt(i);
                if ((c>='0') && (c<='9'))
                    continue;
                idx = i;
                break;
            }
            String match = output.subSequence(0, idx).toString();
            int freq = 0;

            if ((match!=null) && (match.length()>0))
                freq = Integer.parseInt(match);

            // This value is put but not committed here; it is written only when a later commit on
            // the same editor runs.
            prefsEditor.putInt("cpufreq", freq);

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor defaultEditor = defaultPrefs.edit();

            // Devices under 900 MHz get the low performance preset; faster devices keep whatever
            // setting already exists.
            if (freq<900000) {
                defaultEditor.putString("performance_options", AppConfig.performanceLevel3);
                defaultEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only names listed in EmulatorSettings.gamepadKeyNames are copied; keymap entries with other names
     * are ignored, and listed names missing from the keymap leave their existing settings
     * untouched.
     */
    private void saveEmulatorSettings() {
        Map allKeys = loadKeymap();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor settingsEditor = sharedPrefs.edit();

        ArrayList<String> keyList = new ArrayList<String>();
        keyList.addAll(Arrays.asList(EmulatorSettings.gamepadKeyNames));

        for (String keyname : keyList) {
            Integer iKeycode = (Integer)allKeys.get(keyname);
            if (iKeycode != null) {
                settingsEditor.putInt(keyname, iKeycode.intValue());
            }
        }
        settingsEditor.commit();
    }

    /**
     * Returns an empty map when keymap.xml is missing or unreadable; a parse error keeps the
     * entries read up to that point.
     */
    private static Map loadKeymap() {
        HashMap map = new HashMap();
        BufferedInputStream bis = null;
        try {
            String filePath = AppConfig.getStorageRoot() + "/.zzcs/keymap.xml";

            File file = new File(filePath);
            if (!file.exists())
                return map;

            bis = new BufferedInputStream(new FileInputStream(filePath));

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(bis, "UTF-8");

            // Only "key" start tags are read: the name attribute is the map key and the element
            // text is the keycode.
            for (int eventType = parser.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT;
                 eventType = parser.next()) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("key")) {
                            String name = parser.getAttributeValue(null, "name");
                            try {
                                // A key whose text is not an integer is skipped on its own without
                                // ending the parse.
                                Integer parser2 = new Integer(parser.nextText());
                                map.put(name, parser2);
                            } catch (NumberFormatException numberformatexception) {
                            }
                        }
                        break;
                }
            }
        } catch (Exception exception) {
        } finally {
            try {
                if (bis != null) bis.close();
            } catch (Exception exception1) {
            }
        }
        return map;
    }

    /**
     * Each remote value is read on its own, so one missing or malformed value falls back to its
     * default without affecting the rest.
     */
    private void loadRemoteConfig() {
        try {
            enterHappyBayLink = MobclickAgent.getConfigParams(this, "enterHappyBayThroughLink");
        } catch (Exception exception) {
            // "off" is the fallback for switch-like values; numeric values fall back to 0, and
            // controllerType to -1, which means no override.
            enterHappyBayLink = "off";
        }

        try {
            moreLink = MobclickAgent.getConfigParams(this, "moreLink");
        } catch (Exception exception) {
            moreLink = "";
        }

        try {
            openAppCenterBeforeDate = Integer.parseInt(MobclickAgent.getConfigParams(this, "openAppCenterBeforeDate"));
        } catch (Exception exception) {
            openAppCenterBeforeDate = 0;
        }

        try {
            openAppCenterAfterDate = Integer.parseInt(MobclickAgent.getConfigParams(this, "openAppCenterAfterDate"));
        } catch (Exception exception) {
            openAppCenterAfterDate = 0;
        }

        try {
            openMoreGameList = MobclickAgent.getConfigParams(this, "openMoreGameList");
        } catch (Exception exception) {
            openMoreGameList = "";
        }

        try {
            controllerTypeOverride = Integer.parseInt(MobclickAgent.getConfigParams(this, "controllerType"));
        } catch (Exception exception) {
            controllerTypeOverride= -1;
        }

        try {
            forceGotoCenterWhenStart = MobclickAgent.getConfigParams(this, "forceGotoCenterWhenStart");
        } catch (Exception exception) {
            forceGotoCenterWhenStart = "off";
        }

        try {
            gotoCenterWhenStart = MobclickAgent.getConfigParams(this, "gotoCenterWhenStart");
        } catch (Exception exception) {
            gotoCenterWhenStart = "off";
        }

        try {
            // A limit of 0 when the value is missing means runCount >= runCountLimit is always
            // true once the link switch is "on".
            runCountLimit = Integer.parseInt(MobclickAgent.getConfigParams(this, "openHappyBayRunCountLimit"));

            MobclickAgent.updateOnlineConfig(this);
        } catch (Exception exception) {
            runCountLimit = 0;
        }

        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * fullscreen is set only when the app center is enabled or has been launched before; otherwise
     * nothing changes.
     */
    final void enableAppCenter() {
        if (!openAppCenter && !happyBayLaunched) {
        } else {
            AppConfig.fullscreen = true;
        }
        return;
    }

    /**
     * Runs only with external storage mounted, and skips all work when a non-empty flash.swf is
     * already in the ROM folder.
     */
    final void prepareFlashPlayer() {
        File file = null;
        FileOutputStream fileoutputstream = null;
        AssetManager assetmanager = null;
        File file1 = null;
        if (!Environment.getExternalStorageState().equals("mounted")) {
        } else {
            GameEngineUtil.copyGamePadRes(context);

            File file2 = new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append("/flash.swf").toString());
            if ((file2.exists()) && (file2.length() > 0L)) {
            } else {
                createDirectories();

                assetmanager = getAssets();
                file1 = new File(FlashPaths.flashZipPath);
                // Any leftover zip is removed first, because the split parts are appended to a
                // fresh file.
                if (file1.exists()) {
                    file1.delete();
                }
                try {
                    // the flash package is stored in split assets flash00, flash01, ...
                    fileoutputstream = new FileOutputStream(file1);
                    // The parts are joined in order until the first one fails to open; that
                    // failure is the normal end of the list, and the stream is closed there.
                    for (int i = 0; i < RomPaths.retryCount; i++) {
                        try {
                            InputStream inputstream = assetmanager.open((new StringBuilder()).append("flash0").append(i).toString());
                            byte abyte0[] = new byte[4096];
                            int l;
                            while ((l = inputstream.read(abyte0)) >= 0) {
                                fileoutputstream.write(abyte0, 0, l);
                            }
                            fileoutputstream.flush();
                            inputstream.close();
                        } catch (Exception exception) {
                            String aw = (new StringBuilder()).append(" exception *********  ").append(i).toString();
                            fileoutputstream.close();
                            break;
                        }
                    }
                    // The second close after a break is repeated on an already closed stream.
                    fileoutputstream.close();

                    ZipFile zipfile = new ZipFile(FlashPaths.flashZipPath);
                    zipfile.size();
                    // Every zip entry is unpacked under the ROM folder, creating parent folders
                    // for files whose directory entry was not listed first.
                    for (Enumeration enumeration = zipfile.entries(); enumeration.hasMoreElements(); ) {
                        ZipEntry zipentry = (ZipEntry)enumeration.nextElement();
                        if (zipentry.isDirectory())
                            (new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append(File.separator).append(zipentry.getName()).toString())).mkdirs();
                        else {
                            BufferedInputStream bufferedinputstream = new BufferedInputStream(zipfile.getInputStream(zipentry));
                            file = new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append(File.separator).append(zipentry.getName()).toString());
                            File file4 = file.getParentFile();
                            if (file4 != null && !file4.exists())
                                file4.mkdirs();
                            FileOutputStream fileoutputstream1 = new FileOutputStream(file);
                            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream1, 4096);
                            byte abyte2[] = new byte[4096];
                            int l1 = 0;
                            int i2;
                            while ((i2 = bufferedinputstream.read(abyte2, 0, 4096)) != -1) {
                                bufferedoutputstream.write(abyte2, 0, i2);
                                l1++;
                                // The output is flushed every fifth 4096-byte chunk, about 20 KB,
                                // besides the final flush.
                                if (l1 % 5 == 0)
                                    bufferedoutputstream.flush();
                            }
                            bufferedoutputstream.flush();
                            bufferedoutputstream.close();
                            bufferedinputstream.close();
                        }
                    }

                    zipfile.close();
                    file1 = new File(FlashPaths.flashZipPath);
                    if (file1.exists())
                        file1.delete();
                } catch (FileNotFoundException filenotfoundexception2) {
                    filenotfoundexception2.printStackTrace();
                } catch (IOException ioexception2) {
                    ioexception2.printStackTrace();
                }
                try {
                    File file3 = new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append("/config.xml").toString());
                    InputStream inputstream1 = assetmanager.open("config.xml");
                    OutputStream outputstream = new FileOutputStream(file3);
                    try {
                        byte abyte1[] = new byte[4096];
                        int k;
                        while ((k = inputstream1.read(abyte1)) >= 0)
                            outputstream.write(abyte1, 0, k);
                        outputstream.close();
                    } catch (Exception exception1) {
                        outputstream.close();
                    }
                } catch (Exception exception2) {
                    String aw1 = (new StringBuilder()).append(" copy config.xml exception e************* ").append(exception2).toString();
                }
                SwfHeader swfheader = SwfHeader.read((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append("/flash.swf").toString());
                int j = 0;
                int k = 0;
                // A header size of 0 falls back to the screen size stored in RomPaths in onCreate.
                if (swfheader.height == 0)
                    k = RomPaths.spareIndex;
                else
                    k = swfheader.height;
                if (swfheader.width == 0)
                    j = RomPaths.spareLimit;
                else
                    j = swfheader.width;
                BufferedInputStream bufferedinputstream1 = null;
                String s = null;
                try {
                    bufferedinputstream1 = new BufferedInputStream(assetmanager.open("flash.html"));
                    // available() is used as the full asset length, so the buffer holds the whole
                    // template only if the asset reports its full size.
                    byte abyte3[] = new byte[bufferedinputstream1.available()];
                    while (bufferedinputstream1.read(abyte3) != -1);
                    s = new String(abyte3);
                } catch (FileNotFoundException filenotfoundexception) {
                    String aw2 = (new StringBuilder()).append("can not open html: ").append(filenotfoundexception.getMessage()).toString();
                } catch (IOException ioexception) {
                    String aw3 = (new StringBuilder()).append("can not read html: ").append(ioexception.getMessage()).toString();
                } finally {
                    try {
                        if (bufferedinputstream1 != null)
                            bufferedinputstream1.close();
                    } catch (IOException ioexception1) {
                        String aw4 = (new StringBuilder()).append("can not close reader: ").append(ioexception1.getMessage()).toString();
                    }
                }
                if ((s != null) && (s.length() > 0)) {
                    // computeScaledSize gets the height first; its index 0 fills screen_height and
                    // index 1 fills screen_width.
                    int ai[] = FlashUtils.computeScaledSize(k, j);
                    s = s.replaceAll("screen_height", String.valueOf(ai[0])).replaceAll("screen_width", String.valueOf(ai[1])).replaceAll("swf_path", "flash.swf").replaceAll("flash_name", "flash.swf");
                }
                File file5 = new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append("/flash_normal.html").toString());
                FileWriter filewriter = null;
                try {
                    // An existing file is deleted and then recreated by the FileWriter; a missing
                    // one is created first. Either way it is overwritten in full.
                    if (file5.exists())
                        file5.delete();
                    else
                        file5.createNewFile();
                    filewriter = new FileWriter(file5);
                    // If the template could not be read, s is null here, and write throws; that is
                    // caught below, so no HTML file is written.
                    filewriter.write(s);
                    filewriter.flush();
                } catch (Exception exception3) {
                    String aw5 = (new StringBuilder()).append("can not close BufferedReader: ").append(exception3.getMessage()).toString();
                } finally {
                    try {
                        if (filewriter != null)
                            filewriter.close();
                    } catch (IOException ioexception4) {
                        String aw6 = (new StringBuilder()).append("can not close FileWriter: ").append(ioexception4.getMessage()).toString();
                    }
                }
                // The template is read a second time because the first copy already had its
                // placeholders replaced.
                bufferedinputstream1 = null;
                try {
                    bufferedinputstream1 = new BufferedInputStream(assetmanager.open("flash.html"));
                    byte abyte4[] = new byte[bufferedinputstream1.available()];
                    while (bufferedinputstream1.read(abyte4) != -1);
                    s = new String(abyte4);
                } catch (FileNotFoundException filenotfoundexception1) {
                    String aw7 = (new StringBuilder()).append("can not open html: ").append(filenotfoundexception1.getMessage()).toString();
                } catch (IOException ioexception2) {
                    String aw8 = (new StringBuilder()).append("can not read html: ").append(ioexception2.getMessage()).toString();
                } finally {
                    try {
                        if (bufferedinputstream1 != null)
                            bufferedinputstream1.close();
                    } catch (IOException ioexception5) {
                        String aw9 = (new StringBuilder()).append("can not close reader: ").append(ioexception5.getMessage()).toString();
                    }
                }
                if ((s != null) && (s.length() > 0)) {
                    int ai1[] = FlashUtils.computeScaledSize(k, j);
                    // The scaled page uses the same size divided by 1.5, written as a decimal, for
                    // example 480 becomes "320.0".
                    s = s.replaceAll("screen_height", String.valueOf((double)ai1[0] / 1.5D)).replaceAll("screen_width", String.valueOf((double)ai1[1] / 1.5D)).replaceAll("swf_path", "flash.swf").replaceAll("flash_name", "flash.swf");
                }
                File file6 = new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append("/flash_scaled.html").toString());
                filewriter = null;
                try {
                    if (file6.exists())
                        file6.delete();
                    else
                        file6.createNewFile();
                    filewriter = new FileWriter(file6);
                    filewriter.write(s);
                    filewriter.flush();
                } catch (Exception exception4) {
                    String aw10 = (new StringBuilder()).append("can not close BufferedReader: ").append(exception4.getMessage()).toString();
                } finally {
                    try {
                        if (filewriter != null)
                            filewriter.close();
                    } catch (IOException ioexception7) {
                        String aw11 = (new StringBuilder()).append("can not close FileWriter: ").append(ioexception7.getMessage()).toString();
                    }
                }
            }
        }
    }

    /**
     * Always returns false; the only effect is clearing the loading flag.
     */
    static boolean stopLoading(GameEntry2Activity activity) {
        activity.loading = false;
        return false;
    }

    /**
     * Prepares the MAME ROM, config and core; each of the three steps runs even if an earlier one
     * failed.
     */
    final void initMameResources() {
            boolean flag = false;
            try {
                AppConfig.ensureDir(AppConfig.getMameRomDir());
                AppConfig.ensureDir(AppConfig.getRomDir(apkId));

                OutputStream outputstream = null;

                String filePath = AppConfig.getMameRomDir() + romName +".zip";

                File file = new File(filePath);
                // A zero-length ROM from an interrupted copy is removed so it is copied again.
                if (file.exists() && file.length() == 0L) {
                    file.delete();
                }

                if (!file.exists()) {
                    outputstream = new FileOutputStream(file);

                    // the ROM is stored in split assets gamerom<k><l>
                    for (int k = 0; k < 10 && !flag; k++) {
                        for (int l = 0; l < 10 && !flag; l++)
                            try {
                                String s = (new StringBuilder()).append("gamerom").append(k).toString();
                                InputStream inputstream = null;
                                inputstream = getResources().getAssets().open((new StringBuilder()).append(s).append(l).toString());
                                byte abyte0[] = new byte[4096];
                                int i1;
                                while ((i1 = inputstream.read(abyte0)) >= 0)
                                    outputstream.write(abyte0, 0, i1);
                            } catch (Exception exception) {
                                String aw = (new StringBuilder()).append(" copy gba file error ********** ").append(exception).append(" ").append(l).toString();
                                outputstream.close();
                                flag = true;
                            }
                    }
                }
            } catch (Exception exception1) {
                handler.post(new InitFailedToast(this));
            }

            try {
            int j;

            PackageManager pm = getPackageManager();
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            int appversion = packageInfo.versionCode;
            j = appversion;
            OutputStream outputstream2 = null;
            File file3 = new File((new StringBuilder()).append(AppConfig.getRomDir(apkId)).append("config.xml").toString());
            // config.xml is copied again when it is missing or when this app version has not yet
            // set its init_<versionCode> flag, so an update refreshes it once.
            boolean flag3 = (!file3.exists() || !prefs.getBoolean((new StringBuilder()).append("init_").append(j).toString(), false));
            if (flag3) {
                InputStream inputstream3 = null;
                if (file3.exists())
                    file3.delete();
                inputstream3 = getAssets().open("config.xml");
                outputstream2 = new FileOutputStream(file3);
                try {
                    byte abyte3[] = new byte[4096];
                    int k2;
                    while ((k2 = inputstream3.read(abyte3)) >= 0)
                        outputstream2.write(abyte3, 0, k2);
                    outputstream2.close();
                } catch (Exception exception5) {
                    outputstream2.close();
                }
                prefsEditor.putBoolean((new StringBuilder()).append("init_").append(j).toString(), true);
                prefsEditor.commit();
            }
        } catch (Exception exception6) {
        }

        try {
            // An existing core library means the core zip is not unpacked again, and the engine
            // version marker below is not written on that run.
            if (new File((new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("libMAME4all.so").toString()).exists()) {
                return;
            } else {
                java.util.zip.ZipEntry zipentry = null;
                InputStream inputstream1 = getAssets().open("core1.zip");
                ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(inputstream1));

                String basePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files").toString();
                String entryPath = null;
                File entryFile = null;

                while ((zipentry = zipinputstream.getNextEntry()) != null) {
                    if (!zipentry.isDirectory()) {
                        entryPath = (new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString();
                        FileOutputStream fileoutputstream1 = new FileOutputStream(entryPath);
                        BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream1, 4096);
                        byte abyte1[] = new byte[4096];
                        int k1;
                        while ((k1 = zipinputstream.read(abyte1, 0, 4096)) != -1)
                            bufferedoutputstream.write(abyte1, 0, k1);
                        bufferedoutputstream.flush();
                        bufferedoutputstream.close();
                    } else {
                        entryFile = new File((new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString());
                        entryFile.mkdirs();
                    }
                }
                zipinputstream.close();
            }
        } catch (Exception exception3) {
            handler.post(new InitFailedToast(this));
            exception3.printStackTrace();
            return;
        }
        // The engine marker is written only after a full unpack.
        prefsEditor.putInt("enginever_mame", 1);
        prefsEditor.commit();
    }

      /**
       * Prepares the SNES ROM, config and core; a failed ROM copy returns before the config and
       * core steps.
       */
      final void initSnesResources() {
        try {
            AppConfig.ensureDir(AppConfig.getRomDir(apkId));

                InputStream inputstream = null;
                OutputStream outputstream = null;
                String filePath = (new StringBuilder()).append(AppConfig.getRomDir(apkId)).append(romName).append(".zip").toString();

                File file = new File(filePath);
                if (file.exists() && file.length() == 0L)
                    file.delete();
                if (!file.exists()) {
                    // The SNES ROM is one asset named after the ROM with ".zip", not a split set.
                    inputstream = getAssets().open((new StringBuilder()).append(romName).append(".zip").toString());
                    outputstream = new FileOutputStream(file);
                    try {
                        byte abyte0[] = new byte[4096];
                        int k;
                        while ((k = inputstream.read(abyte0)) >= 0)
                            outputstream.write(abyte0, 0, k);
                        inputstream.close();
                        outputstream.close();
                    } catch (Exception exception3) {
                        outputstream.close();
                        handler.post(new InitFailedToast(this));
                        return;
                    }
                }

        } catch (IOException ioexception) {
            handler.post(new InitFailedToast(this));
            return;
        }
        try {

            int j;
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            int appversion = packageInfo.versionCode;
            j = appversion;
            OutputStream outputstream2 = null;
            File file3 = new File((new StringBuilder()).append(AppConfig.getRomDir(apkId)).append("config.xml").toString());
            boolean flag3 = (!file3.exists() || !prefs.getBoolean((new StringBuilder()).append("init_").append(j).toString(), false));
            if (flag3) {
                InputStream inputstream3 = null;
                if (file3.exists())
                    file3.delete();
                inputstream3 = getAssets().open("config.xml");
                outputstream2 = new FileOutputStream(file3);
                try {
                    byte abyte3[] = new byte[4096];
                    int k2;
                    while ((k2 = inputstream3.read(abyte3)) >= 0)
                        outputstream2.write(abyte3, 0, k2);
                    outputstream2.close();
                } catch (Exception exception5) {
                    outputstream2.close();
                }
                prefsEditor.putBoolean((new StringBuilder()).append("init_").append(j).toString(), true);
                prefsEditor.commit();
            }
        } catch (Exception exception6) {
        }

        try {
            // An existing libsnes.so skips unpacking core3.zip.
            if (new File((new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("libsnes.so").toString()).exists()) {
                return;
            } else {
                java.util.zip.ZipEntry zipentry = null;
                InputStream inputstream1 = getAssets().open("core3.zip");
                ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(inputstream1));

                String basePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files").toString();
                String entryPath = null;
                File entryFile = null;

                while ((zipentry = zipinputstream.getNextEntry()) != null) {
                    if (!zipentry.isDirectory()) {
                        entryPath = (new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString();
                        FileOutputStream fileoutputstream1 = new FileOutputStream(entryPath);
                        BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream1, 4096);
                        byte abyte1[] = new byte[4096];
                        int k1;
                        while ((k1 = zipinputstream.read(abyte1, 0, 4096)) != -1)
                            bufferedoutputstream.write(abyte1, 0, k1);
                        bufferedoutputstream.flush();
                        bufferedoutputstream.close();
                    } else {
                        entryFile = new File((new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString());
                        entryFile.mkdirs();
                    }
                }
                zipinputstream.close();
            }
        } catch (Exception exception3) {
            handler.post(new InitFailedToast(this));
            exception3.printStackTrace();
            return;
        }
        prefsEditor.putInt("enginever_snes", 1);
        prefsEditor.commit();
    }

    /**
     * Prepares the GBA ROM, config and core; a failed ROM copy returns before the other two steps.
     */
    final void initGbaResources() {
        try {
            InputStream inputstream2 = null;
            OutputStream outputstream1 = null;
            AppConfig.ensureDir(AppConfig.getRomDir(apkId));

            String filePath = (new StringBuilder()).append(AppConfig.getRomDir(apkId)).append(romName).append(".gba").toString();

            File file2 = new File(filePath);
            if (file2.exists() && file2.length() == 0L)
                file2.delete();
            if (!file2.exists()) {
                outputstream1 = new FileOutputStream(file2);
                // the ROM is stored in split assets gamerom<j><j1>
                boolean flag2 = false;
                // Split parts gamerom00 to gamerom99 are joined in order until the first missing
                // one.
                for (int j = 0; j < 10 && !flag2; j++) {
                    for (int j1 = 0; j1 < 10 && !flag2; j1++)
                        try {
                            String s1 = (new StringBuilder()).append("gamerom").append(j).toString();
                            inputstream2 = getResources().getAssets().open((new StringBuilder()).append(s1).append(j1).toString());
                            byte abyte2[] = new byte[4096];
                            int i3;
                            while ((i3 = inputstream2.read(abyte2)) >= 0)
                                outputstream1.write(abyte2, 0, i3);
                        } catch (Exception exception4) {
                            String aw4 = (new StringBuilder()).append(" copy gba file error ********** ").append(exception4).append(" ").append(j1).toString();
                            outputstream1.close();
                            flag2 = true;
                        }
                }
            }
        } catch (IOException ioexception1) {
            String aw = (new StringBuilder()).append("copy gba asset  exception e ************ ").append(ioexception1).toString();
            return;
        }
        try {
            int l;

            PackageManager pm = getPackageManager();
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            int appversion = packageInfo.versionCode;
            l = appversion;
            OutputStream outputstream3 = null;
            File file4 = new File((new StringBuilder()).append(AppConfig.getRomDir(apkId)).append("config.xml").toString());
            boolean flag4 = (!file4.exists() || !prefs.getBoolean((new StringBuilder()).append("init_").append(l).toString(), false));
            if (flag4) {
                InputStream inputstream4 = null;
                if (file4.exists())
                    file4.delete();
                inputstream4 = getAssets().open("config.xml");
                outputstream3 = new FileOutputStream(file4);
                try {
                    byte abyte4[] = new byte[4096];
                    int l2;
                    while ((l2 = inputstream4.read(abyte4)) >= 0)
                        outputstream3.write(abyte4, 0, l2);
                    outputstream3.close();
                } catch (Exception exception6) {
                    outputstream3.close();
                }
                prefsEditor.putBoolean((new StringBuilder()).append("init_").append(l).toString(), true);
                prefsEditor.commit();
            }
        } catch (Exception exception7) {
            String aw1 = (new StringBuilder()).append(" copy gba config exception e ************ ").append(exception7).toString();
        }
        try {
        	String corePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("libgba.so").toString();
            File file1 = null;
        	file1 = new File(corePath);
            // Unlike the other cores, the GBA core is unpacked again when the library is present
            // but empty.
            if (file1.exists() && file1.length() > 0L)
                return;
            java.util.zip.ZipEntry zipentry = null;
            InputStream inputstream = getAssets().open("core6.zip");
            ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(inputstream));

            String basePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files").toString();
            String entryPath = null;
            File entryFile = null;

            while ((zipentry = zipinputstream.getNextEntry()) != null) {
                if (!zipentry.isDirectory()) {
                    entryPath = (new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString();
                    FileOutputStream fileoutputstream = new FileOutputStream(entryPath);
                    BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream, 4096);
                    byte abyte1[] = new byte[4096];
                    int i1;
                    while ((i1 = zipinputstream.read(abyte1, 0, 4096)) != -1)
                        bufferedoutputstream.write(abyte1, 0, i1);
                    bufferedoutputstream.flush();
                    bufferedoutputstream.close();
                } else {
                    entryFile = new File((new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString());
                    entryFile.mkdirs();
                }
            }
            zipinputstream.close();
        } catch (Exception exception1) {
            String aw2 = (new StringBuilder()).append(" copy gba core exception ********** ").append(exception1).toString();
            return;
        }
        prefsEditor.putInt("enginever_gba", 1);
        prefsEditor.commit();
    }

    /**
     * Runs on a background thread; the time-stamp query makes each request URL different, and only
     * a 200 reply updates the flags and posts back to the handler.
     */
    static void loadServerConfig(GameEntry2Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String configUrl = (new StringBuilder()).append("http://config.example/client/1/config/").append(activity.getPackageName()).append("/").append(packageInfo.versionCode).append("/").toString();
            HttpResponse response = HttpClientHelper.get((new StringBuilder()).append(configUrl).append("?").append(System.currentTimeMillis()).toString());
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                String body = EntityUtils.toString(response.getEntity());
                response.getEntity().consumeContent();
                String aw1 = (new StringBuilder()).append("Resp: ").append(body).toString();
                JSONObject version = new JSONObject(body).getJSONObject("version");
                try {
                    // A reply without "topad" leaves showTopAd at its prior value.
                    if (version.getBoolean("topad"))
                        AppConfig.showTopAd = true;
                    else
                        AppConfig.showTopAd = false;
                } catch (Exception exception) {
                }
                try {
                    // openappcenter is compared as the text "true"; any other value, or a missing
                    // one, turns the app center off.
                    if (version.getString("openappcenter").equals("true"))
                        activity.openAppCenter = true;
                    else
                        activity.openAppCenter = false;
                } catch (Exception exception1) {
                    String aw2 = (new StringBuilder()).append("load version exception ********** ").append(exception1).toString();
                    activity.openAppCenter = false;
                }
                activity.handler.post(new GameEntry2EnableAppCenterRunnable(activity));
            }
        } catch (Exception exception2) {
            activity.openAppCenter = false;
        }
    }

        /**
         * Prepares the MD ROM, config and core; the engine marker for this type is 10 rather than
         * 1.
         */
        final void initMdResources() {
            try {
                AppConfig.ensureDir(AppConfig.getRomDir(apkId));

                InputStream inputstream = null;
                OutputStream outputstream = null;
                String filePath = (new StringBuilder()).append(AppConfig.getRomDir(apkId)).append(romName).append(".zip").toString();

                File file = new File(filePath);
                if (file.exists() && file.length() == 0L)
                    file.delete();
                if (!file.exists()) {
                    inputstream = getAssets().open((new StringBuilder()).append(romName).append(".zip").toString());
                    outputstream = new FileOutputStream(file);
                    try {
                        byte abyte0[] = new byte[4096];
                        int k;
                        while ((k = inputstream.read(abyte0)) >= 0)
                            outputstream.write(abyte0, 0, k);
                        inputstream.close();
                        outputstream.close();
                    } catch (Exception exception3) {
                        outputstream.close();
                        handler.post(new InitFailedToast(this));
                        return;
                    }
                }

            } catch (IOException ioexception) {
                handler.post(new InitFailedToast(this));
                return;
            }

        try {
            int j;

            PackageManager pm = getPackageManager();
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            int appversion = packageInfo.versionCode;
            j = appversion;
            OutputStream outputstream1 = null;
            File file2 = new File((new StringBuilder()).append(AppConfig.getRomDir(apkId)).append("config.xml").toString());
            boolean flag2 = (!file2.exists() || !prefs.getBoolean((new StringBuilder()).append("init_").append(j).toString(), false));
            if (flag2) {
                InputStream inputstream1 = null;
                if (file2.exists())
                    file2.delete();
                inputstream1 = getAssets().open("config.xml");
                outputstream1 = new FileOutputStream(file2);
                try {
                    byte abyte2[] = new byte[4096];
                    int j1;
                    while ((j1 = inputstream1.read(abyte2)) >= 0)
                        outputstream1.write(abyte2, 0, j1);
                    outputstream1.close();
                } catch (Exception exception5) {
                    outputstream1.close();
                }
                prefsEditor.putBoolean((new StringBuilder()).append("init_").append(j).toString(), true);
                prefsEditor.commit();
            }
        } catch (Exception exception6) {
        }

        try {
            // An existing libgens.so skips unpacking core5.zip.
            if (new File((new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("libgens.so").toString()).exists()) {
                return;
            } else {
                java.util.zip.ZipEntry zipentry = null;
                InputStream inputstream2 = getAssets().open("core5.zip");
                ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(inputstream2));

                String basePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files").toString();
                String entryPath = null;
                File entryFile = null;

                while ((zipentry = zipinputstream.getNextEntry()) != null) {
                    if (!zipentry.isDirectory()) {
                        entryPath = (new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString();
                        FileOutputStream fileoutputstream1 = new FileOutputStream(entryPath);
                        BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream1, 4096);
                        byte abyte1[] = new byte[4096];
                        int k1;
                        while ((k1 = zipinputstream.read(abyte1, 0, 4096)) != -1)
                            bufferedoutputstream.write(abyte1, 0, k1);
                        bufferedoutputstream.flush();
                        bufferedoutputstream.close();
                    } else {
                        entryFile = new File((new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString());
                        entryFile.mkdirs();
                    }
                }
                zipinputstream.close();
            }
        } catch (Exception exception3) {
            handler.post(new InitFailedToast(this));
            exception3.printStackTrace();
            return;
        }
        prefsEditor.putInt("enginever_md", 10);
        prefsEditor.commit();
    }

    /**
     * Reads the packaged config.xml, where event 2 is START_TAG and 1 is END_DOCUMENT; each
     * setting is the first attribute of its tag.
     */
    private void parseConfig() {
        try {
            InputStream inputstream = getAssets().open("config.xml");
            XmlPullParserFactory xmlpullparserfactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlpullparser = xmlpullparserfactory.newPullParser();
            xmlpullparser.setInput(inputstream, "UTF-8");
            for (int i = xmlpullparser.getEventType();
                     i != 1; i = xmlpullparser.next()) {
                if (i == 2) {
                    String s = xmlpullparser.getName();
                    if (s.equals("GameType")) {
                        // A non-numeric GameType ends the whole parse, leaving later tags unread.
                        gameType = Integer.parseInt(xmlpullparser.getAttributeValue(0));
                        AppConfig.defaultOrientation = gameType;
                    } else if (s.equals("RomName")) {
                        romName = xmlpullparser.getAttributeValue(0);
                        AppConfig.currentRomName = romName;
                    } else if (s.equals("ControllerType")) {
                        controllerType = Integer.parseInt(xmlpullparser.getAttributeValue(0));
                        AppConfig.defaultSelection = controllerType;
                    } else if (s.equals("ApkId")) {
                        apkId = xmlpullparser.getAttributeValue(0);
                        AppConfig.romPath = apkId;
                    } else if (s.equals("GameName")) {
                        gameName = xmlpullparser.getAttributeValue(0);
                        AppConfig.romName = gameName;
                    } else if (s.equals("DpadOption") && runCount == 1) {
                        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        AppConfig.dpadSetting = xmlpullparser.getAttributeValue(0);
                        editor.putString("dpad_options", AppConfig.dpadSetting);
                        editor.commit();
                    }
                }
            }
            String aw = (new StringBuilder()).append(" Game Control Type is *************** ").append(AppConfig.defaultSelection).toString();
        } catch (Exception exception) {
            String aw1 = (new StringBuilder()).append(" parse config exception ************ ").append(exception).toString();
        }
    }

    /**
     * Copies quick.sv once and marks it ready; type 3 also gets quick_second.sv.
     */
    final void copyQuickSaves() {
        String savePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("quick.sv").toString();
        File file = new File(savePath);
        try {
            if (!file.exists()) {
                InputStream inputstream = getAssets().open("quick.sv");
                OutputStream outputstream = new FileOutputStream(file);
                try {
                    byte abyte0[] = new byte[4096];
                    int k;
                    while ((k = inputstream.read(abyte0)) >= 0)
                        outputstream.write(abyte0, 0, k);
                } catch (Exception exception2) {
                    outputstream.close();
                    return;
                }
            }
            // The ready flag is set when the file already exists or was copied; a write error
            // returns before this line.
            AppConfig.quickLoadPending = true;
        } catch (Exception exception) {
            String aw = (new StringBuilder()).append(" copy engine failed ****************** ").append(exception).toString();
        }
        if (gameType == 3) {
            String savePath2 = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("quick_second.sv").toString();
            File file1 = new File(savePath2);
            try {
                if (!file1.exists()) {
                    InputStream inputstream1 = getAssets().open("quick_second.sv");
                    OutputStream outputstream1 = new FileOutputStream(file1);
                    try {
                        byte abyte1[] = new byte[4096];
                        int l;
                        while ((l = inputstream1.read(abyte1)) >= 0)
                            outputstream1.write(abyte1, 0, l);
                    } catch (Exception exception3) {
                        outputstream1.close();
                    }
                }
            } catch (Exception exception1) {
                String aw1 = (new StringBuilder()).append(" copy quick save failed ****************** ").append(exception1).
                        toString();
            }
        }
    }

    /**
     * Type 4 opens the Flash player unless preparation is still running; other types copy saves,
     * start the engine and open the interstitial activity with the game details. This activity
     * finishes in every case, even after an error.
     */
    static void launchGame(GameEntry2Activity activity) {
        activity.gameFrame.setVisibility(View.INVISIBLE);
        try {
            AppConfig.startMode = 0;
            AppConfig.romName = activity.gameName;
            AppConfig.defaultOrientation = activity.gameType;
            AppConfig.currentRomName = activity.romName;
            AppConfig.currentApkId = activity.apkId;
            if (activity.gameType == 4) {
                if (!activity.flashSetupRunning) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setClass(activity.context, FlashPlayerActivity.class);
                    intent.putExtra("apkid", activity.apkId);
                    activity.startActivity(intent);
                }
            } else {
                activity.copyQuickSaves();
                GameEngineUtil.initEngineRes(activity);
                GameEngineUtil.initGameEngine(activity);
                // This flag is committed before the next activity starts so that it can read it.
                activity.prefsEditor.putBoolean("runFromGameEntry", true);
                activity.prefsEditor.commit();
                Intent intent1 = new Intent(activity, GameActivity.class);
                intent1.putExtra("pkgtype", activity.gameType);
                intent1.putExtra("romname", activity.romName);
                intent1.putExtra("apkid", activity.apkId);
                activity.startActivity(intent1);
            }
        } catch (Exception exception) {
            String aw = (new StringBuilder()).append(" run nes exception ********************** ").append(exception).toString();
        }
        activity.finish();
    }

    /**
     * Each folder is created if missing; a plain file at a folder path is deleted and replaced by
     * a folder.
     */
    private void createDirectories() {
        File file = new File(FlashPaths.baseDir);
        if (!file.exists())
            file.mkdir();
        else
        if (!file.isDirectory()) {
            file.delete();
            file.mkdir();
        }

        File file1 = new File((new StringBuilder()).append(FlashPaths.baseDir).append("/flash").toString());
        if (!file1.exists())
            file1.mkdir();
        else
        if (!file1.isDirectory()) {
            file1.delete();
            file1.mkdir();
        }

        File file2 = new File((new StringBuilder()).append(FlashPaths.baseDir).append("/roms").toString());
        if (!file2.exists())
            file2.mkdir();
        else
        if (!file2.isDirectory()) {
            file2.delete();
            file2.mkdir();
        }

        File file3 = new File((new StringBuilder()).append(FlashPaths.baseDir).append("/suggests").toString());
        if (!file3.exists())
            file3.mkdir();
        else
        if (!file3.isDirectory()) {
            file3.delete();
            file3.mkdir();
        }

        String s = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files").toString();
        boolean created = false;
        File file4 = new File(s);

        if (!file4.exists()) {
            created = file4.mkdir();
        } else if (!file4.isDirectory()) {
            file4.delete();
            created = file4.mkdir();
            try {
                // Mode 3 is the world-readable and world-writable combination of openFileOutput
                // modes.
                openFileOutput(s, 3);
            } catch (Exception exception) {
                String aw = (new StringBuilder()).append(" give fos exception error ********** ").append(exception).toString();
            }
        }
        String aw3 = (new StringBuilder()).append(" create **** ").append(s).append(" ").append(created).toString();
        File file6 = new File(RomPaths.getRomPath(apkId));
        if (!file6.exists()) {
            file6.mkdir();
        } else if (!file6.isDirectory()) {
            file6.delete();
            file6.mkdir();
        }
    }

    /**
     * Runs only while the stored jar version is 3 or lower; after a successful run it stores 4, so
     * the copy is never repeated.
     */
    static void copyEngineJar(GameEntry2Activity activity) {
        int engineVersion = activity.prefs.getInt("engineJarVersionCode", 0);
        new Md5Handler();
        if (engineVersion <= 3) {
            String jarPath = (new StringBuilder()).append("/data/data/").append(activity.getPackageName()).append("/files/engine.jar").toString();
            File file = new File(jarPath);
            // An existing jar is kept only when the stored checksum text matches; otherwise it is
            // removed and copied again.
            if (file.exists()) {
                if (activity.prefs.getString("enginejarmd5", "").equalsIgnoreCase("9b43a0ef146aa5ba1bc02e6f92eb104f"))
                    return;
                file.delete();
            }
            try {
                if (!file.exists()) {
                    InputStream inputstream = activity.getAssets().open("engine.jar");
                    OutputStream outputstream = new FileOutputStream(file);
                    try {
                        byte abyte0[] = new byte[4096];
                        int k;
                        while ((k = inputstream.read(abyte0)) >= 0)
                            outputstream.write(abyte0, 0, k);
                    } catch (Exception exception) {
                        // A write error returns before version 4 is stored, so the next launch
                        // tries again.
                        outputstream.close();
                        return;
                    }
                }
                activity.prefsEditor.putString("enginejarmd5", "9b43a0ef146aa5ba1bc02e6f92eb104f");
                activity.prefsEditor.commit();
            } catch (Exception exception1) {
                String aw = (new StringBuilder()).append(" copy engine failed ****************** ").append(exception1).toString();
                return;
            }
            activity.prefsEditor.putInt("engineJarVersionCode", 4);
            activity.prefsEditor.commit();
        }
    }

    /**
     * Copies the packaged native library to the files folder once; an existing copy is never
     * replaced.
     */
    static void copyEngineLibrary(GameEntry2Activity activity) {
        String enginePath = (new StringBuilder()).append("/data/data/").append(activity.getPackageName()).append("/files/libzzcsengine.so").toString();
        File file = new File(enginePath);
        try {
            if (!file.exists()) {
                String libPath = (new StringBuilder()).append("/data/data/").append(activity.getPackageName()).append("/lib/libzzcs.so").toString();
                InputStream inputstream = new FileInputStream(new File(libPath));
                OutputStream outputstream = new FileOutputStream(file);
                try {
                    byte abyte0[] = new byte[4096];
                    int k;
                    while ((k = inputstream.read(abyte0)) >= 0)
                        outputstream.write(abyte0, 0, k);
                } catch (Exception exception) {
                    outputstream.close();
                }
            }
        } catch (Exception exception1) {
            String aw = (new StringBuilder()).append(" copy engine failed ****************** ").append(exception1).toString();
        }
    }

    // Copies the ROM, config and emulator core that match the packaged game type.
    static void initGameResources(GameEntry2Activity activity) {
        if (activity.gameType == 2) {
            // Every failure jumps to the end of this block, so the NES engine marker is written
            // only after a full core unpack.
            nesSetup: {
                try {
                    AppConfig.ensureDir(AppConfig.getRomDir(activity.apkId));
                    String filePath = (new StringBuilder()).append(AppConfig.getRomDir(activity.apkId)).append(activity.romName).append(".nes").toString();

                    File file = new File(filePath);
                    if (file.exists() && file.length() == 0L)
                        file.delete();
                    if (!file.exists()) {
                        InputStream inputstream = activity.getAssets().open((new StringBuilder()).append(activity.romName).append(".nes").toString());
                        OutputStream outputstream = new FileOutputStream(file);
                        try {
                            byte abyte0[] = new byte[4096];
                            int k;
                            while ((k = inputstream.read(abyte0)) >= 0)
                                outputstream.write(abyte0, 0, k);
                        } catch (Exception exception) {
                            outputstream.close();
                            break nesSetup;
                        }
                    }
                } catch (IOException ioexception) {
                    break nesSetup;
                }
                try {
                    int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    File file1 = new File((new StringBuilder()).append(AppConfig.getRomDir(activity.apkId)).append("config.xml").toString());
                    if (!activity.prefs.getBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), false) || !file1.exists()) {
                        if (file1.exists())
                            file1.delete();
                        InputStream inputstream1 = activity.getAssets().open("config.xml");
                        OutputStream outputstream1 = new FileOutputStream(file1);
                        try {
                            byte abyte1[] = new byte[4096];
                            int l;
                            while ((l = inputstream1.read(abyte1)) >= 0)
                                outputstream1.write(abyte1, 0, l);
                            outputstream1.close();
                        } catch (Exception exception1) {
                            outputstream1.close();
                        }
                        activity.prefsEditor.putBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), true);
                        activity.prefsEditor.commit();
                    }
                } catch (Exception exception2) {
                }
                try {
                    // An existing libnes.so skips unpacking core2.zip and also skips the marker.
                    if (new File((new StringBuilder()).append("/data/data/").append(activity.getPackageName()).append("/files/").append("libnes.so").toString()).exists())
                        break nesSetup;
                    java.util.zip.ZipEntry zipentry = null;
                    InputStream inputstream2 = activity.getAssets().open("core2.zip");
                    ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(inputstream2));

                    String basePath = (new StringBuilder()).append("/data/data/").append(activity.getPackageName()).append("/files").toString();
                    String entryPath = null;

                    while ((zipentry = zipinputstream.getNextEntry()) != null) {
                        if (!zipentry.isDirectory()) {
                            entryPath = (new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString();
                            FileOutputStream fileoutputstream = new FileOutputStream(entryPath);
                            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream, 4096);
                            byte abyte2[] = new byte[4096];
                            int i1;
                            while ((i1 = zipinputstream.read(abyte2, 0, 4096)) != -1)
                                bufferedoutputstream.write(abyte2, 0, i1);
                            bufferedoutputstream.flush();
                            bufferedoutputstream.close();
                        } else {
                            new File((new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString()).mkdirs();
                        }
                    }
                    zipinputstream.close();
                } catch (Exception exception3) {
                    activity.handler.post(new InitFailedToast(activity));
                    exception3.printStackTrace();
                    break nesSetup;
                }
                activity.prefsEditor.putInt("enginever_nes", 1);
                activity.prefsEditor.commit();
            }
        } else if (activity.gameType == 1) {
            activity.initMameResources();
        } else if (activity.gameType == 3) {
            activity.initSnesResources();
        } else if (activity.gameType == 4) {
            try {
                // Flash preparation runs only when the com.adobe.flashplayer package is found;
                // otherwise the user is told on the UI thread.
                if (activity.getPackageManager().getPackageInfo("com.adobe.flashplayer", 0) != null)
                    activity.flashInstalled = true;
            } catch (Exception exception4) {
            }
            if (activity.flashInstalled) {
                // flashSetupRunning is set for the duration of preparation so launchGame does not
                // open the player against half-written files.
                activity.flashSetupRunning = true;
                activity.prepareFlashPlayer();
                activity.flashSetupRunning = false;
            } else {
                activity.handler.post(new FlashPluginPromptRunnable(activity));
            }
        } else if (activity.gameType == 5) {
            activity.initMdResources();
        } else if (activity.gameType == 6) {
            activity.initGbaResources();
        }
        GameEngineUtil.copyIcon(activity.context);
    }

    public final void applyConfig() {
        try {
            this.loadRemoteConfig();
        } catch (Exception exception) {
            String aw = (new StringBuilder()).append(" load mob config by thread exception ******").append(exception).append(" ").append(configLoaded).toString();
        }
        if (controllerTypeOverride != -1) {
            controllerType = controllerTypeOverride;
            AppConfig.defaultSelection = controllerTypeOverride;
        }

        // An empty enterHappyBayLink means the remote values have not arrived; only a non-empty
        // value lets the run-count and install-date rules below change openAppCenter.
        if ((enterHappyBayLink.length()>0)) {
            if (enterHappyBayLink.equals("on")) {
                if (runCount>=runCountLimit)
                    openAppCenter = true;
            }
            if (openAppCenterBeforeDate!=0) {
                // The install date must fall strictly between the two bounds, so a date equal to
                // either bound does not open the app center; both are yyyyMMdd integers such as
                // 20240105.
                if ((installDate<openAppCenterBeforeDate) && (installDate>openAppCenterAfterDate))
                    openAppCenter = true;
            }

            if ((openMoreGameList!=null) && (openMoreGameList.equals("off"))) {
                moreGameListEnabled = false;
            }

            enableAppCenter();
            configLoaded = true;
        } else if (!configLoaded)
            this.handler.postDelayed(new GameEntry2InitRunnable(this), 1000);
    }

    /**
     * Only key release (action 1) of Back (code 4) is handled here, by asking before quitting;
     * everything else passes on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        int i = event.getAction();
        if (i == 1) {
            int j = event.getKeyCode();
            switch (j) {
                case 4:
                    final AlertDialog hmm;
                    hmm = (new android.app.AlertDialog.Builder(this)).create();
                     hmm.setMessage("Are you sure to quit?");
                    hmm.setButton(getText(R.string.btn_yes), new FinishActivityClickListener(this, hmm));
                    hmm.setButton2(getText(R.string.btn_no), new DismissDialogClickListener(this, hmm));
                    hmm.show();
                break;

            default:
                flag = super.dispatchKeyEvent(event);
                break;
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ConfigLoader.reset(this);
        FullscreenAdManager.getInstance(this).start(this);
        setContentView(R.layout.game_entry_2);
        context = this;
        File file = new File(storagePath);
        // All setup depends on writable external storage; without it only the no-SD dialog is
        // shown and none of the fields below are initialised.
        if (file.exists() && file.canWrite()) {
            // Mode 0 opens the preferences file private to this app.
            prefs = getSharedPreferences("appcenter_prefs", 0);
            prefsEditor = prefs.edit();
            AppUtils.setContext(this);
            AppUtils.zzcsOnAppStart(this);
            MobclickAgent.a();
            MobclickAgent.updateOnlineConfig(this);
            runCount = prefs.getInt("runcount", 0);
            // The run count is incremented and committed before anything else reads it, so the
            // first launch sees 1 and the first-run steps (new-user event, dpad option, CPU check,
            // install date) fire exactly once per data wipe.
            runCount = 1 + runCount;
            prefsEditor.putInt("runcount", runCount);
            prefsEditor.commit();
            if (runCount==1)
                MobclickAgent.onEvent(this, "newuser", getPackageName());
            parseConfig();
            this.createDirectories();

            DisplayMetrics m = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(m);
            AppConfig.dpiBase = m.densityDpi;
            InputAssets.referenceDpi = m.densityDpi;
            this.loadRemoteConfig();
            long lastLaunchTime = System.currentTimeMillis();
            prefsEditor.putLong("lastruntime", lastLaunchTime);
            prefsEditor.commit();
            new Handler().post(new GameEntry2StartServiceRunnable(this));
            // The CPU check runs only on the first launch; a slow result is saved to the default
            // preferences and then persists across later runs.
            if (runCount==1)
                checkCpuFreq();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The display height goes into spareLimit and the width into spareIndex;
            // prepareFlashPlayer uses them as the SWF width and height when the header reports 0.
            RomPaths.spareLimit = dm.heightPixels;
            RomPaths.spareIndex = dm.widthPixels;

            // The remote controller type, when present, replaces the value parsed from the
            // packaged config.xml; -1 marks it as absent.
            if (controllerTypeOverride != -1) {
                controllerType = controllerTypeOverride;
                AppConfig.defaultSelection = controllerTypeOverride;
            }

            //save emulator settings
            if (AppConfig.showAds) {
                saveEmulatorSettings();
            }

            // The install date is written only on the first run, so later launches keep the
            // original value read back below.
            if (runCount==1) {
                Calendar c = Calendar.getInstance();
                Integer nowYear = c.get(Calendar.YEAR);
                Integer nowMonth = c.get(Calendar.MONTH);
                Integer nowDay = c.get(Calendar.DATE);
                String currentDay = String.format("%02d", nowDay);
                String currentMonth = String.format("%02d", nowMonth+1);
                // The date is packed as yyyyMMdd so integer comparison orders dates: year 2024,
                // month index 0 and day 5 give "2024"+"01"+"05" = 20240105; Calendar months start
                // at 0, hence the +1.
                String cateStr = nowYear.toString()+currentMonth+currentDay;
                int nowDate = Integer.parseInt(cateStr);
                prefsEditor.putInt("installdate", nowDate);
                prefsEditor.commit();
            }

            // A stored value of 0 means no install date was recorded; with a nonzero lower bound
            // of 0 it never satisfies installDate > openAppCenterAfterDate.
            installDate = prefs.getInt("installdate", 0);

            boolean preloadWebView = false;
            // The direct applyConfig call below is skipped only when both remote links are already
            // non-empty at this point.
            if ((enterHappyBayLink.length()!=0) && (moreLink.length()!=0))
                preloadWebView = true;
            else {
                preloadWebView = false;
            }

            if (moreLink.length()==0)
                moreLink = "";

            if (enterHappyBayLink.equals("on")) {
                if (runCount>=runCountLimit)
                    openAppCenter = true;
            }

            if (openAppCenterBeforeDate!=0) {
                if ((installDate<openAppCenterBeforeDate) && (installDate>openAppCenterAfterDate))
                    openAppCenter = true;
            }

            if ((openMoreGameList!=null) && (openMoreGameList.equals("off")))
                moreGameListEnabled = false;

            happyBayLaunched = prefs.getBoolean("HappyBayLaunchedAlready", false);
            if (preloadWebView == false)
                applyConfig();

            new Thread(new GameEntry2ServerConfigRunnable(this)).start();
            enableAppCenter();

            // gameFrame, statusText and progressBar are assigned only here, after the loaders and
            // config steps above, so those steps must not touch the views.
            gameFrame = findViewById(R.id.gameentry_frame);
            gameFrame.setOnClickListener(new GameEntry2ClickListener(this));
            LinearLayout adsFrame = (LinearLayout) findViewById(R.id.adv_container);

            statusText = (TextView) findViewById(R.id.init_status);
            progressBar = (ProgressBar) findViewById(R.id.init_progress);
            progressBar.setProgress(0);
            progressBar.setMax(100);

            // Type 5 with auto update uses a 100 ms loading window; every other case shows the
            // rect ad and waits up to 15 seconds.
            if (gameType == 5 && AppConfig.autoUpdateEnabled == true)
                showLoading(100, 100);
            else {
                AdLayout adRectAd = new AdLayout(this, AdType.Rect, "enterad", AdPosition.None);
                adRectAd.setListener(new ProgressAdListener(this));
                LinearLayout.LayoutParams loLp;
                loLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 49);
                adsFrame.addView(adRectAd, loLp);

                showLoading(15000, 15000);
            }


            resourcesLoading = true;
            new GameLoadTask(this, this, new AutoLaunchListener(this)).execute();
        } else {
            AlertDialog dlg = (new android.app.AlertDialog.Builder(this)).create();
            dlg.setIcon(android.R.drawable.ic_dialog_alert);
            dlg.setTitle(getText(R.string.remote_in_noSD_title));
            dlg.setMessage(getText(R.string.remote_in_noSD));
            dlg.setButton(getText(R.string.btn_ok), new ExitClickListener(this));
            dlg.show();
        }
    }

    @Override
    public void onDestroy() {
        // Setting configLoaded stops further delayed retries of applyConfig after this activity is
        // gone.
        this.configLoaded = true;
        this.destroyed = true;
        super.onDestroy();
    }

    static {
        // The native library is loaded when the class loads, before any instance is created.
        System.loadLibrary("zzcs");
    }
}
