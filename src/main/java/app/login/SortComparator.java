/*
 * Raw Comparator whose behaviour is fixed by sortMode. Mode 0 orders Store objects by name
 * ignoring case, mode 1 defers to Comparable.compareTo, and any other value compares Files by the
 * first Charsets.PREFIX_LENGTH characters of their names.
 */
package app.login;

import model.Store;

import storage.Charsets;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {

    public final int sortMode;

    public SortComparator(final int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public final int compare(final Object left, final Object right) {
        switch (sortMode) {
            case 0 : {
                final Store store1 = (Store) left;
                final Store store2 = (Store) right;
                return store1.name.compareToIgnoreCase(store2.name);
            } case 1 : {
                final Comparable object1 = (Comparable) left;
                final Comparable object2 = (Comparable) right;
                return object1.compareTo(object2);
            } default : {
                final File file1 = (File) left;
                final File file2 = (File) right;
                // A name shorter than the prefix length makes substring throw. Characters after
                // the prefix are ignored, so files with equal prefixes compare as 0.
                return file1.getName().substring(0, Charsets.PREFIX_LENGTH).compareTo(file2.getName().substring(0, Charsets.PREFIX_LENGTH));
            }
        }
    }

}
