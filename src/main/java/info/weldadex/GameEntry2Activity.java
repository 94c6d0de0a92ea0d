/*
 * Starts a packaged game. On creation it checks that external storage is writable and counts runs
 * in the "appcenter_prefs" preferences. It then reads the bundled config.xml into the game fields
 * and AppConfig statics, merges analytics online parameters into the app-center flags, and shows a
 * loading screen with a progress bar and, in most cases, a rectangle ad. The static helpers take
 * the activity explicitly: initGameResources picks a copy routine by gameType to lay out the ROM,
 * config.xml and emulator core from assets, and launchGame publishes the game details to
 * AppConfig, opens the game or Flash player activity and finishes. parseConfig must run before
 * createDirectories and the copy routines, since they build paths from apkId and romName.
 */
package info.weldadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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

/**
 * Fields left package-private are read and written by the static helpers below, which receive the
 * activity as a parameter instead of using this.
 */
public class GameEntry2Activity extends Activity {

    /**
     * Set to this in onCreate; checkCpuFreq, parseConfig, prepareFlashPlayer, launchGame and
     * initGameResources use it, so each of them needs onCreate to have run first.
     */
    Context context;
    /**
     * The status line and progress bar are looked up late in onCreate; showLoading writes to both,
     * so it must not be called before those lookups.
     */
    TextView statusText;

    ProgressBar progressBar;
    /**
     * Clickable frame of the entry screen; launchGame hides it before starting the next activity.
     */
    View gameFrame;

    /**
     * This file only writes the start time, delay and loadTimeoutMs; together they describe the
     * current loading phase set up by showLoading.
     */
    long loadStartTime;
    long loadDelayMs;

    /**
     * suggestUrl and initialUrl are computed once at construction from the value held then, so
     * assigning suggestBaseUrl later changes neither of them.
     */
    public String suggestBaseUrl = "http://cdn.example/suggest/";
    public String suggestUrl = suggestBaseUrl + "suggest.xml";
    /**
     * Captured at construction; onCreate runs its whole setup only if this directory exists and
     * can be written.
     */
    private final String storagePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Raised by the run-count and install-date rules in onCreate and applyConfig and set from the
     * server response in loadServerConfig; enableAppCenter turns it into AppConfig.fullscreen.
     */
    public boolean openAppCenter = false;
    /**
     * Cleared when the openMoreGameList remote value is exactly "off"; nothing in this class sets
     * it back to true.
     */
    public boolean moreGameListEnabled = true;
    /**
     * True only while initGameResources runs prepareFlashPlayer; launchGame checks it before
     * opening the Flash player.
     */
    boolean flashSetupRunning;
    /**
     * Becomes true only when the package manager finds the Flash player package; it is never
     * cleared.
     */
    boolean flashInstalled;

    /**
     * Remote text value: "on" enables the run-count rule, an empty value is what applyConfig
     * treats as not yet loaded, and a lookup exception stores "off".
     */
    private String enterHappyBayLink = "";
    private String moreLink = "";

    /**
     * Comes from the ControllerType tag and is replaced by controllerTypeOverride whenever that is
     * not -1, which is its value when the remote parameter is missing or not a number.
     */
    private int controllerType;
    private int controllerTypeOverride = -1;

    /**
     * Dates held as numbers made of the year, a two-digit month and a two-digit day, so a later
     * day compares larger. installDate is stored on the first run, and the app-center window is
     * open for install dates strictly between the after and before bounds.
     */
    private int openAppCenterBeforeDate = 0;
    private int openAppCenterAfterDate = 0;
    private int installDate = 0;
    /**
     * runCount is this launch's ordinal, 1 on the first launch; with runCountLimit at its fallback
     * of 0, every run passes the run-count rule.
     */
    private int runCount = 0;
    private int runCountLimit = 0;

    /**
     * Remote text values; a lookup failure stores "" for openMoreGameList and "off" for the other
     * two.
     */
    private String openMoreGameList = "";
    private String forceGotoCenterWhenStart = "";
    private String gotoCenterWhenStart = "";

    /**
     * Stops applyConfig from scheduling further retries; set when the link value arrives and also
     * in onDestroy.
     */
    private boolean configLoaded = false;
    /**
     * Loaded from the HappyBayLaunchedAlready preference; like openAppCenter, it makes
     * enableAppCenter set fullscreen.
     */
    private boolean happyBayLaunched = false;

    private long loadTimeoutMs;


    private Vector entries = new Vector();

    /**
     * The "appcenter_prefs" store for counters, markers and cached values, kept apart from the
     * default preferences that hold emulator settings. It is assigned only when storage is
     * writable. One editor is shared by every method, so a put is saved by whichever commit runs
     * next on it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Filled by parseConfig from config.xml. gameType selects the branch in initGameResources: 1,
     * 2, 3, 5 and 6 copy an emulator core, and 4 prepares Flash. romName and apkId name the ROM
     * file and its directory.
     */
    int gameType;
    String apkId;
    String romName;
    String gameName;

    /**
     * Created together with the activity, so the runnables posted to it and the what-0 messages
     * from showLoading run on the thread that built it, which for an activity is the main thread.
     */
    Handler handler = new GameEntry2ProgressHandler(this);

    private boolean initDone = false;
    private boolean initFailed = false;

    boolean destroyed = false;
    boolean loading = false;
    boolean entryDone = false;
    /**
     * Volatile so that a write made on one thread is seen on another; onCreate sets it just before
     * starting the load task.
     */
    volatile boolean resourcesLoading = false;

    private String initialUrl = suggestUrl;

    private final int stateIdle;
    private final int stateRunning;

    public GameEntry2Activity() {
        stateIdle = 0;
        stateRunning = 1;
    }

