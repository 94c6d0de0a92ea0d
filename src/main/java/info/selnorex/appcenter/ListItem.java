package info.selnorex.appcenter;

/**
 * Holds one list row's name, enabled flag and position. The fields are public and may change after
 * construction.
 */
final class ListItem {

    /** Management class to access the GUI. */
	final ZAppListActivity management;

    /** Name of the element. */
    public String name;

    /** Is the element enabled. */
    public boolean enabled;

    /** Position of the element. */
    public int position;

    /**
     * Constructor.
     * @param m Management container for the GUI
     * @param n Name of the element
     * @param e Is this element enabled
     * @param p Position of the element
     */
    public ListItem(final ZAppListActivity m, final String n,
    		        final boolean e, final int p) {
        super();
        this.management = m;
        this.name = n;
        this.enabled = e;
        this.position = p;
    }
}
