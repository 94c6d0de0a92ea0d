/*
 * Runs a game launch screen: it reads the bundled config.xml for the game type, rom name, id and
 * display name, sets up storage folders, and reads MobclickAgent online values that decide where
 * the bottom button leads. The copy methods move the rom, config.xml and a zipped native engine
 * for that game type from assets into the rom folder and the app's files folder. A per-version
 * prefs flag and the presence of each extracted library keep that work from repeating. Static
 * helpers that take the activity do blocking network work (a version config and a suggested-games
 * XML) and post their UI changes through the shared handler. Play ends in launchGame, which opens
 * the flash player for type 4 and the game activity for every other type.
 */
package info.weldadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import info.selnorex.appcenter.AppCenter;
import info.selnorex.appcenter.AppUtils;
import info.selnorex.appcenter.HttpClientHelper;
import info.selnorex.engineinterface.GameEngineUtil;
import info.selnorex.settings.EmulatorSettings;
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
import java.net.URL;
import java.net.URLConnection;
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

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Most state here is package-visible fields that the listener and runnable classes read and write
 * through the activity reference passed to them.
 */
public class GameEntryActivity extends Activity {
	static {
		// Runs once when the class is loaded, before any instance exists, so the native library is
		// ready before any engine code is called.
		System.loadLibrary("zzcs");
	}

	public String suggestBaseUrl = "http://suggest.example/suggest/";
	/**
	 * Built once from suggestBaseUrl while the fields are initialised, so assigning suggestBaseUrl
	 * later does not change this URL.
	 */
	public String defaultSuggestXmlUrl = suggestBaseUrl + "suggest.xml";

	/**
	 * Read once when the activity is built; onCreate stops early with a dialog if this folder is
	 * missing or can't be written.
	 */
	private final String externalStoragePath= Environment.getExternalStorageDirectory().getPath();

	ImageView guideView;

	/**
	 * The whole list returned by SuggestGameXmlParser; recommendedGameList holds the at most two
	 * entries picked from it for display.
	 */
	Vector recommendedGames;
	String gameName;
	String romName;
	String apkId;

	Context context;

	SharedPreferences prefs;
	Editor prefsEditor;

	LayoutInflater layoutInflater;

	ProgressDialog progressDialog;
	/**
	 * When true, the bottom button opens AppCenter and finishes this activity. The version config
	 * sets it, and so do the run-count and install-date rules in onCreate and applyRemoteConfig.
	 */
	public boolean openAppCenter = false;
	/**
	 * Cleared when the online value openMoreGameList is "off"; the bottom button then opens
	 * moreLink with ACTION_VIEW instead of MoreGameActivity.
	 */
	public boolean showMoreGames = true;
	
	public ListView recommendList = null;

	public ProgressBar recommendProgress = null;

	/**
	 * Set only by prepareGameResources, when the package lookup for the flash player succeeds.
	 */
	boolean flashPlayerInstalled = false;
	/**
	 * True while prepareFlashPlayer runs; during that time launchGame does not start
	 * FlashPlayerActivity.
	 */
	boolean flashSetupRunning = false;
	

	/**
	 * An empty value means the online config has not been read yet; applyRemoteConfig treats any
	 * non-empty value, including the fallback "off", as loaded.
	 */
	private String enterHappyBayLink = "";
	private String openMoreGameList = "";
	/**
	 * Bounds of the install-date window, compared with installDate as yyyyMMdd integers; 0 for the
	 * upper bound turns the date rule off.
	 */
	private int appCenterBeforeDate = 0;
	private int appCenterAfterDate = 0;
	private int installDate = 0;
	/**
	 * Launch count including the current one, taken from prefs in onCreate, so it is 1 on the
	 * first launch.
	 */
	private int runCount = 0 ;
	