    /**
     * Marks loading, records the timing values and shows the progress UI, then queues two what-0
     * messages, one after 100 ms and one after delay. With showLoading(15000, 15000) they arrive
     * at about 0.1 s and 15 s; with showLoading(100, 100) both arrive together at about 0.1 s.
     */
    private void showLoading(long delay, long duration) {
        this.loading = true;
        this.loadDelayMs = delay;
        this.loadTimeoutMs = duration;

        this.loadStartTime = System.currentTimeMillis();

        this.progressBar.setVisibility(View.VISIBLE);
        this.statusText.setText("Loading ...");

        this.handler.sendEmptyMessageDelayed(0, 100);
        this.handler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * Reads cpu0's maximum frequency in kHz through a cat command. When it is below 900000 (900
     * MHz), the level-3 performance option is stored in the default preferences. The raw value
     * goes to prefsEditor without a commit; onCreate calls this only on the first run, and that
     * run's install-date commit then saves it.
     */
    private void checkCpuFreq() {
        CommandRunner cmdRunner = new CommandRunner();
        try {
            String output = cmdRunner.runCommand(new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"}, "/system/bin/");
            // Starting at the full length keeps the whole string when every character is a digit;
            // for the output "1512000\n" the loop stops at index 7 and yields 1512000.
            int end = output.length();

            // keep only the leading digits of the reported frequency
            for (int i = 0; i < output.length(); i++) {
                char c = output.charAt(i);
                if ((c>='0') && (c<='9'))
                    continue;
                end = i;
                break;
            }
            String match = output.subSequence(0, end).toString();
            int freq = 0;

            // Output that begins with a non-digit gives an empty match and leaves freq at 0, which
            // is below the threshold and so selects level 3. A digit run too long for an int makes
            // parseInt throw, and the catch skips both writes.
            if ((match!=null) && (match.length()>0))
                freq = Integer.parseInt(match);

            prefsEditor.putInt("cpufreq", freq);

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor defaultEditor = defaultPrefs.edit();

            // Example: 800000 writes performanceLevel3, while 1512000 writes nothing and leaves
            // any earlier performance_options value in place.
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
        // When keymap.xml is absent or unreadable the map is empty, so no key is written, though
        // the commit still runs.
        Map allKeys = loadKeymap();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor settingsEditor = sharedPrefs.edit();

        ArrayList<String> keyList = new ArrayList<String>();
        keyList.addAll(Arrays.asList(EmulatorSettings.gamepadKeyNames));

        for (String keyname : keyList) {
            // The keycode stays an Integer, so a name that is not in the keymap gives null and is
            // skipped instead of being written as 0.
            Integer iKeycode = (Integer)allKeys.get(keyname);
            if (iKeycode != null) {
                settingsEditor.putInt(keyname, iKeycode.intValue());
            }
        }
        settingsEditor.commit();
    }

    /**
     * Parses keymap.xml in the storage root's .zzcs folder into name-to-keycode pairs taken from
     * <key name="...">number</key> elements. A missing file returns an empty map. A parse error
     * ends reading but keeps the pairs gathered so far, because the map is returned after the
     * finally block.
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

            for (int eventType = parser.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT;
                 eventType = parser.next()) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("key")) {
                            String name = parser.getAttributeValue(null, "name");
                            try {
                                // nextText returns the element's text and the Integer constructor
                                // does not trim it, so " 29" or "A" is dropped by the empty catch.
                                // A repeated name keeps the last value put, and a key without a
                                // name attribute is stored under null.
                                Integer keyCode = new Integer(parser.nextText());
                                map.put(name, keyCode);
                            } catch (NumberFormatException e) {
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (bis != null) bis.close();
            } catch (Exception e) {
            }
        }
        return map;
    }

    /**
     * Reads each analytics online parameter in its own try block, so one failure does not skip the
     * rest. Numeric values go through parseInt, so a missing or non-numeric value throws and the
     * fallback of 0 or -1 is kept; text values fall back to "off" or "".
     */
    private void loadRemoteConfig() {
        try {
            enterHappyBayLink = MobclickAgent.getConfigParams(this, "enterHappyBayThroughLink");
        } catch (Exception exception) {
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
            // Example: with a limit of 3, runs 1 and 2 fail the run-count rule and run 3 passes
            // it; with the fallback of 0, every run passes.
            runCountLimit = Integer.parseInt(MobclickAgent.getConfigParams(this, "openHappyBayRunCountLimit"));

            MobclickAgent.updateOnlineConfig(this);
        } catch (Exception exception) {
            runCountLimit = 0;
        }

        // Requests fresh online parameters; this method only uses what getConfigParams returns
        // when it is called, and applyConfig calls it again on later attempts.
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * Sets AppConfig.fullscreen to true when openAppCenter or happyBayLaunched is true; otherwise
     * it leaves the flag as it was and never resets it to false.
     */
    final void enableAppCenter() {
        if (!openAppCenter && !happyBayLaunched) {
        } else {
            AppConfig.fullscreen = true;
        }
        return;
    }

    /**
     * Runs only when external storage reports "mounted". After copying the gamepad resources it
     * stops if a non-empty flash.swf is already in the ROM directory. Otherwise it joins the split
     * flash assets into a temporary zip, extracts that into the ROM directory and deletes it,
     * copies config.xml, and writes flash_normal.html and flash_scaled.html from the flash.html
     * template.
     */
    final void prepareFlashPlayer() {
        File entryFile = null;
        FileOutputStream fileoutputstream = null;
        AssetManager assetmanager = null;
        File flashZip = null;
        if (!Environment.getExternalStorageState().equals("mounted")) {
        } else {
            GameEngineUtil.copyGamePadRes(context);

            File swfFile = new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append("/flash.swf").toString());
            if ((swfFile.exists()) && (swfFile.length() > 0L)) {
            } else {
                // createDirectories makes the base, roms and ROM directories that the extraction
                // below writes into.
                createDirectories();

                assetmanager = getAssets();
                flashZip = new File(FlashPaths.flashZipPath);
                if (flashZip.exists()) {
                    flashZip.delete();
                }
                try {
                    // the flash package is stored in split assets flash00, flash01, ...
                    fileoutputstream = new FileOutputStream(flashZip);
                    for (int i = 0; i < RomPaths.flashPartCount; i++) {
                        try {
                            // Asset names come from string concatenation, so i = 0 to 9 gives
                            // flash00 to flash09 and i = 12 would give flash012. A missing part
                            // closes the stream and ends the loop, leaving a zip built from the
                            // earlier parts.
                            InputStream inputstream = assetmanager.open((new StringBuilder()).append("flash0").append(i).toString());
                            byte buffer[] = new byte[4096];
                            int count;
                            while ((count = inputstream.read(buffer)) >= 0) {
                                fileoutputstream.write(buffer, 0, count);
                            }
                            fileoutputstream.flush();
                            inputstream.close();
                        } catch (Exception e) {
                            fileoutputstream.close();
                            break;
                        }
                    }
                    fileoutputstream.close();

                    // Directory entries are created with mkdirs. Each file entry is written under
                    // the ROM directory with its parent folders created first, so an entry whose
                    // directory entry comes later, or not at all, still gets a folder.
                    ZipFile zipfile = new ZipFile(FlashPaths.flashZipPath);
                    for (Enumeration enumeration = zipfile.entries(); enumeration.hasMoreElements(); ) {
                        ZipEntry zipentry = (ZipEntry)enumeration.nextElement();
                        if (zipentry.isDirectory())
                            (new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append(File.separator).append(zipentry.getName()).toString())).mkdirs();
                        else {
                            BufferedInputStream bufferedinputstream = new BufferedInputStream(zipfile.getInputStream(zipentry));
                            entryFile = new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append(File.separator).append(zipentry.getName()).toString());
                            File parentDir = entryFile.getParentFile();
                            if (parentDir != null && !parentDir.exists())
                                parentDir.mkdirs();
                            FileOutputStream entryOutput = new FileOutputStream(entryFile);
                            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(entryOutput, 4096);
                            byte buffer[] = new byte[4096];
                            int chunkCount = 0;
                            int count;
                            while ((count = bufferedinputstream.read(buffer, 0, 4096)) != -1) {
                                bufferedoutputstream.write(buffer, 0, count);
                                chunkCount++;
                                // With 4096-byte reads, an explicit flush happens after every
                                // fifth read, so at most 20480 bytes pass between explicit
                                // flushes.
                                if (chunkCount % 5 == 0)
                                    bufferedoutputstream.flush();
                            }
                            bufferedoutputstream.flush();
                            bufferedoutputstream.close();
                            bufferedinputstream.close();
                        }
                    }

                    zipfile.close();
                    // After a successful extraction only the extracted files remain. A failure to
                    // open or read the zip lands in the catches below and leaves the zip on disk,
                    // and setup continues with config.xml and the HTML files.
                    flashZip = new File(FlashPaths.flashZipPath);
                    if (flashZip.exists())
                        flashZip.delete();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // Copies the packaged config.xml next to flash.swf; any failure is ignored and
                    // the HTML steps still run.
                    File configFile = new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append("/config.xml").toString());
                    InputStream configInput = assetmanager.open("config.xml");
                    OutputStream configOutput = new FileOutputStream(configFile);
                    try {
                        byte buffer[] = new byte[4096];
                        int count;
                        while ((count = configInput.read(buffer)) >= 0)
                            configOutput.write(buffer, 0, count);
                        configOutput.close();
                    } catch (Exception e) {
                        configOutput.close();
                    }
                } catch (Exception e) {
                }
                // The width and height from the SWF header size the HTML page; a header value of 0
                // is treated as unknown and replaced by a screen dimension.
                SwfHeader swfheader = SwfHeader.read((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append("/flash.swf").toString());
                int flashWidth = 0;
                int flashHeight = 0;
                if (swfheader.height == 0)
                    flashHeight = RomPaths.screenWidth;
                else
                    flashHeight = swfheader.height;
                if (swfheader.width == 0)
                    flashWidth = RomPaths.screenHeight;
                else
                    flashWidth = swfheader.width;
                BufferedInputStream reader = null;
                String html = null;
                try {
                    reader = new BufferedInputStream(assetmanager.open("flash.html"));
                    // The template is read into a buffer sized by available() and decoded with the
                    // platform default charset; a failed open leaves html null.
                    byte buffer[] = new byte[reader.available()];
                    while (reader.read(buffer) != -1);
                    html = new String(buffer);
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } finally {
                    try {
                        if (reader != null)
                            reader.close();
                    } catch (IOException e) {
                    }
                }
                if ((html != null) && (html.length() > 0)) {
                    // computeScaledSize receives the height and then the width; size[0] fills
                    // screen_height and size[1] fills screen_width. replaceAll treats each
                    // placeholder as a pattern, but they contain only letters and underscores, so
                    // they match literally. swf_path and flash_name both become flash.swf.
                    int size[] = FlashUtils.computeScaledSize(flashHeight, flashWidth);
                    html = html.replaceAll("screen_height", String.valueOf(size[0])).replaceAll("screen_width", String.valueOf(size[1])).replaceAll("swf_path", "flash.swf").replaceAll("flash_name", "flash.swf");
                }
                File normalHtmlFile = new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append("/flash_normal.html").toString());
                FileWriter filewriter = null;
                try {
                    if (normalHtmlFile.exists())
                        normalHtmlFile.delete();
                    else
                        normalHtmlFile.createNewFile();
                    filewriter = new FileWriter(normalHtmlFile);
                    // If the template could not be read, html is null here, and write throws; that is
                    // caught below, so no HTML file is written.
                    filewriter.write(html);
                    filewriter.flush();
                } catch (Exception e) {
                } finally {
                    try {
                        if (filewriter != null)
                            filewriter.close();
                    } catch (IOException e) {
                    }
                }
                // The template is read again because the first pass replaced its placeholders. If
                // this read fails, html still holds the first pass's text, and that text is
                // written as the scaled file.
                reader = null;
                try {
                    reader = new BufferedInputStream(assetmanager.open("flash.html"));
                    byte buffer[] = new byte[reader.available()];
                    while (reader.read(buffer) != -1);
                    html = new String(buffer);
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } finally {
                    try {
                        if (reader != null)
                            reader.close();
                    } catch (IOException e) {
                    }
                }
                if ((html != null) && (html.length() > 0)) {
                    int size[] = FlashUtils.computeScaledSize(flashHeight, flashWidth);
                    // Each scaled size is divided by 1.5 as a double, so the text keeps a decimal
                    // part: 480 becomes "320.0" and 720 becomes "480.0".
                    html = html.replaceAll("screen_height", String.valueOf(size[0] / 1.5D)).replaceAll("screen_width", String.valueOf(size[1] / 1.5D)).replaceAll("swf_path", "flash.swf").replaceAll("flash_name", "flash.swf");
                }
                File scaledHtmlFile = new File((new StringBuilder()).append(RomPaths.getRomPath(apkId)).append("/flash_scaled.html").toString());
                filewriter = null;
                try {
                    if (scaledHtmlFile.exists())
                        scaledHtmlFile.delete();
                    else
                        scaledHtmlFile.createNewFile();
                    filewriter = new FileWriter(scaledHtmlFile);
                    filewriter.write(html);
                    filewriter.flush();
                } catch (Exception e) {
                } finally {
                    try {
                        if (filewriter != null)
                            filewriter.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Clears the loading flag and returns false in every case.
     */
    static boolean stopLoading(GameEntry2Activity activity) {
        activity.loading = false;
        return false;
    }

    /**
     * Joins the split ROM assets into <romName>.zip in the MAME ROM directory. It then copies
     * config.xml into the game's ROM directory when due and extracts core1.zip into the app's
     * files directory unless libMAME4all.so is already there. The enginever_mame marker is written
     * only on the run that extracts the core, because an existing core returns before it.
     */
    final void initMameResources() {
            boolean partMissing = false;
            try {
                AppConfig.ensureDir(AppConfig.getMameRomDir());
                AppConfig.ensureDir(AppConfig.getRomDir(apkId));

                OutputStream outputstream = null;

                String filePath = AppConfig.getMameRomDir() + romName +".zip";

                File file = new File(filePath);
                // A zero-length file is deleted so the join runs again; a non-empty file is kept
                // as it is.
                if (file.exists() && file.length() == 0L) {
                    file.delete();
                }

                if (!file.exists()) {
                    outputstream = new FileOutputStream(file);

                    // the ROM is stored in split assets gamerom<k><l>
                    for (int k = 0; k < 10 && !partMissing; k++) {
                        // The nested loops open gamerom00, gamerom01 up to gamerom09, then
                        // gamerom10 and so on up to gamerom99. The first missing name stops both
                        // loops: with parts gamerom00 to gamerom12, the join ends when gamerom13
                        // fails, after 13 parts. Parts after a gap are never read.
                        for (int l = 0; l < 10 && !partMissing; l++)
                            try {
                                String partPrefix = (new StringBuilder()).append("gamerom").append(k).toString();
                                InputStream inputstream = getResources().getAssets().open((new StringBuilder()).append(partPrefix).append(l).toString());
                                byte buffer[] = new byte[4096];
                                int count;
                                while ((count = inputstream.read(buffer)) >= 0)
                                    outputstream.write(buffer, 0, count);
                            } catch (Exception e) {
                                outputstream.close();
                                partMissing = true;
                            }
                    }
                }
            } catch (Exception e) {
                // A failure here posts the failure toast but does not return, so config and core
                // setup still run.
                handler.post(new InitFailedToast(this));
            }

            try {
            // A failure anywhere in this block, including the package lookup, skips the config
            // copy silently.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            OutputStream configOutput = null;
            File configFile = new File((new StringBuilder()).append(AppConfig.getRomDir(apkId)).append("config.xml").toString());
            // config.xml is recopied when it is absent or when the init_<versionCode> flag is
            // unset, so each new version code recopies it once; for version code 12 the key is
            // init_12.
            boolean copyConfig = (!configFile.exists() || !prefs.getBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), false));
            if (copyConfig) {
                InputStream configInput = null;
                if (configFile.exists())
                    configFile.delete();
                configInput = getAssets().open("config.xml");
                configOutput = new FileOutputStream(configFile);
                try {
                    byte buffer[] = new byte[4096];
                    int count;
                    while ((count = configInput.read(buffer)) >= 0)
                        configOutput.write(buffer, 0, count);
                    configOutput.close();
                } catch (Exception e) {
                    configOutput.close();
                }
                prefsEditor.putBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), true);
                prefsEditor.commit();
            }
        } catch (Exception e) {
        }

        try {
            // Only the presence of the core library is checked, so a core already on disk is never
            // replaced here.
            if (new File((new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("libMAME4all.so").toString()).exists()) {
                return;
            } else {
                java.util.zip.ZipEntry zipentry = null;
                // ZipInputStream reads core1.zip straight from the asset stream, so no temporary
                // copy of the archive is written.
                InputStream coreInput = getAssets().open("core1.zip");
                ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(coreInput));

                String basePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files").toString();
                String entryPath = null;
                File entryFile = null;

                // File entries are written directly under files/ by their stored names, and
                // directory entries become folders. The marker below is reached only when every
                // entry has been extracted without an exception.
                while ((zipentry = zipinputstream.getNextEntry()) != null) {
                    if (!zipentry.isDirectory()) {
                        entryPath = (new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString();
                        FileOutputStream entryOutput = new FileOutputStream(entryPath);
                        BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(entryOutput, 4096);
                        byte buffer[] = new byte[4096];
                        int count;
                        while ((count = zipinputstream.read(buffer, 0, 4096)) != -1)
                            bufferedoutputstream.write(buffer, 0, count);
                        bufferedoutputstream.flush();
                        bufferedoutputstream.close();
                    } else {
                        entryFile = new File((new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString());
                        entryFile.mkdirs();
                    }
                }
                zipinputstream.close();
            }
        } catch (Exception e) {
            handler.post(new InitFailedToast(this));
            e.printStackTrace();
            return;
        }
        prefsEditor.putInt("enginever_mame", 1);
        prefsEditor.commit();
    }

      /**
       * Copies the single asset <romName>.zip into the ROM directory, then config.xml when due,
       * then extracts core3.zip unless libsnes.so exists. Unlike the MAME routine, a ROM failure
       * posts the toast and returns before config and core setup.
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
                    inputstream = getAssets().open((new StringBuilder()).append(romName).append(".zip").toString());
                    outputstream = new FileOutputStream(file);
                    try {
                        byte buffer[] = new byte[4096];
                        int count;
                        while ((count = inputstream.read(buffer)) >= 0)
                            outputstream.write(buffer, 0, count);
                        inputstream.close();
                        outputstream.close();
                    } catch (Exception e) {
                        outputstream.close();
                        handler.post(new InitFailedToast(this));
                        return;
                    }
                }

        } catch (IOException e) {
            handler.post(new InitFailedToast(this));
            return;
        }
        try {

            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            OutputStream configOutput = null;
            File configFile = new File((new StringBuilder()).append(AppConfig.getRomDir(apkId)).append("config.xml").toString());
            boolean copyConfig = (!configFile.exists() || !prefs.getBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), false));
            if (copyConfig) {
                InputStream configInput = null;
                if (configFile.exists())
                    configFile.delete();
                configInput = getAssets().open("config.xml");
                configOutput = new FileOutputStream(configFile);
                try {
                    byte buffer[] = new byte[4096];
                    int count;
                    while ((count = configInput.read(buffer)) >= 0)
                        configOutput.write(buffer, 0, count);
                    configOutput.close();
                } catch (Exception e) {
                    configOutput.close();
                }
                prefsEditor.putBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), true);
                prefsEditor.commit();
            }
        } catch (Exception e) {
        }

        try {
            // As in the other routines, an existing libsnes.so returns before the enginever_snes
            // marker is written.
            if (new File((new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("libsnes.so").toString()).exists()) {
                return;
            } else {
                java.util.zip.ZipEntry zipentry = null;
                InputStream coreInput = getAssets().open("core3.zip");
                ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(coreInput));

                String basePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files").toString();
                String entryPath = null;
                File entryFile = null;

                while ((zipentry = zipinputstream.getNextEntry()) != null) {
                    if (!zipentry.isDirectory()) {
                        entryPath = (new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString();
                        FileOutputStream entryOutput = new FileOutputStream(entryPath);
                        BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(entryOutput, 4096);
                        byte buffer[] = new byte[4096];
                        int count;
                        while ((count = zipinputstream.read(buffer, 0, 4096)) != -1)
                            bufferedoutputstream.write(buffer, 0, count);
                        bufferedoutputstream.flush();
                        bufferedoutputstream.close();
                    } else {
                        entryFile = new File((new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString());
                        entryFile.mkdirs();
                    }
                }
                zipinputstream.close();
            }
        } catch (Exception e) {
            handler.post(new InitFailedToast(this));
            e.printStackTrace();
            return;
        }
        prefsEditor.putInt("enginever_snes", 1);
        prefsEditor.commit();
    }

    /**
     * Joins gamerom parts into <romName>.gba in the ROM directory, in the same order and with the
     * same stop-at-first-gap rule as the MAME join. It then copies config.xml when due and
     * extracts core6.zip unless a non-empty libgba.so exists. Failures here return without a
     * toast, and an empty libgba.so counts as missing, whereas the other cores are checked for
     * presence only.
     */
    final void initGbaResources() {
        try {
            InputStream partInput = null;
            OutputStream outputstream = null;
            AppConfig.ensureDir(AppConfig.getRomDir(apkId));

            String filePath = (new StringBuilder()).append(AppConfig.getRomDir(apkId)).append(romName).append(".gba").toString();

            File romFile = new File(filePath);
            if (romFile.exists() && romFile.length() == 0L)
                romFile.delete();
            if (!romFile.exists()) {
                outputstream = new FileOutputStream(romFile);
                // the ROM is stored in split assets gamerom<i><j>
                boolean partMissing = false;
                for (int i = 0; i < 10 && !partMissing; i++) {
                    for (int j = 0; j < 10 && !partMissing; j++)
                        try {
                            String partPrefix = (new StringBuilder()).append("gamerom").append(i).toString();
                            partInput = getResources().getAssets().open((new StringBuilder()).append(partPrefix).append(j).toString());
                            byte buffer[] = new byte[4096];
                            int count;
                            while ((count = partInput.read(buffer)) >= 0)
                                outputstream.write(buffer, 0, count);
                        } catch (Exception e) {
                            outputstream.close();
                            partMissing = true;
                        }
                }
            }
        } catch (IOException e) {
            // A ROM failure returns silently, skipping both config and core setup.
            return;
        }
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            OutputStream configOutput = null;
            File configFile = new File((new StringBuilder()).append(AppConfig.getRomDir(apkId)).append("config.xml").toString());
            boolean copyConfig = (!configFile.exists() || !prefs.getBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), false));
            if (copyConfig) {
                InputStream configInput = null;
                if (configFile.exists())
                    configFile.delete();
                configInput = getAssets().open("config.xml");
                configOutput = new FileOutputStream(configFile);
                try {
                    byte buffer[] = new byte[4096];
                    int count;
                    while ((count = configInput.read(buffer)) >= 0)
                        configOutput.write(buffer, 0, count);
                    configOutput.close();
                } catch (Exception e) {
                    configOutput.close();
                }
                prefsEditor.putBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), true);
                prefsEditor.commit();
            }
        } catch (Exception e) {
        }
        try {
        	String corePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("libgba.so").toString();
        	File coreFile = new File(corePath);
            if (coreFile.exists() && coreFile.length() > 0L)
                return;
            java.util.zip.ZipEntry zipentry = null;
            InputStream coreInput = getAssets().open("core6.zip");
            ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(coreInput));

            String basePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files").toString();
            String entryPath = null;
            File entryFile = null;

            while ((zipentry = zipinputstream.getNextEntry()) != null) {
                if (!zipentry.isDirectory()) {
                    entryPath = (new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString();
                    FileOutputStream fileoutputstream = new FileOutputStream(entryPath);
                    BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream, 4096);
                    byte buffer[] = new byte[4096];
                    int count;
                    while ((count = zipinputstream.read(buffer, 0, 4096)) != -1)
                        bufferedoutputstream.write(buffer, 0, count);
                    bufferedoutputstream.flush();
                    bufferedoutputstream.close();
                } else {
                    entryFile = new File((new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString());
                    entryFile.mkdirs();
                }
            }
            zipinputstream.close();
        } catch (Exception e) {
            return;
        }
        prefsEditor.putInt("enginever_gba", 1);
        prefsEditor.commit();
    }

    /**
     * Fetches the settings for this package and version code from the config server and applies
     * two of them. The call blocks until a response or a failure, and the current time in
     * milliseconds is appended as a query so that each request URL differs. Only a 200 response is
     * used; another status code or a null response changes nothing and posts nothing.
     */
    static void loadServerConfig(GameEntry2Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String configUrl = (new StringBuilder()).append("http://config.example/client/1/config/").append(activity.getPackageName()).append("/").append(packageInfo.versionCode).append("/").toString();
            HttpResponse response = HttpClientHelper.get((new StringBuilder()).append(configUrl).append("?").append(System.currentTimeMillis()).toString());
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                String body = EntityUtils.toString(response.getEntity());
                response.getEntity().consumeContent();
                // The body must contain a version object; a missing one throws into the outer
                // catch, which clears openAppCenter.
                JSONObject version = new JSONObject(body).getJSONObject("version");
                try {
                    // A missing topad leaves AppConfig.showTopAd unchanged, while a missing
                    // openappcenter clears openAppCenter.
                    if (version.getBoolean("topad"))
                        AppConfig.showTopAd = true;
                    else
                        AppConfig.showTopAd = false;
                } catch (Exception e) {
                }
                try {
                    // Only the exact text "true" sets the flag; any other value clears it.
                    if (version.getString("openappcenter").equals("true"))
                        activity.openAppCenter = true;
                    else
                        activity.openAppCenter = false;
                } catch (Exception e) {
                    activity.openAppCenter = false;
                }
                // Posted through handler, so the follow-up runs on the main thread after both
                // flags have been set.
                activity.handler.post(new GameEntry2EnableAppCenterRunnable(activity));
            }
        } catch (Exception e) {
            activity.openAppCenter = false;
        }
    }

        /**
         * Follows the same steps as the SNES routine with the MD core: <romName>.zip from assets,
         * config.xml when due, then core5.zip unless libgens.so exists. The marker value written
         * here is 10.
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
                        byte buffer[] = new byte[4096];
                        int count;
                        while ((count = inputstream.read(buffer)) >= 0)
                            outputstream.write(buffer, 0, count);
                        inputstream.close();
                        outputstream.close();
                    } catch (Exception e) {
                        outputstream.close();
                        handler.post(new InitFailedToast(this));
                        return;
                    }
                }

            } catch (IOException e) {
                handler.post(new InitFailedToast(this));
                return;
            }

        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            OutputStream configOutput = null;
            File configFile = new File((new StringBuilder()).append(AppConfig.getRomDir(apkId)).append("config.xml").toString());
            boolean copyConfig = (!configFile.exists() || !prefs.getBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), false));
            if (copyConfig) {
                InputStream configInput = null;
                if (configFile.exists())
                    configFile.delete();
                configInput = getAssets().open("config.xml");
                configOutput = new FileOutputStream(configFile);
                try {
                    byte buffer[] = new byte[4096];
                    int count;
                    while ((count = configInput.read(buffer)) >= 0)
                        configOutput.write(buffer, 0, count);
                    configOutput.close();
                } catch (Exception e) {
                    configOutput.close();
                }
                prefsEditor.putBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), true);
                prefsEditor.commit();
            }
        } catch (Exception e) {
        }

        try {
            // An existing libgens.so returns before the marker, so enginever_md is written only on
            // the run that extracts the core.
            if (new File((new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("libgens.so").toString()).exists()) {
                return;
            } else {
                java.util.zip.ZipEntry zipentry = null;
                InputStream coreInput = getAssets().open("core5.zip");
                ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(coreInput));

                String basePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files").toString();
                String entryPath = null;
                File entryFile = null;

                while ((zipentry = zipinputstream.getNextEntry()) != null) {
                    if (!zipentry.isDirectory()) {
                        entryPath = (new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString();
                        FileOutputStream entryOutput = new FileOutputStream(entryPath);
                        BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(entryOutput, 4096);
                        byte buffer[] = new byte[4096];
                        int count;
                        while ((count = zipinputstream.read(buffer, 0, 4096)) != -1)
                            bufferedoutputstream.write(buffer, 0, count);
                        bufferedoutputstream.flush();
                        bufferedoutputstream.close();
                    } else {
                        entryFile = new File((new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString());
                        entryFile.mkdirs();
                    }
                }
                zipinputstream.close();
            }
        } catch (Exception e) {
            handler.post(new InitFailedToast(this));
            e.printStackTrace();
            return;
        }
        prefsEditor.putInt("enginever_md", 10);
        prefsEditor.commit();
    }

    /**
     * Reads the packaged config.xml; each setting is the first attribute of its tag.
     */
    private void parseConfig() {
        try {
            InputStream inputstream = getAssets().open("config.xml");
            XmlPullParserFactory xmlpullparserfactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlpullparser = xmlpullparserfactory.newPullParser();
            xmlpullparser.setInput(inputstream, "UTF-8");
            // Reading stops at the first exception: with a non-numeric GameType, the tags after it
            // in the file are never reached and their fields keep their earlier values.
            for (int eventType = xmlpullparser.getEventType();
                     eventType != XmlPullParser.END_DOCUMENT; eventType = xmlpullparser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xmlpullparser.getName();
                    if (name.equals("GameType")) {
                        // getAttributeValue(0) takes the first attribute whatever its name; a tag
                        // with no attributes throws and ends parsing.
                        gameType = Integer.parseInt(xmlpullparser.getAttributeValue(0));
                        AppConfig.defaultOrientation = gameType;
                    } else if (name.equals("RomName")) {
                        romName = xmlpullparser.getAttributeValue(0);
                        AppConfig.currentRomName = romName;
                    } else if (name.equals("ControllerType")) {
                        controllerType = Integer.parseInt(xmlpullparser.getAttributeValue(0));
                        AppConfig.defaultSelection = controllerType;
                    } else if (name.equals("ApkId")) {
                        apkId = xmlpullparser.getAttributeValue(0);
                        AppConfig.romPath = apkId;
                    } else if (name.equals("GameName")) {
                        gameName = xmlpullparser.getAttributeValue(0);
                        AppConfig.romName = gameName;
                    } else if (name.equals("DpadOption") && runCount == 1) {
                        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        AppConfig.dpadSetting = xmlpullparser.getAttributeValue(0);
                        editor.putString("dpad_options", AppConfig.dpadSetting);
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies quick.sv into the app's files directory when it is absent and sets
     * AppConfig.quickLoadPending whether the file was copied now or was already present. A missing
     * asset throws before the flag is set, and a failed write returns early, skipping the second
     * save.
     */
    final void copyQuickSaves() {
        String savePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("quick.sv").toString();
        File file = new File(savePath);
        try {
            if (!file.exists()) {
                InputStream inputstream = getAssets().open("quick.sv");
                OutputStream outputstream = new FileOutputStream(file);
                try {
                    byte buffer[] = new byte[4096];
                    int count;
                    while ((count = inputstream.read(buffer)) >= 0)
                        outputstream.write(buffer, 0, count);
                } catch (Exception e) {
                    outputstream.close();
                    return;
                }
            }
            AppConfig.quickLoadPending = true;
        } catch (Exception e) {
        }
        // Only type 3 has a second save file; its failures leave quickLoadPending as the first
        // step left it.
        if (gameType == 3) {
            String secondSavePath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files/").append("quick_second.sv").toString();
            File secondFile = new File(secondSavePath);
            try {
                if (!secondFile.exists()) {
                    InputStream secondInput = getAssets().open("quick_second.sv");
                    OutputStream secondOutput = new FileOutputStream(secondFile);
                    try {
                        byte buffer[] = new byte[4096];
                        int count;
                        while ((count = secondInput.read(buffer)) >= 0)
                            secondOutput.write(buffer, 0, count);
                    } catch (Exception e) {
                        secondOutput.close();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Type 4 opens the Flash player unless preparation is still running; other types copy saves,
     * start the engine and open the game activity with the game details. This activity
     * finishes in every case, even after an error.
     */
    static void launchGame(GameEntry2Activity activity) {
        activity.gameFrame.setVisibility(View.INVISIBLE);
        try {
            // The game details are published to AppConfig, and startMode is reset to 0, before
            // either activity is started.
            AppConfig.startMode = 0;
            AppConfig.romName = activity.gameName;
            AppConfig.defaultOrientation = activity.gameType;
            AppConfig.currentRomName = activity.romName;
            AppConfig.currentApkId = activity.apkId;
            if (activity.gameType == 4) {
                if (!activity.flashSetupRunning) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(activity.context, FlashPlayerActivity.class);
                    intent.putExtra("apkid", activity.apkId);
                    activity.startActivity(intent);
                }
            } else {
                // Non-Flash types copy the quick saves before the engine steps, so
                // quickLoadPending is already set when the game activity is started.
                activity.copyQuickSaves();
                GameEngineUtil.initEngineRes(activity);
                GameEngineUtil.initGameEngine(activity);
                // The runFromGameEntry flag is committed before the intent is sent.
                activity.prefsEditor.putBoolean("runFromGameEntry", true);
                activity.prefsEditor.commit();
                Intent intent = new Intent(activity, GameActivity.class);
                intent.putExtra("pkgtype", activity.gameType);
                intent.putExtra("romname", activity.romName);
                intent.putExtra("apkid", activity.apkId);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
        activity.finish();
    }

    /**
     * Makes sure each needed path is a directory: a missing one is created, and a plain file in
     * its place is deleted and replaced. mkdir creates only the last level, so the base directory
     * is handled before its flash, roms and suggests children, and its parent must already exist.
     * The ROM directory comes from apkId, so parseConfig has to run first.
     */
    private void createDirectories() {
        File baseDir = new File(FlashPaths.baseDir);
        if (!baseDir.exists())
            baseDir.mkdir();
        else
        if (!baseDir.isDirectory()) {
            baseDir.delete();
            baseDir.mkdir();
        }

        File flashDir = new File((new StringBuilder()).append(FlashPaths.baseDir).append("/flash").toString());
        if (!flashDir.exists())
            flashDir.mkdir();
        else
        if (!flashDir.isDirectory()) {
            flashDir.delete();
            flashDir.mkdir();
        }

        File romsDir = new File((new StringBuilder()).append(FlashPaths.baseDir).append("/roms").toString());
        if (!romsDir.exists())
            romsDir.mkdir();
        else
        if (!romsDir.isDirectory()) {
            romsDir.delete();
            romsDir.mkdir();
        }

        File suggestsDir = new File((new StringBuilder()).append(FlashPaths.baseDir).append("/suggests").toString());
        if (!suggestsDir.exists())
            suggestsDir.mkdir();
        else
        if (!suggestsDir.isDirectory()) {
            suggestsDir.delete();
            suggestsDir.mkdir();
        }

        String filesPath = (new StringBuilder()).append("/data/data/").append(getPackageName()).append("/files").toString();
        File filesDir = new File(filesPath);

        // The app's files directory gets the same create-or-replace treatment; the openFileOutput
        // call runs only in the replace case, and its errors are ignored.
        if (!filesDir.exists()) {
            filesDir.mkdir();
        } else if (!filesDir.isDirectory()) {
            filesDir.delete();
            filesDir.mkdir();
            try {
                openFileOutput(filesPath, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
            } catch (Exception e) {
            }
        }
        File romDir = new File(RomPaths.getRomPath(apkId));
        if (!romDir.exists()) {
            romDir.mkdir();
        } else if (!romDir.isDirectory()) {
            romDir.delete();
            romDir.mkdir();
        }
    }

    /**
     * Runs only while the stored engineJarVersionCode is 3 or less, or 0 when unset. An existing
     * engine.jar is kept when the enginejarmd5 preference equals the fixed hex string; no hash of
     * the file is computed. Otherwise the jar is deleted and copied from assets, after which the
     * string and version 4 are stored, so later calls skip everything.
     */
    static void copyEngineJar(GameEntry2Activity activity) {
        int engineVersion = activity.prefs.getInt("engineJarVersionCode", 0);
        if (engineVersion <= 3) {
            String jarPath = (new StringBuilder()).append("/data/data/").append(activity.getPackageName()).append("/files/engine.jar").toString();
            File file = new File(jarPath);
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
                        byte buffer[] = new byte[4096];
                        int count;
                        while ((count = inputstream.read(buffer)) >= 0)
                            outputstream.write(buffer, 0, count);
                    } catch (Exception e) {
                        // A write failure returns before either preference is stored, so the next
                        // call tries the copy again.
                        outputstream.close();
                        return;
                    }
                }
                activity.prefsEditor.putString("enginejarmd5", "9b43a0ef146aa5ba1bc02e6f92eb104f");
                activity.prefsEditor.commit();
            } catch (Exception e) {
                return;
            }
            activity.prefsEditor.putInt("engineJarVersionCode", 4);
            activity.prefsEditor.commit();
        }
    }

    /**
     * Copies libzzcs.so from the app's native library directory to files/libzzcsengine.so when the
     * target is absent. Errors are ignored, and an existing target is never copied again.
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
                    byte buffer[] = new byte[4096];
                    int count;
                    while ((count = inputstream.read(buffer)) >= 0)
                        outputstream.write(buffer, 0, count);
                } catch (Exception e) {
                    outputstream.close();
                }
            }
        } catch (Exception e) {
        }
    }

    // Copies the ROM, config and emulator core that match the packaged game type.
    static void initGameResources(GameEntry2Activity activity) {
        if (activity.gameType == 2) {
            // The labeled block lets each NES failure skip the remaining NES steps with break
            // nesSetup while still reaching copyIcon, which runs for every game type, including
            // values outside 1 to 6.
            nesSetup: {
                try {
                    AppConfig.ensureDir(AppConfig.getRomDir(activity.apkId));
                    // Type 2 copies the single asset <romName>.nes. A failed ROM copy skips config
                    // and core without a toast, while a failed core extraction posts one.
                    String filePath = (new StringBuilder()).append(AppConfig.getRomDir(activity.apkId)).append(activity.romName).append(".nes").toString();

                    File file = new File(filePath);
                    if (file.exists() && file.length() == 0L)
                        file.delete();
                    if (!file.exists()) {
                        InputStream inputstream = activity.getAssets().open((new StringBuilder()).append(activity.romName).append(".nes").toString());
                        OutputStream outputstream = new FileOutputStream(file);
                        try {
                            byte buffer[] = new byte[4096];
                            int count;
                            while ((count = inputstream.read(buffer)) >= 0)
                                outputstream.write(buffer, 0, count);
                        } catch (Exception e) {
                            outputstream.close();
                            break nesSetup;
                        }
                    }
                } catch (IOException e) {
                    break nesSetup;
                }
                try {
                    int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    File configFile = new File((new StringBuilder()).append(AppConfig.getRomDir(activity.apkId)).append("config.xml").toString());
                    if (!activity.prefs.getBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), false) || !configFile.exists()) {
                        if (configFile.exists())
                            configFile.delete();
                        InputStream configInput = activity.getAssets().open("config.xml");
                        OutputStream configOutput = new FileOutputStream(configFile);
                        try {
                            byte buffer[] = new byte[4096];
                            int count;
                            while ((count = configInput.read(buffer)) >= 0)
                                configOutput.write(buffer, 0, count);
                            configOutput.close();
                        } catch (Exception e) {
                            configOutput.close();
                        }
                        activity.prefsEditor.putBoolean((new StringBuilder()).append("init_").append(versionCode).toString(), true);
                        activity.prefsEditor.commit();
                    }
                } catch (Exception e) {
                }
                try {
                    // An existing libnes.so ends NES setup before the enginever_nes marker is
                    // written.
                    if (new File((new StringBuilder()).append("/data/data/").append(activity.getPackageName()).append("/files/").append("libnes.so").toString()).exists())
                        break nesSetup;
                    java.util.zip.ZipEntry zipentry = null;
                    InputStream coreInput = activity.getAssets().open("core2.zip");
                    ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(coreInput));

                    String basePath = (new StringBuilder()).append("/data/data/").append(activity.getPackageName()).append("/files").toString();
                    String entryPath = null;

                    while ((zipentry = zipinputstream.getNextEntry()) != null) {
                        if (!zipentry.isDirectory()) {
                            entryPath = (new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString();
                            FileOutputStream fileoutputstream = new FileOutputStream(entryPath);
                            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream, 4096);
                            byte buffer[] = new byte[4096];
                            int count;
                            while ((count = zipinputstream.read(buffer, 0, 4096)) != -1)
                                bufferedoutputstream.write(buffer, 0, count);
                            bufferedoutputstream.flush();
                            bufferedoutputstream.close();
                        } else {
                            new File((new StringBuilder()).append(basePath).append(File.separator).append(zipentry.getName()).toString()).mkdirs();
                        }
                    }
                    zipinputstream.close();
                } catch (Exception e) {
                    activity.handler.post(new InitFailedToast(activity));
                    e.printStackTrace();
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
                // getPackageInfo throws when the package is not installed, so flashInstalled stays
                // false and the prompt runnable is posted instead of preparing files.
                if (activity.getPackageManager().getPackageInfo("com.adobe.flashplayer", 0) != null)
                    activity.flashInstalled = true;
            } catch (Exception e) {
            }
            if (activity.flashInstalled) {
                // flashSetupRunning is set for the duration of preparation so launchGame does not
                // open the player against half-written files.
                activity.flashSetupRunning = true;
                activity.prepareFlashPlayer();
                activity.flashSetupRunning = false;
            } else {
                // Without the plugin no files are prepared and flashSetupRunning stays false, so
                // launchGame takes the branch that opens the player activity.
                activity.handler.post(new FlashPluginPromptRunnable(activity));
            }
        } else if (activity.gameType == 5) {
            activity.initMdResources();
        } else if (activity.gameType == 6) {
            activity.initGbaResources();
        }
        GameEngineUtil.copyIcon(activity.context);
    }

    /**
     * Re-reads the remote parameters and applies the controller override. When the link value is
     * non-empty, it applies the run-count and install-date rules, the more-games switch and
     * enableAppCenter, and marks the config loaded. When the value is empty and nothing is loaded
     * yet, it posts GameEntry2InitRunnable for one second later. Example: with runCountLimit 5,
     * run 4 leaves openAppCenter as it was and run 5 sets it.
     */
    public final void applyConfig() {
        try {
            this.loadRemoteConfig();
        } catch (Exception e) {
        }
        if (controllerTypeOverride != -1) {
            controllerType = controllerTypeOverride;
            AppConfig.defaultSelection = controllerTypeOverride;
        }

        if ((enterHappyBayLink.length()>0)) {
            if (enterHappyBayLink.equals("on")) {
                if (runCount>=runCountLimit)
                    openAppCenter = true;
            }
            if (openAppCenterBeforeDate!=0) {
                // Both bounds are exclusive, and the window is checked only when the before date
                // is non-zero. With the fallback after bound of 0, a stored installDate of 0
                // fails, since 0 is not greater than 0.
                if ((installDate<openAppCenterBeforeDate) && (installDate>openAppCenterAfterDate))
                    openAppCenter = true;
            }

            // Only the exact text "off" disables the list; null or any other value leaves
            // moreGameListEnabled as it was.
            if ((openMoreGameList!=null) && (openMoreGameList.equals("off"))) {
                moreGameListEnabled = false;
            }

            enableAppCenter();
            configLoaded = true;
        } else if (!configLoaded)
            this.handler.postDelayed(new GameEntry2InitRunnable(this), 1000);
    }

    /**
     * Only the release of the Back key is handled here, by asking before quitting; everything else
     * passes on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming the Back release keeps the default Back handling, which acts on the release,
        // from finishing the activity while the dialog is shown; the Back press itself still goes
        // to the superclass.
        boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    final AlertDialog dialog = (new android.app.AlertDialog.Builder(this)).create();
                     dialog.setMessage("Are you sure to quit?");
                    // setButton and setButton2 attach the confirming and the declining action;
                    // both listeners receive this activity and the dialog.
                    dialog.setButton(getText(R.string.btn_yes), new FinishActivityClickListener(this, dialog));
                    dialog.setButton2(getText(R.string.btn_no), new DismissDialogClickListener(this, dialog));
                    dialog.show();
                break;

            default:
                handled = super.dispatchKeyEvent(event);
                break;
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ConfigLoader.reset(this);
        FullscreenAdManager.getInstance(this).start(this);
        setContentView(R.layout.game_entry_2);
        context = this;
        File file = new File(storagePath);
        // All setup depends on the storage root being present and writable. Otherwise prefs stays
        // null and only the no-storage dialog appears, whose button is handled by
        // ExitClickListener.
        if (file.exists() && file.canWrite()) {
            prefs = getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            AppUtils.setContext(this);
            AppUtils.zzcsOnAppStart(this);
            MobclickAgent.a();
            MobclickAgent.updateOnlineConfig(this);
            // The run counter is committed at once, so the first launch sees 1 and every later
            // rule that compares runCount uses this launch's value.
            runCount = prefs.getInt("runcount", 0);
            runCount = 1 + runCount;
            prefsEditor.putInt("runcount", runCount);
            prefsEditor.commit();
            if (runCount==1)
                MobclickAgent.onEvent(this, "newuser", getPackageName());
            // parseConfig reads runCount for the DpadOption rule and sets apkId, which
            // createDirectories uses for the ROM directory, so these three steps must stay in this
            // order.
            parseConfig();
            this.createDirectories();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            AppConfig.dpiBase = metrics.densityDpi;
            InputAssets.referenceDpi = metrics.densityDpi;
            // The remote values read here drive linksLoaded and the app-center rules below.
            this.loadRemoteConfig();
            long lastLaunchTime = System.currentTimeMillis();
            prefsEditor.putLong("lastruntime", lastLaunchTime);
            prefsEditor.commit();
            // Posting to a new handler on the main thread defers GameEntry2StartServiceRunnable
            // until after onCreate returns.
            new Handler().post(new GameEntry2StartServiceRunnable(this));
            if (runCount==1)
                checkCpuFreq();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The display height goes into screenHeight and the width into screenWidth;
            // prepareFlashPlayer uses them as the SWF width and height when the header reports 0.
            RomPaths.screenHeight = dm.heightPixels;
            RomPaths.screenWidth = dm.widthPixels;

            // The override is applied here too, because applyConfig runs below only when a link
            // value is missing.
            if (controllerTypeOverride != -1) {
                controllerType = controllerTypeOverride;
                AppConfig.defaultSelection = controllerTypeOverride;
            }

            //save emulator settings
            if (AppConfig.showAds) {
                saveEmulatorSettings();
            }

            // On the first run the install date is stored as the year, a two-digit month and a
            // two-digit day. Calendar.MONTH counts from 0, so the +1 and %02d turn month index 2
            // into "03" and day 5 into "05".
            if (runCount==1) {
                Calendar calendar = Calendar.getInstance();
                Integer nowYear = calendar.get(Calendar.YEAR);
                Integer nowMonth = calendar.get(Calendar.MONTH);
                Integer nowDay = calendar.get(Calendar.DATE);
                String currentDay = String.format("%02d", nowDay);
                String currentMonth = String.format("%02d", nowMonth+1);
                String dateString = nowYear.toString()+currentMonth+currentDay;
                int nowDate = Integer.parseInt(dateString);
                prefsEditor.putInt("installdate", nowDate);
                prefsEditor.commit();
            }

            // Reads back the stored date, or 0 when no first run was recorded in this preference
            // file.
            installDate = prefs.getInt("installdate", 0);

            // The config counts as loaded only when both links are non-empty; otherwise
            // applyConfig is called, and it schedules follow-ups until the link value arrives.
            boolean linksLoaded = false;
            if ((enterHappyBayLink.length()!=0) && (moreLink.length()!=0))
                linksLoaded = true;
            else {
                linksLoaded = false;
            }

            if (moreLink.length()==0)
                moreLink = "";

            // These rules repeat those in applyConfig so that they take effect without waiting for
            // it.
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

            // Read before enableAppCenter so that this stored flag counts in the fullscreen
            // decision below.
            happyBayLaunched = prefs.getBoolean("HappyBayLaunchedAlready", false);
            if (linksLoaded == false)
                applyConfig();

            // GameEntry2ServerConfigRunnable runs on its own thread, so onCreate continues without
            // waiting for it.
            new Thread(new GameEntry2ServerConfigRunnable(this)).start();
            enableAppCenter();

            gameFrame = findViewById(R.id.gameentry_frame);
            gameFrame.setOnClickListener(new GameEntry2ClickListener(this));
            LinearLayout adsFrame = (LinearLayout) findViewById(R.id.adv_container);

            statusText = (TextView) findViewById(R.id.init_status);
            progressBar = (ProgressBar) findViewById(R.id.init_progress);
            // Progress is measured on a scale from 0 to 100.
            progressBar.setProgress(0);
            progressBar.setMax(100);

            // Type 5 with auto-update enabled gets a short loading phase and no ad. Every other
            // case adds the enterad rectangle ad, where the third LayoutParams argument is the
            // layout weight, and a 15-second loading phase.
            if (gameType == 5 && AppConfig.autoUpdateEnabled == true)
                showLoading(100, 100);
            else {
                AdLayout adRectAd = new AdLayout(this, AdType.Rect, "enterad", AdPosition.None);
                adRectAd.setListener(new ProgressAdListener(this));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 49);
                adsFrame.addView(adRectAd, layoutParams);

                showLoading(15000, 15000);
            }


            // Set before the task starts, so the flag is already true when the task begins.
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
        // configLoaded stops applyConfig from posting further follow-ups once the activity is
        // gone, and destroyed records the teardown for code that still holds this activity.
        this.configLoaded = true;
        this.destroyed = true;
        super.onDestroy();
    }

    static {
        // Loads the native zzcs library when the class is initialised, before any instance exists;
        // if loading fails, class initialisation throws and the activity cannot be created.
        System.loadLibrary("zzcs");
    }
}
