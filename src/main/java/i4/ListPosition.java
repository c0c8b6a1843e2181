package i4;

/**
 * A row of a sectioned list: its section and its child index in that section, -1 for the
 * section's header row.
 */
public final class ListPosition {
    public final int section;
    public final int child;

    public ListPosition(int section) {
        this(section, -1);
    }

    public ListPosition(int section, int child) {
        this.section = section;
        this.child = child;
    }
}
