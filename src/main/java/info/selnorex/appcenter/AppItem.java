package info.selnorex.appcenter;

/**
 * Data for app item.
 */
public final class AppItem {

    /** App label. */
    public String label;

    /** App version name. */
    public String version;

    /** App url on the server. */
    private String url;

    /** App md5. */
    private String md5;

    /** App file size. */
    private int fileSize;

    /** App path on disk. */
    private String apkPath;

    /** True if the application is already installed. */
    private boolean installed;

    /** True if an update is available for the application. */
    private boolean updatable;

    /** Path to cached icon image. */
    private String iconPath;

    /** Path to cached screenshot. */
    private String screenshotPath;

    /** Application name. */
    private String name;

    /** Required permissions. */
    private String[] permissions;

    /**
     * Constructor.
     * @param n App name
     * @param u App url on the server
     * @param m App md5
     * @param f App file size
     */
    public AppItem(final String n, final String u, final String m,
            final int f) {
        this.name = n;
        this.url = u;
        this.md5 = m;
        this.fileSize = f;
        // Both flags start false for every new item. Only updatable has a setter here.
        this.installed = false;
        this.updatable = false;
    }


    /**
     * Get the url of the application on the server.
     * @return App url
     */
    public String getUrl() {
        // Returned exactly as passed to the constructor, so it may be null.
        return url;
    }

    /**
     * Set the path to the cached icon image.
     * @param mImagePath The image path
     */
    public void setIconPath(final String mImagePath) {
        // Until this is called, getIconPath returns null. The same holds for the screenshot and
        // apk paths.
        this.iconPath = mImagePath;
    }

    /**
     * Tell if the app is updatable.
     * @param mUpdatable true if updatable
     */
    public void setUpdatable(final boolean mUpdatable) {
        this.updatable = mUpdatable;
    }

    /**
     * Access the md5.
     * @return the md5
     */
    public String getMd5() {
        return md5;
    }

    /**
     * Set the path to the cached screenshot.
     * @param mScreenshotPath The image path
     */
    public void setScreenshotPath(final String mScreenshotPath) {
        this.screenshotPath = mScreenshotPath;
    }

    /**
     * Accessor.
     * @return the fileSize
     */
    public int getFileSize() {
        // The size is stored as given. Its unit is whatever the caller used.
        return fileSize;
    }

    /**
     * Set the app path on disk.
     * @param mApkPath The apk path
     */
    public void setApkPath(final String mApkPath) {
        this.apkPath = mApkPath;
    }

    /**
     * Get the image path.
     * @return the image path
     */
    public String getIconPath() {
        return iconPath;
    }

    /**
     * Get the screenshot path.
     * @return the screenshot path
     */
    public String getScreenshotPath() {
        return screenshotPath;
    }

    /**
     * Accessor.
     * @return the apkPath
     */
    public String getApkPath() {
        return apkPath;
    }

    /**
     * Accessor.
     * @return the permissions
     */
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Tell if the application is installed.
     * @return true if the application is installed
     */
    public boolean isInstalled() {
        return installed;
    }

    /**
     * Tell if the application is updatable.
     * @return true if the application is updatable.
     */
    public boolean isUpdatable() {
        return updatable;
    }
}
