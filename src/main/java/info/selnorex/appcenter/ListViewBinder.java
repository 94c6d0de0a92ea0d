package info.selnorex.appcenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

/**
 * Binds a text value: a TextView gets it as text, a LinearLayout gets it as its tag.
 */
final class ListViewBinder implements SimpleAdapter.ViewBinder {

    /** Management class to access the GUI. */
	final ZAppListActivity management;

    /**
     * Constructor.
     * @param m Management container for the GUI
     */
    ListViewBinder(final ZAppListActivity m) {
        super();
        this.management = m;
    }


    /**
     * {@inheritDoc}
     * @param view The view to bind
     * @param data The data to bind
     * @param textRepresentation The text set on a TextView or as a LinearLayout's tag
     * @return true if the view was bound here
     */
    @Override
    public boolean setViewValue(final View view,
    		                    final Object data,
                                final String textRepresentation) {
        // The runtime class names must match exactly, so subclasses of these views fall to the
        // false branch.
        if (view.getClass().toString().equalsIgnoreCase(
                "class android.widget.TextView")) {
            ((TextView) view).setText(textRepresentation);
        } else if (view.getClass().toString().equalsIgnoreCase(
                "class android.widget.LinearLayout")) {
            ((LinearLayout) view).setTag(textRepresentation);
        } else {
            // false lets SimpleAdapter apply its default binding to this view.
            return false;
        }
        return true;
    }
}
