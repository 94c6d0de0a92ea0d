package info.selnorex.appcenter;

final class LoadApkListThread extends Thread {

    /** Management class to access the GUI. */
	final BaseManagement management;

    /**
     * Constructor.
     * @param m Management container for the GUI
     */
    LoadApkListThread(final BaseManagement m) {
        super();
        this.management = m;
    }


    /**
     * Load the list of .apk files and initialize the display adapters.
     */
    public final void run() {
        try {
            if (BaseManagement.items != null) {
              BaseManagement.items.clear();
            }
            BaseManagement.items = BaseManagement.appManager.loadApkList();
            String debugMessage = " load apk list *********** "
                    + BaseManagement.items.size();
            // Initialize the adapters for the loaded items.
            BaseManagement.gameSource = new AppListAdapter(BaseManagement.appContext,
                                                    BaseManagement.items,
                                                    management.gridView);
            BaseManagement.catalog = new AppGridAdapter(BaseManagement.appContext,BaseManagement.items);
        } finally {
            management.refreshHandler.sendEmptyMessage(0);
        }
    }
}
