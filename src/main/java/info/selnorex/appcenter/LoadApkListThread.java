package info.selnorex.appcenter;

final class LoadApkListThread extends Thread {

    /** Management class to access the GUI. */
	final ZAppListActivity management;

    /**
     * Constructor.
     * @param m Management container for the GUI
     */
    LoadApkListThread(final ZAppListActivity m) {
        super();
        this.management = m;
    }


    /**
     * Load the list of .apk files and initialize the display adapters.
     */
    public final void run() {
        try {
            // The list on screen is replaced, not emptied: its adapters read it until the new
            // ones are set on the UI thread.
            ZAppListActivity.items = ZAppListActivity.appManager.loadApkList();
            // Initialize the adapters for the loaded items.
            ZAppListActivity.listAdapter = new AppListAdapter(ZAppListActivity.appContext,
                                                    ZAppListActivity.items,
                                                    management.appViews);
            ZAppListActivity.gridAdapter = new AppGridAdapter(ZAppListActivity.appContext,ZAppListActivity.items);
        } finally {
            // Sent even when loading throws, so the screen is always asked to refresh. After a
            // failure it shows whatever items and adapters were set before.
            management.refreshHandler.sendEmptyMessage(0);
        }
    }
}
