/*
 * Dialog button listener whose onClick starts a new ApkDownloadThread on every click, whichever
 * button index it gets, passing itself so the thread can read apkInfo.
 */
package info.selnorex.appcenter;

import android.content.DialogInterface;

final class InstallClickListener
        implements android.content.DialogInterface.OnClickListener
{

    final ApkInfo apkInfo;

    InstallClickListener(ApkInfo info)
    {
        apkInfo = info;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        ApkDownloadThread apkdownloadthread = new ApkDownloadThread(this);
        apkdownloadthread.start();
    }

}
