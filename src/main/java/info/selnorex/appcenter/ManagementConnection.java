package info.selnorex.appcenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ManagementConnection implements ServiceConnection {

    /** The Management to notify. */
	final BaseManagement management;

    /**
     * Constructor.
     * @param m Management container to notify
     */
    ManagementConnection(final BaseManagement m) {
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
    	BaseManagement.downloadService = ((ManagementBinder) service).getService();
    }


    /**
     * {@inheritDoc}
     * @param classname The name of the service.
     */
    public void onServiceDisconnected(final ComponentName classname) {
    	BaseManagement.downloadService = null;
    }
}