	private Button moreButton;
	private Button bottomButton;
	/**
	 * Reads the maximum CPU frequency by running cat on the sysfs cpufreq file through
	 * CommandRunner. It keeps only the leading digits, so output such as "1200000\n" becomes
	 * 1200000. The value goes into prefsEditor without a commit here; onCreate's first-run commit
	 * of the install date writes it. Below 900000 the default prefs get the level-3 performance
	 * option.
	 */
	private void detectCpuFrequency(){
		int cpuFreq = 0;
		try {
			CommandRunner cmd = new CommandRunner();
			String freqString = cmd.runCommand(new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"}, "/system/bin/");
			// Defaults to the full length, so output made only of digits is taken whole.
			int end = freqString.length();
			for(int i=0;i<freqString.length();i++){
				char c = freqString.charAt(i);
				if(c >= '0' && c <= '9'){
					continue;
				}else{
					end = i;
					break;
				}
			}
			CharSequence freq = freqString.subSequence(0, end);
			// Empty output or output that doesn't start with a digit leaves cpuFreq at 0, which is
			// below the threshold and so selects the level-3 option.
			if(freq != null && freq.length() > 0){
				String s = freq.toString();
				cpuFreq =Integer.parseInt(s);
			}
			prefsEditor.putInt("cpufreq", cpuFreq);
			
			SharedPreferences engineSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			Editor prefsEngineEditor = engineSharedPreferences.edit();
			if(cpuFreq < 900000){
				prefsEngineEditor.putString("performance_options", AppConfig.performanceLevel3);
				prefsEngineEditor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies key codes from keymap.xml under the storage root into the default prefs, limited to
	 * the names in EmulatorSettings.gamepadKeyNames. A name missing from the file keeps its
	 * current prefs value; a missing file gives an empty map, so nothing changes.
	 */
	public static void saveKeyMapPrefs(Context context){
		Map keymap = GameEntryActivity.loadKeyMap(AppConfig.getStorageRoot() + "/.zzcs/keymap.xml");
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ArrayList<String> settingKeysList = new ArrayList<String>();
		settingKeysList.addAll(Arrays.asList(EmulatorSettings.gamepadKeyNames));
		for(String keyName:settingKeysList){
			Integer keyCode = (Integer)keymap.get(keyName);
			if(keyCode != null){
				editor.putInt(keyName, keyCode);
			}
		}
		editor.commit();
	}
	/**
	 * Downloads the suggest XML from activity.suggestXmlUrl and parses it with
	 * SuggestGameXmlParser. It picks up to two games into recommendedGameList and posts
	 * GameEntryRefreshRunnable to redraw the list. If the connection fails, it returns without
	 * touching the list. An empty result clears the list but posts no refresh.
	 */
	static void loadSuggestGames(GameEntryActivity activity){
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// the parser matches tags on localName, which needs namespace processing (Android's default)
		factory.setNamespaceAware(true);
		try {
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			// the suggest list comes from the network, so external entities are not resolved
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {}
			SuggestGameXmlParser suggestHandler = new SuggestGameXmlParser();
			xmlReader.setContentHandler(suggestHandler);
			xmlReader.setErrorHandler(suggestHandler);
			// The current time in milliseconds makes every query string unique, so a cache between
			// here and the server cannot return an older list.
			URLConnection connection = new URL(activity.suggestXmlUrl + "?" + System.currentTimeMillis()).openConnection();
			AppUtils.setHttpHeader(activity, connection);
			// Only the connect timeout is set here; reads use the connection's default timeout.
			connection.setConnectTimeout(15000);
			connection.setUseCaches(false);
			InputStream inputStream;
			try {
				inputStream = connection.getInputStream();
				if (inputStream == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			xmlReader.parse(new InputSource(inputStream));
			activity.recommendedGames = suggestHandler.getGames();
			// Cleared before filling, so repeated loads replace the earlier picks instead of
			// adding to them.
			activity.recommendedGameList.clear();
			if (activity.recommendedGames != null && activity.recommendedGames.size() > 0) {
				// With more than two games, two neighbours are chosen. For example, with 5 games a
				// random 742 gives first = 742 % 5 = 2 and second = 3; a first of 4 wraps second
				// to 0. Two are distinct whenever there are at least three games.
				if (activity.recommendedGames.size() > 2) {
					// pick two neighbouring games from a random start
					int first = (int) (Math.random() * 1000.0) % activity.recommendedGames.size();
					activity.recommendedGameList.add(activity.recommendedGames.get(first));
					int second = (first + 1) % activity.recommendedGames.size();
					activity.recommendedGameList.add(activity.recommendedGames.get(second));
				} else {
					// One or two games are all shown, in parse order.
					for (int i = 0; i < activity.recommendedGames.size(); i++) {
						activity.recommendedGameList.add(activity.recommendedGames.get(i));
					}
				}
				// The handler was created on the thread that built the activity, so the list
				// refresh runs there and not on the loading thread.
				activity.handler.post(new GameEntryRefreshRunnable(activity));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Reads a <key name="...">code</key> file: keymap.xml, or a saved key profile.
	public static Map loadKeyMap(String fn) {
		// Entries parsed before an error stay in the returned map, because the exception is caught
		// outside the loop. A key whose text is not an integer is skipped, and a repeated name
		// keeps its last value.
		Map keymap = new HashMap();
		try {
			File f = new File(fn);
			if(!f.exists()){
				return keymap;
			}
			InputStream is = new BufferedInputStream(new FileInputStream(fn));
			try {
				XmlPullParser xmlParser = Xml.newPullParser();
				xmlParser.setInput(is, "UTF-8");
				int eventType = xmlParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (xmlParser.getName().equals("key")) {
							String name = xmlParser.getAttributeValue(null, "name");
							try {
								int value = Integer.parseInt(xmlParser.nextText());
								keymap.put(name, new Integer(value));
							}catch (NumberFormatException e) {}
						}
					}
					eventType = xmlParser.next();
				}
			} finally {
				is.close();
			}
		} catch (Exception e) {}
		return keymap;
	}
	/**
	 * Reads each online parameter in its own try, so one missing or non-numeric value only resets
	 * that one field to its default. A value that is not a number makes parseInt throw, which
	 * selects the default.
	 */
	private void loadRemoteConfig() {
		try {
			enterHappyBayLink = MobclickAgent.getConfigParams(this, "enterHappyBayThroughLink");
		} catch (Exception e) {
			enterHappyBayLink = "off";
		}
		try {
			moreLink = MobclickAgent.getConfigParams(this, "moreLink");
		} catch (Exception e) {
			moreLink = "";
		}
		try {
			appCenterBeforeDate = Integer.parseInt(MobclickAgent.getConfigParams(this, "openAppCenterBeforeDate"));
		} catch (Exception e) {
			appCenterBeforeDate = 0;
		}
		try {
			appCenterAfterDate = Integer.parseInt(MobclickAgent.getConfigParams(this, "openAppCenterAfterDate"));
		} catch (Exception e) {
			appCenterAfterDate = 0;
		}
		try {
			openMoreGameList = MobclickAgent.getConfigParams(this, "openMoreGameList");
		} catch (Exception e) {
			openMoreGameList = "";
		}
		try {
			// -1 means no override; onCreate and applyRemoteConfig copy any other value into
			// controllerType and AppConfig.defaultSelection.
			controllerTypeOverride = Integer.parseInt(MobclickAgent.getConfigParams(this, "controllerType"));
		} catch (Exception e) {
			controllerTypeOverride = -1;
		}
		try {
			forceGotoCenterWhenStart = MobclickAgent.getConfigParams(this, "forceGotoCenterWhenStart");
		} catch (Exception e) {
			forceGotoCenterWhenStart = "off";
		}
		try {
			gotoCenterWhenStart = MobclickAgent.getConfigParams(this, "gotoCenterWhenStart");
		} catch (Exception e) {
			gotoCenterWhenStart = "off";
		}
		try {
			runCountLimit = Integer.parseInt(MobclickAgent.getConfigParams(this, "openHappyBayRunCountLimit"));
			MobclickAgent.updateOnlineConfig(this);
		} catch (Exception e) {
			runCountLimit = 0;
		}
		MobclickAgent.updateOnlineConfig(this);
	}

	/**
	 * Ends the one-second retry in applyRemoteConfig once set. applyRemoteConfig, markConfigLoaded
	 * and onDestroy set it.
	 */
	boolean configLoaded = false;
	/**
	 * Loaded in onCreate from the prefs flag HappyBayLaunchedAlready.
	 */
	boolean happyBayLaunched = false;

	private String forceGotoCenterWhenStart = "";
	private String gotoCenterWhenStart = "";

	private int controllerTypeOverride = -1;
	private int runCountLimit = 0;
	/**
	 * The games shown in the list, refilled by loadSuggestGames.
	 */
	Vector recommendedGameList = new Vector();
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper;
	 * background work posts view updates here.
	 */
	Handler handler = new Handler();

	/**
	 * Sets the label from the same test that onBottomButtonClick uses, so the label always matches
	 * the click. It also raises showAppCenterGuide when AppCenter is enabled and has not been
	 * launched yet. bottomButton must already be found, so this can only run after setContentView.
	 */
	final void updateBottomButton(){
		if(openAppCenter && !happyBayLaunched){
			showAppCenterGuide = true;
		}
		if(!openAppCenter && !happyBayLaunched){
			bottomButton.setText("More Free Games");
		}else{
			bottomButton.setText("Play 1000+ in 1");
			AppConfig.fullscreen = true;
		}
	}

	/**
	 * Three outcomes: the more-games activity with the suggest URL, the moreLink page in a viewer,
	 * or AppCenter in a new or reset task. The AppCenter route also finishes this activity. Errors
	 * from a bad link or a missing viewer are ignored.
	 */
	static void onBottomButtonClick(GameEntryActivity activity){
		if(!activity.openAppCenter && !activity.happyBayLaunched){
			if(activity.showMoreGames){
				Intent intent = new Intent(activity, MoreGameActivity.class);
				intent.putExtra("suggestgamexml", activity.suggestXmlUrl);
				intent.putExtra("title", "Hot Games");
				activity.startActivity(intent);
			}else{
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(activity.moreLink));
					activity.startActivity(intent);
				}catch(Exception e){}
			}
		}else{
			if(activity.showAppCenterGuide){
				// The analytics event is sent only while the guide is shown, so it counts clicks
				// that came from the guide.
				MobclickAgent.onEvent(activity, "showpic_openappcenter");
			}
			Intent intent = new Intent(activity, AppCenter.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/**
	 * Each call starts a new thread. onCreate calls it when the links are already loaded, and
	 * applyRemoteConfig calls it when a retry finds them.
	 */
	private void startSuggestLoading() {
		new Thread(new GameEntryAccessRunnable(this)).start();
	}

	/**
	 * Requests a config URL built from the package name and versionCode, plus a timestamp. On HTTP
	 * 200 it reads the JSON "version" object and then posts GameEntryUpdateRunnable. A missing
	 * topad key leaves AppConfig.showTopAd as it was; a missing openappcenter gives false; a
	 * missing suggestxml gives the default URL. Any other status changes nothing and posts
	 * nothing. A network or JSON failure resets openAppCenter and the URL but posts nothing.
	 */
	static void loadVersionConfig(GameEntryActivity activity){
		try{
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			String configUrl = "http://config.example/client/1/config/simulators." + activity.getPackageName() + "/"
					+ packageInfo.versionCode + "/";
			HttpResponse response = HttpClientHelper.get(configUrl + "?" + System.currentTimeMillis());
			if(response != null && response.getStatusLine().getStatusCode() == 200){
				String body = EntityUtils.toString(response.getEntity());
				response.getEntity().consumeContent();
				JSONObject version = new JSONObject(body).getJSONObject("version");
				try{
					if(version.getBoolean("topad")){
						AppConfig.showTopAd = true;
					}else{
						AppConfig.showTopAd = false;
					}
				}catch(Exception e){}
				try{
					// getString also accepts a JSON boolean by turning it into text, so both true
					// and "true" turn AppCenter on.
					if(version.getString("openappcenter").equals("true")){
						activity.openAppCenter = true;
					}else{
						activity.openAppCenter = false;
					}
				}catch(Exception e){
					activity.openAppCenter = false;
				}
				try{
					activity.suggestXmlUrl = version.getString("suggestxml");
				}catch(Exception e){
					activity.suggestXmlUrl = activity.defaultSuggestXmlUrl;
				}
				activity.handler.post(new GameEntryUpdateRunnable(activity));
			}
		}catch(Exception e){
			activity.openAppCenter = false;
			activity.suggestXmlUrl = activity.defaultSuggestXmlUrl;
		}
	}

	/**
	 * Runs only when external storage is mounted and does nothing more than copy the gamepad
	 * resources if flash.swf is already in the rom folder with a non-zero size. Otherwise it
	 * rebuilds the folders, joins the flash asset parts into a zip, extracts it, and copies
	 * config.xml. It then writes two HTML pages from the flash.html template: one at the scaled
	 * SWF size and one at that size divided by 1.5.
	 */
	final void prepareFlashPlayer() {
		if (Environment.getExternalStorageState().equals(
		"mounted")) {
					GameEngineUtil.copyGamePadRes(this.context);
					File currentRomFile = new File(RomPaths.getRomPath(apkId)+"/flash.swf");
					if (!(currentRomFile.exists() && currentRomFile.length()>0)) {
						createDirectories();
		AssetManager assManager = getAssets();
		 
		File flashZip = new File(FlashPaths.flashZipPath);
		// Any zip left from an earlier run is removed before the parts are joined again.
		if(flashZip.exists()) flashZip.delete();
		
		try {
			FileOutputStream fos = new FileOutputStream(flashZip);
			for(int i=0;i<RomPaths.flashPartCount;i++){
				try {
				    // Part names are "flash0" followed by the index: flash00 to flash09, then
				    // flash010 for index 10. The first missing part closes the output and ends the
				    // loop, so the parts must be numbered without gaps.
				    InputStream is = assManager.open("flash0"+i);
				    int byteRead = -1;
				    byte buffer[] = new byte[4096];
					while ((byteRead = is.read(buffer)) >= 0) {
						fos.write(buffer, 0, byteRead);
					}
					fos.flush();
					is.close();
				} catch (Exception e) {
				    fos.close();
					break;
				}
			}
			fos.close();
			// Each entry is written under the rom folder with its relative name. Directory entries
			// become folders, and a file's missing parent folders are created first.
			ZipFile zipFile = new ZipFile(FlashPaths.flashZipPath);
			Enumeration enumeration = zipFile.entries();
			while(enumeration.hasMoreElements()){
				ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
				if(zipEntry.isDirectory()){
					File dir = new File(RomPaths.getRomPath(apkId)
							+ File.separator + zipEntry.getName());
					dir.mkdirs();
					continue;
				}
				BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
				File file = new File(RomPaths.getRomPath(apkId)
						+ File.separator + zipEntry.getName());
				File parentFile = file.getParentFile();
				if (parentFile != null && (!parentFile.exists())) {
					parentFile.mkdirs();
				}
				FileOutputStream fos1 = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos1, 4096);
				int count;
				byte data[] = new byte[4096];
				int index = 0;
				while ((count = bis.read(data, 0, 4096)) != -1) {
					bos.write(data, 0, count);
					index++;
					// Flushes after every five chunks of up to 4096 bytes, about every 20 KB, and
					// once more before closing.
					if (index % 5 == 0) {
						bos.flush();
					}
				}
				bos.flush();
				bos.close();
				bis.close();
			}
			zipFile.close();
			
			{
				// The joined zip is deleted only after a full extraction; after an IO error it
				// stays on disk until the delete at the start of the next run.
				File file = new File(FlashPaths.flashZipPath);
				if(file.exists()) file.delete();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		File configFile = new File(RomPaths.getRomPath(apkId)+"/config.xml");
		try{
			
		    InputStream is = assManager.open("config.xml");
		    OutputStream os = new FileOutputStream(configFile);
		    try {
		    	int byteRead = -1;
		    	byte buffer[] = new byte[4096];
		    	while ((byteRead = is.read(buffer)) >= 0) {
		    		os.write(buffer, 0, byteRead);
		    	}
		    	os.close();
		    } catch (Exception e) {
		    	os.close();
		    }
		} catch (Exception e) {
		}
		SwfHeader swfHeader = SwfHeader.read(RomPaths.getRomPath(apkId)+"/flash.swf");
		// A zero size from the SWF header falls back to the screen size with the axes crossed:
		// height takes RomPaths.screenWidth and width takes RomPaths.screenHeight.
		int flashHeight = swfHeader.height == 0 ? RomPaths.screenWidth : swfHeader.height;
		int flashWidth = swfHeader.width == 0 ? RomPaths.screenHeight : swfHeader.width;
		BufferedInputStream reader = null;
		String html = null;
		try {
			reader = new BufferedInputStream(assManager
					.open("flash.html"));
			byte buffer[] = new byte[reader.available()];
			while (reader.read(buffer) != -1)
				;
			html = new String(buffer);
		}
		catch (FileNotFoundException e1) {
		}
		catch (IOException e2) {
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (IOException e) {
				}
			}
		}
		if (html != null && html.length() > 0) {

			// computeScaledSize takes height then width, and its result is read in that same order
			// for the two placeholders.
			int[] size = FlashUtils.computeScaledSize(flashHeight,
					flashWidth);

			// replaceAll takes a regex, but these placeholder names have no special characters, so
			// they are matched as plain text. For example, a size of {480, 800} puts "480" for
			// screen_height and "800" for screen_width.
			html = html.replaceAll("screen_height", String.valueOf(size[0])).replaceAll("screen_width", String.valueOf(size[1]));
			html = html.replaceAll("swf_path", "flash.swf");
			html = html.replaceAll("flash_name", "flash.swf");
		}
		File currentFile = new File(RomPaths.getRomPath(apkId)+"/flash_normal.html");
		FileWriter htmlWriter = null;
		try {
			if (currentFile.exists()) {
				currentFile.delete();
			} else {
				currentFile.createNewFile();
			}
			htmlWriter = new FileWriter(currentFile);
			htmlWriter.write(html);
			htmlWriter.flush();
		} catch (Exception e) {
		}finally{
			if (htmlWriter != null) {
				try {
					htmlWriter.close();
					htmlWriter = null;
				} catch (IOException e) {
				}
			}
		}
		// The template is read again because html now holds the text that already has its
		// placeholders replaced.
		try {
			reader = new BufferedInputStream(assManager
					.open("flash.html"));
			byte buffer[] = new byte[reader.available()];
			while (reader.read(buffer) != -1)
				;
			html = new String(buffer);
		}
		catch (FileNotFoundException e1) {
		}
		catch (IOException e2) {
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (IOException e) {
				}
			}
		}
		if (html != null && html.length() > 0) {

			int[] size = FlashUtils.computeScaledSize(flashHeight,
					flashWidth);

			// The division is in double, so the numbers are written with a decimal point: 480 /
			// 1.5 gives "320.0" and 800 / 1.5 gives "533.3333333333334".
			html = html.replaceAll("screen_height", String.valueOf(size[0] / 1.5)).replaceAll("screen_width", String.valueOf(size[1] / 1.5));
			html = html.replaceAll("swf_path", "flash.swf");
			html = html.replaceAll("flash_name", "flash.swf");
		}
		currentFile = new File(RomPaths.getRomPath(apkId)+"/flash_scaled.html");
		try {
			if (currentFile.exists()) {
				currentFile.delete();
			} else {
				currentFile.createNewFile();
			}
			htmlWriter = new FileWriter(currentFile);
			htmlWriter.write(html);
			htmlWriter.flush();
		} catch (Exception e) {
		}finally{
			if (htmlWriter != null) {
				try {
					htmlWriter.close();
					htmlWriter = null;
				} catch (IOException e) {
				}
			}
		}
	}
	}
	}

	/**
	 * Gives runnables a way to stop the applyRemoteConfig retry loop; it always returns true.
	 */
	static boolean markConfigLoaded(GameEntryActivity activity){
		activity.configLoaded = true;
		return true;
	}

	/**
	 * Builds romName.zip in the shared rom folder from split assets and copies config.xml into the
	 * game's own folder. It extracts core1.zip into the app's files folder unless libMAME4all.so
	 * is already there, then records enginever_mame. A zero-length rom left behind is deleted
	 * first so the copy runs again.
	 */
	final void copyMameResources(){
		boolean failed = false;
		InputStream is = null;
		try{
			AppConfig.ensureDir(AppConfig.getMameRomDir());
			AppConfig.ensureDir(AppConfig.getRomDir(apkId));
			String romLocal = AppConfig.getMameRomDir() + romName + ".zip";
			File file = new File(romLocal);
			if(file.exists() && file.length() == 0){
				file.delete();
			}
			if(!file.exists()){
				OutputStream fos = new FileOutputStream(file);
				
				// the rom is split into assets gamerom00, gamerom01, ... until one is missing
				for(int i=0;i<10;i++){
					if(failed){
						break;
					}
					// Both digits run from 0 to 9, so after gamerom09 comes gamerom10, which
					// allows at most 100 parts.
					for(int j=0;j<10;j++){
						try{
							is = this.getResources().getAssets().open("gamerom" + i + j);
							byte[] buffer = new byte[4096];
							int byteRead = -1;
							while( (byteRead=is.read(buffer)) >= 0 ){
								fos.write(buffer, 0, byteRead);
							}
						}catch(Exception e){
							fos.close();
							failed = true;
							break;
						}
					}
				}
			}
		}catch(Exception e){
			// A failure shows a toast on the main thread, but the config and engine steps below
			// still run.
			handler.post(new InitFailedToast(this));
		}

		try{
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			File configFile = new File(AppConfig.getRomDir(apkId)+"config.xml");
			// The key holds the versionCode, for example "init_12", so each new app version
			// rewrites config.xml once even if the file already exists.
			if(!configFile.exists() || !prefs.getBoolean("init_" + versionCode, false)){
				if(configFile.exists()){
					configFile.delete();
				}
				InputStream configInput = getAssets().open("config.xml");
				OutputStream configOutput = new FileOutputStream(configFile);
				try{
					byte[] buffer = new byte[4096];
					int byteRead = -1;
					while( (byteRead=configInput.read(buffer)) >= 0 ){
						configOutput.write(buffer, 0, byteRead);
					}
					configOutput.close();
				}catch(Exception e){
					configOutput.close();
				}
				prefsEditor.putBoolean("init_" + versionCode, true);
				prefsEditor.commit();
			}
		}catch(Exception e){
			
		}

		try{
			// The library's presence marks the core as extracted; the engine version is written
			// only after a full extraction, never on this early return.
			File currentFile = new File("/data/data/" + getPackageName() + "/files/libMAME4all.so");
			if (currentFile.exists()){
				return;
			}
			InputStream inputStream = getAssets().open("core1.zip");
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry zipEntry = null;
			byte[] buffer = new byte[4096];
			String filesPath = "/data/data/" + getPackageName() + "/files";
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					File dir = new File(filesPath + File.separator + zipEntry.getName());
					dir.mkdirs();
					continue;
				}
				String extractPath = filesPath + File.separator + zipEntry.getName();
				FileOutputStream outputStream = new FileOutputStream(extractPath);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 4096);
				int byteRead = 0;
				while ((byteRead = zipInputStream.read(buffer, 0, 4096)) != -1) {
					bufferedOutputStream.write(buffer, 0, byteRead);
				}
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			}
			zipInputStream.close();
		} catch (Exception e) {
			handler.post(new InitFailedToast(this));
			e.printStackTrace();
			return;
		}
		prefsEditor.putInt("enginever_mame", 1);
		prefsEditor.commit();
	}
	/**
	 * Copies the activity's game fields into AppConfig statics before starting anything, because
	 * the started activities read them from there. Type 4 opens FlashPlayerActivity unless setup
	 * is still running; in that case the click does nothing. Every other type gets quick saves and
	 * engine setup, then GameActivity. Any exception is swallowed, so a failed launch leaves the
	 * user on this screen.
	 */
	static void launchGame(GameEntryActivity activity){
		try{
			AppConfig.startMode = 0;
			AppConfig.romName = activity.gameName;
			AppConfig.defaultOrientation = activity.gameType;
			AppConfig.currentRomName = activity.romName;
			AppConfig.currentApkId = activity.apkId;
			if(activity.gameType == 4){
				if(!activity.flashSetupRunning){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClass(activity.context, FlashPlayerActivity.class);
					intent.putExtra("apkid", activity.apkId);
					activity.startActivity(intent);
				}
			}else{
				activity.copyQuickSaves();
				GameEngineUtil.initEngineRes(activity);
				GameEngineUtil.initGameEngine(activity);
				// Committed before the activity starts, so the game side can see that it was
				// opened from here.
				activity.prefsEditor.putBoolean("runFromGameEntry", true);
				activity.prefsEditor.commit();
				Intent intent = new Intent(activity, GameActivity.class);
				intent.putExtra("pkgtype", activity.gameType);
				intent.putExtra("romname", activity.romName);
				intent.putExtra("apkid", activity.apkId);
				activity.startActivity(intent);
			}
		}catch(Exception e){
		}
	}
	/**
	 * Copies one asset, romName.zip, into the game's rom folder. If that copy fails, it shows a
	 * toast and returns without touching config.xml or the engine. It extracts core3.zip unless
	 * libsnes.so exists, then records enginever_snes as 1.
	 */
	final void copySnesResources(){
		try{
			AppConfig.ensureDir(AppConfig.getRomDir(apkId));
			String romLocal = AppConfig.getRomDir(apkId) + romName + ".zip";
			File file = new File(romLocal);
			if(file.exists() && file.length() == 0){
				file.delete();
			}
			if(!file.exists()){
				InputStream inputStream = getAssets().open(romName + ".zip");
				OutputStream outputStream = new FileOutputStream(file);
				try{
					byte[] buffer = new byte[4096];
					int byteRead = -1;
					while( (byteRead=inputStream.read(buffer)) >= 0 ){
						outputStream.write(buffer, 0, byteRead);
					}
				}catch(Exception e){
					outputStream.close();
					handler.post(new InitFailedToast(this));
					return;
				}
			}
		}catch(IOException e){
			handler.post(new InitFailedToast(this));
			return;
		}
		
		try{
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			File configFile = new File(AppConfig.getRomDir(apkId)+"config.xml");
			if(!configFile.exists() || !prefs.getBoolean("init_" + versionCode, false)){
				if(configFile.exists()){
					configFile.delete();
				}
				InputStream configInput = getAssets().open("config.xml");
				OutputStream configOutput = new FileOutputStream(configFile);
				try{
					byte[] buffer = new byte[4096];
					int byteRead = -1;
					while( (byteRead=configInput.read(buffer)) >= 0 ){
						configOutput.write(buffer, 0, byteRead);
					}
					configOutput.close();
				}catch(Exception e){
					configOutput.close();
				}
				prefsEditor.putBoolean("init_" + versionCode, true);
				prefsEditor.commit();
			}
		}catch(Exception e){
			
		}

		try{
			File currentFile = new File("/data/data/" + getPackageName() + "/files/libsnes.so");
			if (currentFile.exists()){
				return;
			}
			InputStream inputStream = getAssets().open("core3.zip");
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry zipEntry = null;
			byte[] buffer = new byte[4096];
			String filesPath = "/data/data/" + getPackageName() + "/files";
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					File dir = new File(filesPath + File.separator + zipEntry.getName());
					dir.mkdirs();
					continue;
				}
				String extractPath = filesPath + File.separator + zipEntry.getName();
				FileOutputStream outputStream = new FileOutputStream(extractPath);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 4096);
				int byteRead = 0;
				while ((byteRead = zipInputStream.read(buffer, 0, 4096)) != -1) {
					bufferedOutputStream.write(buffer, 0, byteRead);
				}
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			}
			zipInputStream.close();
		} catch (Exception e) {
			handler.post(new InitFailedToast(this));
			e.printStackTrace();
			return;
		}
		prefsEditor.putInt("enginever_snes", 1);
		prefsEditor.commit();
	}
	/**
	 * Follows the same steps as copySnesResources, but with core5.zip and libgens.so as the
	 * marker, and it records enginever_md as 10.
	 */
	final void copyGenesisResources(){
		try{
			AppConfig.ensureDir(AppConfig.getRomDir(apkId));
			String romLocal = AppConfig.getRomDir(apkId) + romName + ".zip";
			File file = new File(romLocal);
			if(file.exists() && file.length() == 0){
				file.delete();
			}
			if(!file.exists()){
				InputStream inputStream = getAssets().open(romName + ".zip");
				OutputStream outputStream = new FileOutputStream(file);
				try{
					byte[] buffer = new byte[4096];
					int byteRead = -1;
					while( (byteRead=inputStream.read(buffer)) >= 0 ){
						outputStream.write(buffer, 0, byteRead);
					}
				}catch(Exception e){
					outputStream.close();
					handler.post(new InitFailedToast(this));
					return;
				}
			}
		}catch(IOException e){
			handler.post(new InitFailedToast(this));
			return;
		}
		try{
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			File configFile = new File(AppConfig.getRomDir(apkId)+"config.xml");
			if(!configFile.exists() || !prefs.getBoolean("init_" + versionCode, false)){
				if(configFile.exists()){
					configFile.delete();
				}
				InputStream configInput = getAssets().open("config.xml");
				OutputStream configOutput = new FileOutputStream(configFile);
				try{
					byte[] buffer = new byte[4096];
					int byteRead = -1;
					while( (byteRead=configInput.read(buffer)) >= 0 ){
						configOutput.write(buffer, 0, byteRead);
					}
					configOutput.close();
				}catch(Exception e){
					configOutput.close();
				}
				prefsEditor.putBoolean("init_" + versionCode, true);
				prefsEditor.commit();
			}
		}catch(Exception e){
			
		}

		try{
			File currentFile = new File("/data/data/" + getPackageName() + "/files/libgens.so");
			if (currentFile.exists()){
				return;
			}
			InputStream inputStream = getAssets().open("core5.zip");
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry zipEntry = null;
			byte[] buffer = new byte[4096];
			String filesPath = "/data/data/" + getPackageName() + "/files";
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					File dir = new File(filesPath + File.separator + zipEntry.getName());
					dir.mkdirs();
					continue;
				}
				String extractPath = filesPath + File.separator + zipEntry.getName();
				FileOutputStream outputStream = new FileOutputStream(extractPath);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 4096);
				int byteRead = 0;
				while ((byteRead = zipInputStream.read(buffer, 0, 4096)) != -1) {
					bufferedOutputStream.write(buffer, 0, byteRead);
				}
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			}
			zipInputStream.close();
		} catch (Exception e) {
			handler.post(new InitFailedToast(this));
			e.printStackTrace();
			return;
		}
		prefsEditor.putInt("enginever_md", 10);
		prefsEditor.commit();
	}
	/**
	 * Joins the gamerom parts into romName.gba. An IO failure here returns quietly, with no toast.
	 * Here the library check also needs a non-zero size, so an empty libgba.so left behind causes
	 * a new extraction of core6.zip; a failed extraction returns quietly without recording
	 * enginever_gba.
	 */
	final void copyGbaResources(){
		boolean failed = false;
		InputStream is = null;
		try{
			AppConfig.ensureDir(AppConfig.getRomDir(apkId));
			String romLocal = AppConfig.getRomDir(apkId) + romName + ".gba";
			File file = new File(romLocal);
			if(file.exists() && file.length() == 0){
				file.delete();
			}
			if(!file.exists()){
				OutputStream fos = new FileOutputStream(file);
				
				// the rom is split into assets gamerom00, gamerom01, ... until one is missing
				for(int i=0;i<10;i++){
					if(failed){
						break;
					}
					for(int j=0;j<10;j++){
						try{
							is = this.getResources().getAssets().open("gamerom" + i + j);
							byte[] buffer = new byte[4096];
							int byteRead = -1;
							while( (byteRead=is.read(buffer)) >= 0 ){
								fos.write(buffer, 0, byteRead);
							}
						}catch(Exception e){
							fos.close();
							failed = true;
							break;
						}
					}
				}
			}
		}catch(IOException e){
			return;
		}

		try{
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			File configFile = new File(AppConfig.getRomDir(apkId)+"config.xml");
			if(!configFile.exists() || !prefs.getBoolean("init_" + versionCode, false)){
				if(configFile.exists()){
					configFile.delete();
				}
				InputStream configInput = getAssets().open("config.xml");
				OutputStream configOutput = new FileOutputStream(configFile);
				try{
					byte[] buffer = new byte[4096];
					int byteRead = -1;
					while( (byteRead=configInput.read(buffer)) >= 0 ){
						configOutput.write(buffer, 0, byteRead);
					}
					configOutput.close();
				}catch(Exception e){
					configOutput.close();
				}
				prefsEditor.putBoolean("init_" + versionCode, true);
				prefsEditor.commit();
			}
		}catch(Exception e){
		}

		try{
			File currentFile = new File("/data/data/" + getPackageName() + "/files/libgba.so");
			if (currentFile.exists() && currentFile.length() > 0){
				return;
			}
			InputStream inputStream = getAssets().open("core6.zip");
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry zipEntry = null;
			byte[] buffer = new byte[4096];
			String filesPath = "/data/data/" + getPackageName() + "/files";
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					File dir = new File(filesPath + File.separator + zipEntry.getName());
					dir.mkdirs();
					continue;
				}
				String extractPath = filesPath + File.separator + zipEntry.getName();
				FileOutputStream outputStream = new FileOutputStream(extractPath);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 4096);
				int byteRead = 0;
				while ((byteRead = zipInputStream.read(buffer, 0, 4096)) != -1) {
					bufferedOutputStream.write(buffer, 0, byteRead);
				}
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			}
			zipInputStream.close();
		} catch (Exception e) {
			return;
		}
		prefsEditor.putInt("enginever_gba", 1);
		prefsEditor.commit();
	}

	/**
	 * Reads the bundled config.xml and takes attribute index 0 of each known tag, whatever that
	 * attribute is called. Each value is also copied into an AppConfig static. Unknown tags are
	 * skipped. A parse error stops reading, and tags after it keep their old values. runCount must
	 * be set first, because DpadOption is applied only on the first run, so a later user choice is
	 * not overwritten.
	 */
	private void parseConfigXml() {
		try {
			InputStream configInput = getAssets().open("config.xml");
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(configInput, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG){
					String name = parser.getName();
					if(name.equals("GameType")){
						gameType = Integer.parseInt(parser.getAttributeValue(0));
						AppConfig.defaultOrientation = gameType;
					}else if(name.equals("RomName")){
						romName = parser.getAttributeValue(0);
						AppConfig.currentRomName = romName;
					}else if(name.equals("ControllerType")){
						controllerType = Integer.parseInt(parser.getAttributeValue(0));
						AppConfig.defaultSelection = controllerType;
					}else if(name.equals("ApkId")){
						apkId = parser.getAttributeValue(0);
						AppConfig.romPath = apkId;
					}else if(name.equals("GameName")){
						gameName = parser.getAttributeValue(0);
						AppConfig.romName = gameName;
					}else if(name.equals("DpadOption")){
						if(runCount == 1){
							Editor engineEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
							AppConfig.dpadSetting = parser.getAttributeValue(0);
							engineEditor.putString("dpad_options", AppConfig.dpadSetting);
							engineEditor.commit();
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts from the ControllerType tag and is replaced by a remote override other than -1.
	 */
	private int controllerType;
	/**
	 * Selects the branch in prepareGameResources and launchGame: 1 MAME copy, 2 inline NES copy, 3
	 * SNES copy, 4 flash, 5 Genesis copy, 6 GBA copy.
	 */
	int gameType;


	/**
	 * Copies quick.sv from the assets into the app files once and raises
	 * AppConfig.quickLoadPending when it exists or was copied. If the asset cannot be opened, the
	 * flag stays unset. Type 3 also gets quick_second.sv, but a copy error on the first file
	 * returns before reaching it.
	 */
	final void copyQuickSaves(){
		String quickFilePath = "/data/data/" + getPackageName() + "/files/quick.sv";
		File quickFileEngine = new File(quickFilePath);
		try{
			if (!quickFileEngine.exists()) {
				InputStream input = getAssets().open("quick.sv");
				OutputStream output = new FileOutputStream(quickFileEngine);
				try {
					byte[] buffer = new byte[4096];
					int readCount = -1;
					while ((readCount = input.read(buffer)) >= 0) {
						output.write(buffer, 0, readCount);
					}
				} catch (Exception e) {
					output.close();
					return;
				}
			}
			AppConfig.quickLoadPending = true;
		}catch(Exception e){
		}
		if(gameType == 3){
			String quickFilePathSecond = "/data/data/" + getPackageName() + "/files/quick_second.sv";
			File quickFileEngineSecond = new File(quickFilePathSecond);
			try{
				if (!quickFileEngineSecond.exists()) {
					InputStream input = getAssets().open("quick_second.sv");
					OutputStream output = new FileOutputStream(quickFileEngineSecond);
					try {
						byte[] buffer = new byte[4096];
						int readCount = -1;
						while ((readCount = input.read(buffer)) >= 0) {
							output.write(buffer, 0, readCount);
						}
					} catch (Exception e) {
						output.close();
						return;
					}
				}
			}catch(Exception e){
			}
		}
	}

	static void prepareGameResources(GameEntryActivity activity){
		// The labelled block lets each failure jump to the icon copy below, so the icon is copied
		// whatever happens to the game files.
		resources: {
			if(activity.gameType == 2){
				try{
					AppConfig.ensureDir(AppConfig.getRomDir(activity.apkId));
					String romLocal = AppConfig.getRomDir(activity.apkId) + activity.romName + ".nes";
					File file = new File(romLocal);
					if(file.exists() && file.length() == 0){
						file.delete();
					}
					if(!file.exists()){
						InputStream inputStream = activity.getAssets().open(activity.romName + ".nes");
						OutputStream outputStream = new FileOutputStream(file);
						try{
							byte[] buffer = new byte[4096];
							int byteRead = -1;
							while( (byteRead=inputStream.read(buffer)) >= 0 ){
								outputStream.write(buffer, 0, byteRead);
							}
						}catch(Exception e){
							outputStream.close();
							break resources;
						}
					}
				}catch(IOException e){
					break resources;
				}
				try{
					int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					File configFile = new File(AppConfig.getRomDir(activity.apkId)+"config.xml");
					// Same rule as in the other copy methods, with the two tests swapped:
					// config.xml is rewritten when it is missing or when this version's flag is
					// not set yet.
					if(!activity.prefs.getBoolean("init_" + versionCode, false) || !configFile.exists()){
						if(configFile.exists()){
							configFile.delete();
						}
						InputStream configInput = activity.getAssets().open("config.xml");
						OutputStream configOutput = new FileOutputStream(configFile);
						try{
							byte[] buffer = new byte[4096];
							int byteRead = -1;
							while( (byteRead=configInput.read(buffer)) >= 0 ){
								configOutput.write(buffer, 0, byteRead);
							}
							configOutput.close();
						}catch(Exception e){
							configOutput.close();
						}
						activity.prefsEditor.putBoolean("init_" + versionCode, true);
						activity.prefsEditor.commit();
					}
				}catch(Exception e){
					
				}
				try{
					File currentFile = new File("/data/data/" + activity.getPackageName() + "/files/libnes.so");
					// Leaving here also skips writing enginever_nes, which a full extraction has
					// already stored.
					if (currentFile.exists()){
						break resources;
					}
					InputStream inputStream = activity.getAssets().open("core2.zip");
					ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
					ZipEntry zipEntry = null;
					byte[] buffer = new byte[4096];
					String filesPath = "/data/data/" + activity.getPackageName() + "/files";
					while ((zipEntry = zipInputStream.getNextEntry()) != null) {
						if (zipEntry.isDirectory()) {
							File dir = new File(filesPath + File.separator + zipEntry.getName());
							dir.mkdirs();
							continue;
						}
						String extractPath = filesPath + File.separator + zipEntry.getName();
						FileOutputStream outputStream = new FileOutputStream(extractPath);
						BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 4096);
						int byteRead = 0;
						while ((byteRead = zipInputStream.read(buffer, 0, 4096)) != -1) {
							bufferedOutputStream.write(buffer, 0, byteRead);
						}
						bufferedOutputStream.flush();
						bufferedOutputStream.close();
					}
					zipInputStream.close();
				} catch (Exception e) {
					activity.handler.post(new InitFailedToast(activity));
					e.printStackTrace();
					break resources;
				}
				activity.prefsEditor.putInt("enginever_nes", 1);
				activity.prefsEditor.commit();
			}else if(activity.gameType == 1){
				activity.copyMameResources();
			}else if(activity.gameType == 3){
				activity.copySnesResources();
			}else if(activity.gameType == 4){
				try{
					// getPackageInfo throws when the package is not installed, so the flag stays
					// false and the prompt is posted instead.
					if(activity.getPackageManager().getPackageInfo("com.adobe.flashplayer", 0) != null){
						activity.flashPlayerInstalled = true;
					}
				}catch(Exception e){}
				if(activity.flashPlayerInstalled){
					// While this flag is set, launchGame will not open the flash player over a
					// half-built rom folder.
					activity.flashSetupRunning = true;
					activity.prepareFlashPlayer();
					activity.flashSetupRunning = false;
				}else{
					activity.handler.post(new GameEntryFlashPromptRunnable(activity));
				}
			}else if(activity.gameType == 5){
				activity.copyGenesisResources();
			}else if(activity.gameType == 6){
				activity.copyGbaResources();
			}
		}
		// Runs after every branch, including early exits from the labelled block and unknown game
		// types.
		GameEngineUtil.copyIcon(activity.context);
	}

	/**
	 * Copies the app's own libzzcs.so from its lib folder into the files folder as
	 * libzzcsengine.so, only when that copy does not exist yet.
	 */
	final void copyEngineLibrary(){
		String libSo = "/data/data/" + getPackageName() + "/files/libzzcsengine.so";
		File libEngine = new File(libSo);
		try{
			if (!libEngine.exists()) {
				String libZzcs = "/data/data/" + getPackageName() + "/lib/libzzcs.so";
				InputStream input = new FileInputStream(new File(libZzcs));
				OutputStream output = new FileOutputStream(libEngine);
				try {
					byte[] buffer = new byte[4096];
					int readCount = -1;
					while ((readCount = input.read(buffer)) >= 0) {
						output.write(buffer, 0, readCount);
					}
				} catch (Exception e) {
					output.close();
					return;
				}
			}
		}catch(Exception e){
		}
	}

	/**
	 * Touches views, so it must run on the main thread; it replaces the adapter each time instead
	 * of updating the old one.
	 */
	static void refreshGameList(GameEntryActivity activity){
		activity.recommendProgress.setVisibility(View.GONE);
		GameEntryAdapter adapter = new GameEntryAdapter(activity);
		activity.recommendList.setAdapter(adapter);
		activity.recommendList.setOnItemClickListener(new SuggestGameItemClickListener(activity));
	}

	/**
	 * Does anything only while the stored engineJarVersionCode is 3 or less; the default of 0
	 * counts. A jar whose stored marker matches the constant is kept, and the method returns
	 * without raising the version code. Any other jar is deleted and copied again. The marker and
	 * then version code 4 are stored only after a successful copy, so later calls do nothing.
	 */
	final void copyEngineJar(){
		int engineVersionCode = prefs.getInt("engineJarVersionCode", 0);
		if(engineVersionCode <= 3){
			String enginePath = "/data/data/" + getPackageName() + "/files/engine.jar";
			File engine = new File(enginePath);
			if(engine.exists()){
				String md5 = prefs.getString("enginejarmd5", "");
				if(md5.equalsIgnoreCase("9b43a0ef146aa5ba1bc02e6f92eb104f")){
					return;
				}
				engine.delete();
			}
			try{
				if (!engine.exists()) {
					InputStream input = getAssets().open("engine.jar");
					OutputStream output = new FileOutputStream(engine);
					try {
						byte[] buffer = new byte[4096];
						int readCount = -1;
						while ((readCount = input.read(buffer)) >= 0) {
							output.write(buffer, 0, readCount);
						}
					} catch (Exception e) {
						output.close();
						return;
					}
				}
				prefsEditor.putString("enginejarmd5", "9b43a0ef146aa5ba1bc02e6f92eb104f");
				prefsEditor.commit();
			}catch(Exception e){
				return;
			}
			prefsEditor.putInt("engineJarVersionCode", 4);
			prefsEditor.commit();
		}
	}

	/**
	 * Each path that exists as a plain file is deleted and made again as a folder. mkdir creates
	 * one level only, so baseDir has to come first, before its flash, roms and suggests children.
	 * The rom folder needs apkId, so parseConfigXml must have run.
	 */
	private void createDirectories(){
		File fZzcs = new File(FlashPaths.baseDir);
		if(fZzcs.exists()){
			if(!fZzcs.isDirectory()){
				fZzcs.delete();
				fZzcs.mkdir();
			}
		}else{
			fZzcs.mkdir();
		}

		File fFlash = new File(FlashPaths.baseDir + "/flash");
		if(fFlash.exists()){
			if(!fFlash.isDirectory()){
				fFlash.delete();
				fFlash.mkdir();
			}
		}else{
			fFlash.mkdir();
		}

		File fRoms = new File(FlashPaths.baseDir + "/roms");
		if(fRoms.exists()){
			if(!fRoms.isDirectory()){
				fRoms.delete();
				fRoms.mkdir();
			}
		}else{
			fRoms.mkdir();
		}

		File fSuggests = new File(FlashPaths.baseDir + "/suggests");
		if(fSuggests.exists()){
			if(!fSuggests.isDirectory()){
				fSuggests.delete();
				fSuggests.mkdir();
			}
		}else{
			fSuggests.mkdir();
		}

		boolean filesCreated = false;
		String filesZzcsPath = "/data/data/" + getPackageName() + "/files";
		File fFilesZzcs = new File(filesZzcsPath);
		if(fFilesZzcs.exists()){
			if(!fFilesZzcs.isDirectory()){
				fFilesZzcs.delete();
				filesCreated = fFilesZzcs.mkdir();
				
				try{
					this.openFileOutput(filesZzcsPath, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
				}catch(Exception e){
				}
			}
		}else{
			filesCreated = fFilesZzcs.mkdir();
		}
		
		File fRom = new File(RomPaths.getRomPath(apkId));
		if(fRom.exists()){
			if(!fRom.isDirectory()){
				fRom.delete();
				fRom.mkdir();
			}
		}else{
			fRom.mkdir();
		}
	}

	/**
	 * Reads the online values again and applies the controller override. If enterHappyBayLink has
	 * arrived, it evaluates the AppCenter rules, updates the button, starts loading suggestions
	 * and marks the config as loaded. Otherwise it schedules itself to run again in one second
	 * until configLoaded is set.
	 */
	public final void applyRemoteConfig(){
		try{
			loadRemoteConfig();
		}catch(Exception e){
		}
		
		if(controllerTypeOverride != -1){
			controllerType = controllerTypeOverride;
			AppConfig.defaultSelection=controllerTypeOverride;
		}
		
		if(enterHappyBayLink.length() > 0){
			if(enterHappyBayLink.equals("on")){
				// runCountLimit defaults to 0, so if the limit is missing, the "on" value alone
				// opens AppCenter. With a limit of 3, it opens from the third launch on.
				if(runCount >= runCountLimit){
					openAppCenter = true;
				}
			}
			if(appCenterBeforeDate != 0){
				// Both bounds are strict, so an install on either boundary day does not qualify; a
				// missing lower bound of 0 leaves only the upper bound in effect.
				if(installDate < appCenterBeforeDate &&
						installDate > appCenterAfterDate){
					openAppCenter = true;
				}
			}
			if(openMoreGameList != null && openMoreGameList.equals("off")){
				showMoreGames = false;
			}
			updateBottomButton();
			if(openAppCenter && !happyBayLaunched){
				showAppCenterGuide = true;
			}
			
			startSuggestLoading();
			configLoaded = true;
		} else {
			// onDestroy also sets configLoaded, so a pending retry does not reschedule itself
			// after the activity is gone.
			if(!configLoaded){
				// online config not ready yet, try again shortly
				handler.postDelayed(new GameEntryInitRunnable(this), 1*1000);
			}
		}
	}

	/**
	 * Consumes only the BACK key-up. Since the activity's default back action runs on key-up, this
	 * stops the activity from closing and shows the quit confirmation instead; all other keys and
	 * actions pass through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		 if(event.getAction() == KeyEvent.ACTION_UP) {
			 int keyCode = event.getKeyCode();
	            switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					AlertDialog ad = new AlertDialog.Builder(this).create();
					ad.setMessage("Are you sure to quit?");
					ad.setButton(this.getText(R.string.btn_yes), new DismissAndFinishListener(this, ad));
					ad.setButton2(this.getText(R.string.btn_no), new GameEntryDismissListener(this, ad));
					ad.show();
					return true;
				}
		 }
		 return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigLoader.reset(this);
		context = this;
		File rootDirectory = new File(externalStoragePath);
		// Returns before prefs is set, so none of the setup below runs and the dialog's OK button
		// finishes the activity.
		if(!rootDirectory.exists() || !rootDirectory.canWrite()){
			AlertDialog ad = new AlertDialog.Builder(this).create();
			ad.setIcon(android.R.drawable.ic_dialog_alert);
			ad.setTitle(this.getText(R.string.remote_in_noSD_title));
			ad.setMessage(this.getText(R.string.remote_in_noSD));
			ad.setButton(this.getText(R.string.btn_ok), new FinishClickListener(this));
			ad.show();
			return;
		}
		

		// prefs and prefsEditor must exist before any copy method, loadRemoteConfig's users or the
		// run counter, since all of them read or write them.
		prefs = getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		AppUtils.setContext(this);
		AppUtils.zzcsOnAppStart(this);
		
		MobclickAgent.a();
		MobclickAgent.updateOnlineConfig(this);
		
		
		// Stored and committed at once, so a crash later in onCreate still counts the launch.
		runCount = prefs.getInt("runcount", 0);
		runCount++;
		prefsEditor.putInt("runcount", runCount);
		prefsEditor.commit();
		if(runCount == 1){
			MobclickAgent.onEvent(this, "newuser", this.getPackageName());
		}
		
		// Must come after runCount, which DpadOption reads, and before createDirectories, which
		// needs apkId.
		parseConfigXml();
		createDirectories();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		AppConfig.dpiBase = displayMetrics.densityDpi;
		InputAssets.referenceDpi=displayMetrics.densityDpi;

		// First read of the online values; they may be defaults at this point, which is why
		// applyRemoteConfig retries later.
		loadRemoteConfig();
		long time = System.currentTimeMillis();
		prefsEditor.putLong("lastruntime", time);
		prefsEditor.commit();
		
		// Posting delays the runnable until after onCreate returns.
		new Handler().post(new StartGameServiceRunnable(this));
		
		if(runCount == 1){
			// The frequency stored in prefsEditor here is committed by the first-run install-date
			// commit below.
			detectCpuFrequency();
		}
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;
		int width = metric.widthPixels;
		// Kept in RomPaths for prepareFlashPlayer, which uses them when the SWF header has no
		// size.
		RomPaths.screenHeight = height;
		RomPaths.screenWidth = width;

		if(controllerTypeOverride != -1){
			controllerType = controllerTypeOverride;
			AppConfig.defaultSelection=controllerTypeOverride;
		}

		if (AppConfig.showAds) saveKeyMapPrefs(this);

		// Starts AppCenter and finishes, but does not return; the isFinishing check further down
		// stops the rest of onCreate.
		if(forceGotoCenterWhenStart.equals("on")){
			copyEngineJar();
			copyEngineLibrary();
			Intent i = new Intent(this, AppCenter.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(i);
			finish();
		}
		Boolean happyBayLaunchedAlready = prefs.getBoolean("HappyBayLaunchedAlready", false);
		if(gotoCenterWhenStart.equals("on")){
			// isFinishing prevents starting AppCenter a second time if the forced branch above has
			// already done so.
			if(happyBayLaunchedAlready && !isFinishing()){
				copyEngineJar();
				copyEngineLibrary();
				Intent i = new Intent(this, AppCenter.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(i);
				finish();
			}
		}

		if(runCount == 1){
			// install date stored as yyyyMMdd
			Calendar calendar = java.util.Calendar.getInstance();
			Integer year = calendar.get(java.util.Calendar.YEAR);
			Integer month = calendar.get(java.util.Calendar.MONTH);
			String date = String.format("%02d", calendar.get(java.util.Calendar.DAY_OF_MONTH));
			// Calendar months start at 0, so one is added; the month and the day are padded to two
			// digits to keep eight digits in total.
			month = month + 1;
			String monthS = String.format("%02d", month);
			int dateInt = Integer.parseInt(year.toString() + monthS + date);

			prefsEditor.putInt("installdate", dateInt);
			prefsEditor.commit();
		}
		installDate = prefs.getInt("installdate", 0);
		// A finish() from either AppCenter branch ends onCreate here, before the layout is
		// inflated.
		if(isFinishing()){
			return;
		}

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.game_entry);

		TextView textView = (TextView) findViewById(R.id.game_name);
		textView.setText(gameName);
		ImageView imageView = (ImageView) findViewById(R.id.game_icon);
		imageView.setImageResource(R.drawable.gameicon);	
		moreButton = (Button) findViewById(R.id.more);
		bottomButton = (Button) findViewById(R.id.game_entry_bottom_text);

		recommendProgress = (ProgressBar) findViewById(R.id.recommend_progress);
		recommendList = (ListView) findViewById(R.id.recommend_list);
		
		progressDialog = new ProgressDialog(this);

		guideView = (ImageView) findViewById(R.id.appcenterguideview);
		guideView.setOnTouchListener(new GuideTouchListener(this));
		guideView.setOnClickListener(new GuideClickListener(this));
		// Both links must already be non-empty to skip straight to loading suggestions; otherwise
		// applyRemoteConfig takes over, with its retry.
		boolean linksLoaded = enterHappyBayLink.length() != 0 && moreLink.length() != 0;
		if(moreLink.length() == 0){
			moreLink = "";
		}
		// The same AppCenter rules as in applyRemoteConfig, applied here so the first screen
		// reflects the values read above.
		if(enterHappyBayLink.equals("on")){
			if(runCount >= runCountLimit){
				openAppCenter = true;
			}
		}
		if(appCenterBeforeDate != 0){
			if(installDate < appCenterBeforeDate &&
					installDate > appCenterAfterDate){
				openAppCenter = true;
			}
		}
		if(openMoreGameList != null && openMoreGameList.equals("off")){
			showMoreGames = false;
		}
		// Must be read before updateBottomButton below, which uses it to pick the label.
		happyBayLaunched = prefs.getBoolean("HappyBayLaunchedAlready", false);

		if(linksLoaded){
			startSuggestLoading();
		}else{
			applyRemoteConfig();
		}
		
		new Thread(new GameEntryLoadRunnable(this)).start();
		moreButton.setOnClickListener(new StartAppCenterClickListener(this));
		Button playBtn = (Button)findViewById(R.id.play);
		playBtn.setOnClickListener(new GameEntryButtonClickListener(this));
		bottomButton.setOnClickListener(new GameEntryActionClickListener(this));
		
		updateBottomButton();
		if(openAppCenter && !happyBayLaunched){
			showAppCenterGuide = true;
		}
		
		// The dialog cannot be cancelled, runs from 0 to 100, and is shown before ResourceLoadTask
		// starts with LoadProgressCallback.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setMessage(" ...  ");
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		new ResourceLoadTask(this, this, new LoadProgressCallback(this)).execute();
	}
	
	/**
	 * configLoaded is set on destroy only to end the applyRemoteConfig retry loop; destroyed lets
	 * code still running after destroy find out that the activity has gone.
	 */
	@Override
	public void onDestroy() {
		configLoaded = true;
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Set by updateBottomButton and onCreate when AppCenter is enabled but not yet launched;
	 * onBottomButtonClick sends an analytics event while it is set.
	 */
	boolean showAppCenterGuide = false;
	boolean ready = false;

	/**
	 * Instance fields are initialised in the order they appear, so defaultSuggestXmlUrl is already
	 * built here; loadVersionConfig may replace this URL.
	 */
	String suggestXmlUrl = defaultSuggestXmlUrl;


	/**
	 * Filled by loadRemoteConfig and opened by the bottom button when showMoreGames is false.
	 */
	String moreLink = "";
	
	boolean destroyed = false;
}
