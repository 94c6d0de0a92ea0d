package info.selnorex.appcenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class RedrawHandler extends Handler {

    /** Management class to access the GUI. */
	final BaseManagement management;

    /**
     * Constructor.
     * @param m Management container for the GUI
     */
    RedrawHandler(final BaseManagement m) {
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
        Intent i = new Intent("pt.caixamagica.aptoide.REDRAW");
        BaseManagement.prefsEditor.putBoolean("changeavail", true);
    	BaseManagement.prefsEditor.putBoolean("changeinst", true);
    	BaseManagement.prefsEditor.putBoolean("changeupdt", true);
    	BaseManagement.prefsEditor.putBoolean("redrawis", false);
    	BaseManagement.prefsEditor.commit();
        this.management.sendBroadcast(i);
    }
}
