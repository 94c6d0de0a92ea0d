/*
 * Screen for a pushed advertisement. onCreate reads the package address, checksum, size,
 * cached-file path and ad index from the extras, shows the ad image for that index, and wires a
 * download button and a close button. The download label depends on state: "install" if the cached
 * file matches the checksum, "start" with the size in megabytes for package addresses, and plain
 * "start" otherwise. Pressing back asks whether to cancel.
 */
package info.weldadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.com.com.sns.gdp.superbomberman4.R;
import com.umeng.analytics.MobclickAgent;

import info.selnorex.appcenter.Md5Handler;

import java.io.File;

public class PushAdActivity  extends Activity {

    /**
     * Fixed package path under external storage used by installApk, while installTmpApk uses
     * localTmpPath.
     */
    final static String apkPath = Environment.getExternalStorageDirectory()
        .getPath() + "/.zzcs/awesome.apk";
    
    String apkUrl;

    Context context;
    
    Button downloadButton;
    
    /**
     * Expected checksum from the extras, compared without regard to case with the MD5 of the
     * cached file.
     */
    String md5sum = "";
    
    private int apkSize = 0;

    String localTmpPath = "";

    private int adIndex = 0;

    Handler handler = new Handler();

    public boolean cancelRequested = false;

    public boolean downloading = false;

    void showDownloadProgress(String progress) {
        downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.push_download_red));
        downloadButton.setText(getString(R.string.push_downloading) + progress);
    }

    final boolean isApkUrl() {
        // Only the suffix is checked, so an address with a query after ".apk" returns false.
        return apkUrl.endsWith(".apk");
    }

    /**
     * Called on back-key release; the yes and no listeners decide what happens next.
     */
    final void showCancelDialog() {
        AlertDialog d = new AlertDialog.Builder(context).create();
        d.setMessage(context.getString(R.string.push_download_cancel));
        d.setButton3(getText(R.string.btn_yes), new PushAdExitDialogListener(this, d));
        d.setButton2(getText(R.string.btn_no), new PushAdDialogDismissListener(this));
        d.show();
    }

    void installTmpApk() {
        try {
            MobclickAgent.onEvent(this, "push_finish_downloadapk");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + localTmpPath), "application/vnd.android.package-archive");
            startActivity(intent);
        }
        catch (Exception e) {
        }
    }
    
    final boolean isApkDownloaded() {
        boolean downloaded = false;
        try {
            File file = new File(localTmpPath);
            // The file counts as downloaded only if it exists and its MD5 matches md5sum. Any
            // exception while hashing gives false.
            if (file.exists() == true) {
                Md5Handler md5 = new Md5Handler();
                String localMD5 = md5.md5Calc(file);
                if (md5sum.equalsIgnoreCase(localMD5) == true) {
                    downloaded = true;
                }
            }

        }
        catch (Exception e) {
        }
        return downloaded;
    }

    void startDownload() {
        // A new task instance is made each time because an AsyncTask can run only once.
        new PushAdDownloadTask(this).execute(new Void[0]);
    }

    void installApk() {
        try {
            MobclickAgent.onEvent(this, "push_finish_downloadapk");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            startActivity(intent);
        }
        catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Only the release of the back key is consumed, so back never finishes the activity
        // directly. The key-down event and all other keys go through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            handled = true;
        }
        else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushad);
        MobclickAgent.onEvent(this, "push_createadactivity", getPackageName());
        
        context = this;

        Intent intent = getIntent();
        // The extras must exist here. Each key is read only if present, otherwise the field
        // default stays.
        Bundle bundle = intent.getExtras();
        if(bundle.containsKey("pushurl")) {
            apkUrl = bundle.getString("pushurl");
        }
        if (bundle.containsKey("pushmd5sum")) {
            md5sum = bundle.getString("pushmd5sum");
        }
        if (bundle.containsKey("pushapksize")) {
            apkSize = bundle.getInt("pushapksize");
        }
        if (bundle.containsKey("pushlocaltmppath")) {
            localTmpPath = bundle.getString("pushlocaltmppath");
        }
        if (bundle.containsKey("pushindex")) {
            adIndex = bundle.getInt("pushindex");
        }

        String adimageFile = AppConfig.getPushImagePath(adIndex);
        // decodeFile returns null for a missing or unreadable image, which leaves the image view
        // empty.
        Bitmap bitmap = BitmapFactory.decodeFile(adimageFile);
        ImageView adImageView = (ImageView) findViewById(R.id.adimage);
        adImageView.setImageBitmap(bitmap);

        downloadButton = (Button) findViewById(R.id.downloadbutton);

        downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.push_download_green));
        boolean already = isApkDownloaded();
        if (already) {
            downloadButton.setText(this.getString(R.string.push_install));
        }
        else if (isApkUrl()) {
           // size in megabytes, cut to three characters
           String s = "" + ((float)apkSize / 1000f / 1000f);
           // Example: 5,242,880 bytes gives 5.24288, cut to "5.2". 12,345,678 bytes gives
           // 12.345678, cut to "12.".
           s = s.substring(0, 3);
           downloadButton.setText(this.getString(R.string.push_download_start) + "(" + s +"M)");
        }
        else {
            downloadButton.setText(this.getString(R.string.push_download_start));
        }

        downloadButton.setOnClickListener(new PushAdDownloadClickListener(this));

        ImageButton closeButton  = (ImageButton) findViewById(R.id.closebutton);
        closeButton.setOnClickListener(new PushAdCloseClickListener(this));
    }
}
