/*
 * Dialog button listener whose onClick does nothing; it keeps an AppCenter reference, and a click
 * on its button runs no code here.
 */
package info.selnorex.appcenter;

final class AppCenterDialogNoopListener implements android.content.DialogInterface.OnClickListener {

    AppCenterDialogNoopListener(final AppCenter appCenter) {
        this.appCenter = appCenter;
    }

    public final void onClick(android.content.DialogInterface dialoginterface, int i) {
    }

    final AppCenter appCenter;
}
