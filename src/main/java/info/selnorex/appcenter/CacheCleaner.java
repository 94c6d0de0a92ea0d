/*
 * The two folder paths come from string resources read through owner.dialog.appCenter, and the
 * thread posts message 0 to the update handler when it finishes.
 */
package info.selnorex.appcenter;

import java.io.File;

/**
 * Background thread that empties the apk cache and icon folders, then signals the app center's
 * update handler when done.
 */
final class CacheCleaner extends Thread {

	CacheCleaner(ClearCacheListener listener) {
		super();
		owner = listener;
	}

	public final void run() {
		 try {
		        //清空软件资源路径下所有apk文件 
		        String str = owner.dialog.appCenter.getText(com.com.com.sns.gdp.superbomberman4.R.string.base_path).toString(); 
		        File file = new File(str);
		        // listFiles returns null for a missing folder or one that is not a directory; the
		        // resulting exception ends cleaning in the empty catch.
		        File afile[] = file.listFiles();
		        for (int i = 0; i < afile.length; i++) {
		            // Only plain files whose lower-cased name ends in "apk" are removed, so
		            // Game.APK goes but subfolders stay.
		            if (afile[i].isFile() && afile[i].getName().toLowerCase().endsWith("apk"))
		                afile[i].delete();
		        }
		        //清空图标路径下所有文件 
		        str = owner.dialog.appCenter.getText(com.com.com.sns.gdp.superbomberman4.R.string.icons_path).toString(); 
		        file = new File(str);
		        afile = file.listFiles();
		        // Every entry is removed, but delete fails on a non-empty folder, which then
		        // remains.
		        for (int i = 0; i < afile.length; i++) 
		            afile[i].delete();
		    } catch (Exception ex) {
		    } finally {
		    	// Sent in finally, so the handler is told even when cleaning stops partway.
		    	owner.dialog.appCenter.updateHandler.sendEmptyMessage(0);
		    }
	}

	final ClearCacheListener owner;
}
