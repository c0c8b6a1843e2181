/*
 * Holds small int helpers. They guard against a zero code, keep the fixed sequence 1 to 25, and
 * map state codes 1 to 8 to names.
 */
package app.bridge;

public final class IntSequences {
    /**
     * copyPrefix copies from the start of this array, so copyPrefix(n) yields 1 to n.
     */
    public static final int[] SEQUENCE = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};

    /**
     * A zero first argument throws NullPointerException through throw null. Otherwise this is
     * plain equality, for example isEqual(3, 3) is true.
     */
    public static boolean isEqual(int i, int i2) {
        if (i != 0) {
            return i == i2;
        }
        throw null;
    }

    /**
     * Zero throws NullPointerException, so decrement(1) returning 0 is the lowest result.
     */
    public static int decrement(int i) {
        if (i == 0) {
            throw null;
        }
        return i - 1;
    }

    public static String stateName(int i) {
        if (i == 1) {
            return "UNINITIALIZED";
        }
        if (i == 2) {
            return "INITIALIZED";
        }
        if (i == 3) {
            return "GET_SURFACE";
        }
        if (i == 4) {
            return "OPENING";
        }
        if (i == 5) {
            return "OPENED";
        }
        if (i == 6) {
            return "CLOSED";
        }
        if (i == 7) {
            return "RELEASING";
        }
        if (i == 8) {
            return "RELEASED";
        }
        // An unknown code returns the four-letter string "null", not a null reference.
        return "null";
    }

    /**
     * length must be 0 to 25; copyPrefix(3) returns {1, 2, 3}.
     */
    public static int[] copyPrefix(int length) {
        // A negative length throws NegativeArraySizeException here. Above 25, arraycopy throws
        // IndexOutOfBoundsException.
        int[] prefix = new int[length];
        System.arraycopy(SEQUENCE, 0, prefix, 0, length);
        return prefix;
    }
}
