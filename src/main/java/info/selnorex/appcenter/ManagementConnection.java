package info.selnorex.appcenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ManagementConnection implements ServiceConnection {

    /** The Management to notify. */
	final ZAppListActivity management;

    /**
     * Constructor.
     * @param m Management container to notify
     */
    ManagementConnection(final ZAppListActivity m) {
        super();
        this.management = m;
    }

    /**
     * {@inheritDoc}
     * @param classname The name of the service.
     * @param service The IBinder instance associated with the service connection.
     */
    public void onServiceConnected(final ComponentName classname,
                                   final IBinder service) {
    	// The service is kept in a static field shared by all instances. The cast requires the
    	// bound service to return a DownloadBinder.
    	ZAppListActivity.downloadService = ((DownloadBinder) service).getService();
    }


    /**
     * {@inheritDoc}
     * @param classname The name of the service.
     */
    public void onServiceDisconnected(final ComponentName classname) {
    	// After a disconnect the field is null, so users must check it before each use.
    	ZAppListActivity.downloadService = null;
    }
}
