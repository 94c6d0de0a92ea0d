package info.selnorex.appcenter;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.com.com.sns.gdp.superbomberman4.R;

/**
 * Runs on the Looper of the thread that created it. It dismisses the failed download's
 * notification and tells the user why.
 */
final class DownloadErrorHandler extends Handler {

    /** The service to access. */
	final DownloadQueueService service;

    /**
     * Constructor.
     * @param s The service to access
     */
    DownloadErrorHandler(final DownloadQueueService s) {
        super();
        this.service = s;
    }


    /**
     * {@inheritDoc}
     * @param message The message to handle.
     */
    public void handleMessage(final Message message) {
        // arg2 carries the notification id, which is the same as the download id.
        int id = message.arg2;
        // Remove the error'ed notification.
        service.notificationManager.cancel(id);
        service.notifications.remove(Integer.valueOf(id));

        // arg1 is 1 for a network or other exception. Any other value means the md5 check failed.
        if (message.arg1 == 1) {
            Toast.makeText(service.context,
                    service.getString(R.string.network_error),
                    Toast.LENGTH_LONG).show();
        } else {
           Toast.makeText(service.context,
                    service.getString(R.string.md5_error),
                    Toast.LENGTH_LONG).show();
        }
    }
}
