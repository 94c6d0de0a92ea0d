/*
 * Checked exception that ScreenshotDownloader throws to leave its download loop once cancelled; it
 * records that downloader.
 */
package info.selnorex.appcenter;

final class DownloadCancelledException extends java.lang.Exception {

	DownloadCancelledException(final ScreenshotDownloader screenshotDownloader ) {
		super();
		downloader = screenshotDownloader;
	}

	final ScreenshotDownloader downloader;
}
