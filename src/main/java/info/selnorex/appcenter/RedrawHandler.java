package info.selnorex.appcenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class RedrawHandler extends Handler {

    /** Management class to access the GUI. */
	final ZAppListActivity management;

    /**
     * Constructor.
     * @param m Management container for the GUI
     */
    RedrawHandler(final ZAppListActivity m) {
        super();
        this.management = m;
    }


    /**
     * {@inheritDoc}
     * @param message The message to handle.
     */
    @Override
    public void handleMessage(final Message message) {
        super.handleMessage(message);
        // The preferences are committed before the broadcast, so receivers read the updated flags.
        // commit writes them synchronously.
        Intent i = new Intent("pt.caixamagica.aptoide.REDRAW");
        ZAppListActivity.prefsEditor.putBoolean("changeavail", true);
    	ZAppListActivity.prefsEditor.putBoolean("changeinst", true);
    	ZAppListActivity.prefsEditor.putBoolean("changeupdt", true);
    	ZAppListActivity.prefsEditor.putBoolean("redrawis", false);
    	ZAppListActivity.prefsEditor.commit();
        this.management.sendBroadcast(i);
    }
}
