package ble.scan;

import java.util.Comparator;
import java.util.HashSet;

import beacon.ScanResult;

/**
 * A special set that will store {@link ScanResult} and eliminate duplicates
 */
public final class ScanResultSet {
    /**
     * Duplicates are removed by the equals and hashCode of ScanResult.
     */
    public final HashSet<ScanResult> scanResults;
    /** Orders scan results by level, highest first. */
    public static final Comparator<ScanResult> LEVEL_COMPARATOR = new Comparator<ScanResult>() {
        // Returns a negative value when lhs has the higher level, so sorting puts the strongest
        // result first.
        @Override
        public int compare(ScanResult lhs, ScanResult rhs) {
            if (rhs.level < lhs.level) return -1;
            return (rhs.level == lhs.level) ? 0 : 1;
        }
    };

    /**
     * Creates an empty set of scan results.
     */
    public ScanResultSet() {
        scanResults = new HashSet<ScanResult>();
    }
}
