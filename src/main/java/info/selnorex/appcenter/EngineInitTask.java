/*
 * Runs the app center's start-up setup on the calling thread while holding the wake lock. It
 * migrates data when an upgrade is needed and initialises the game engine and its resources. It
 * then either syncs data or, in debug mode, installs and checks engines, and records the result in
 * successSyncData. Next it clears firstrun or marks the sync failed, depending on whether any apps
 * are stored. When no app is active, it marks as active those entries with status 0 that have a
 * game folder config or an installed package. Finally it advances the progress bar, releases the
 * lock and calls onSetupComplete.
 */
package info.selnorex.appcenter;

import android.content.pm.PackageManager;

import info.weldadex.AppConfig;
import info.weldadex.GameEntryActivity;
import info.selnorex.engineinterface.GameEngineUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

final class EngineInitTask implements Runnable {

	

	
	EngineInitTask(final AppCenter appCenter) {
		this.appCenter = appCenter;
	}

	public final void run() {
		AppCenter.logStep();
		// Acquires only when the lock is not already held, so one release at each exit below is
		// enough.
		if (!appCenter.wakeLock.isHeld())
            appCenter.wakeLock.acquire();
		AppCenter.logStep();
		if(appCenter.isUpgradeNeeded()){//update from old version
			appCenter.migrateData();//update data
		}
		
		AppCenter.logStep();
		GameEngineUtil.initGameEngine(appCenter);
		GameEngineUtil.initEngineRes(appCenter);
		// The key map is saved once: initKeyMap defaults to true and is committed false
		// afterwards, and this happens only when showAds is on.
		if(AppConfig.showAds&&appCenter.prefs.getBoolean("initKeyMap",true)){
			GameEntryActivity.saveKeyMapPrefs(appCenter);
			appCenter.prefsEditor.putBoolean("initKeyMap",false);
			appCenter.prefsEditor.commit();
		}
		
		//如果是debug模式，则直接调用安装引擎的方法
		if(AppConfig.debugMode&&!appCenter.prefs.getBoolean("preinstalled",false)){
			 // Engine ids 1 through 6 are each checked and, if needed, installed by reflection; a
			 // failure on one id is swallowed and the loop moves on to the next.
			 for(int engine=1;engine<7;engine++){
				 try{
					Boolean needInstall=(Boolean)GameEngineUtil.mNeedUpdateEngineLib.invoke(GameEngineUtil.mGameEngine, engine);
					if(needInstall){
						GameEngineUtil.mInstallEngine.invoke(GameEngineUtil.mGameEngine, engine);
					}
				 }catch(Exception e){
				 }
				 }
		}
		if(appCenter.isUpgradeNeeded()){
			AppCenter.logStep();
			// Records whether syncData succeeded; an empty app table further down can still
			// overwrite this with false.
			if(appCenter.syncData()){
				appCenter.prefsEditor.putBoolean("successSyncData",true);
				appCenter.prefsEditor.commit();
				}
			else{
				appCenter.prefsEditor.putBoolean("successSyncData",false);
		        appCenter.prefsEditor.commit();
			}
			AppCenter.logStep();
		}
		else if(AppConfig.debugMode&&!appCenter.prefs.getBoolean("preinstalled",false)){//调试模式下
			// Reached only when no upgrade is needed and, in debug mode, preinstalled is unset; a
			// failed engine check stops setup here.
			if(!appCenter.checkEngines()){
				appCenter.showSetupError();
				// Returns early without calling onSetupComplete; the wake lock is released first.
				appCenter.wakeLock.release();
				return;
			}
			appCenter.prefsEditor.putBoolean("successSyncData",true);
	        appCenter.prefsEditor.commit();
		}
		appCenter.progressBar.setProgress(2000);
		AppDataStore appDatabase=appCenter.appDatabase;
		// An empty app table forces successSyncData to false and leaves firstrun unchanged;
		// otherwise firstrun is cleared.
		if(appDatabase.loadAllApps().size()==0){
			// no entries, mark the sync as failed
			appCenter.prefsEditor.putBoolean("successSyncData",false);
	        appCenter.prefsEditor.commit();
		}
		else{
			appCenter.prefsEditor.putBoolean("firstrun",false);
            appCenter.prefsEditor.commit();
		}
		AppCenter.logStep();
		//sync removed applist data.
		if(appDatabase.loadActiveApps().size()==0){
			// Runs only when loadActiveApps is empty. A status-0 entry becomes active when its
			// game folder holds a config.xml or its package is installed.
			AppCenter.logStep();
		PackageManager packageManager=appCenter.getPackageManager();
		String appDir=AppConfig.getRomsDir();
        File romsDir = new File(appDir);
        if (romsDir.isDirectory()) {
            // Names that pass the filter are subfolders with the info.selnorex.game. prefix, and
            // each is looked up directly as an app id.
            String[] gamesList = romsDir.list(new GameDirFilter(this));
            for (int x = 0; x < gamesList.length; x++) {
                AppEntry app = appDatabase.getAppByApkid(gamesList[x]);
                if (app != null&&app.status==0) {
                    String configFile = AppConfig.getRomDir(app.appId) + "config.xml";
                    File config = new File(configFile);
                    // A config.xml in the game folder means the game is already present, so its
                    // entry is marked installed.
                    if (config.exists()) {
                        appDatabase.markAppActive(app.appId);
                    }
                }
            }
        }
		
		
			// Second pass over all stored apps; entries still at status 0 are checked against the
			// packages installed on the device.
			Vector apps=appDatabase.loadAllApps();
			Iterator iterator=apps.iterator();
			while(iterator.hasNext()){
				AppEntry appEntry=(AppEntry)iterator.next();
				AppCenter.logStep();
				if(appEntry.status==0){
					try{
					// getPackageInfo throws when the package is not installed, which skips the
					// marking, so only installed apps are marked.
					appCenter.packageInfo= packageManager.getPackageInfo(appEntry.appId, 0);
					appDatabase.markAppActive(appEntry.appId);
					AppCenter.logStep();}
					catch(Exception e){
						
					}
				}
				
			}
		}
		AppCenter.logStep();
		appCenter.progressBar.setProgress(3000);
		// Mirrors the guarded acquire at the start, so a lock that is no longer held is not
		// released again.
		if (appCenter.wakeLock.isHeld())
            appCenter.wakeLock.release();
		appCenter.onSetupComplete();
	}
	final AppCenter appCenter;
}
