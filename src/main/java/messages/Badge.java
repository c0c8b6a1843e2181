/*
 * Holds a record of name, title, description and an integer mode, with one shared default instance
 * that the static block registers through e2_2.m. The method o answers an integer code with a
 * fixed byte, a t3_2 built from the default instance and an object table, a new empty Badge, a
 * w4_2, or the default instance.
 */
package messages;

import w8.e2_2;
import w8.j3_2;
import w8.t3_2;
import w8.w4_2;

public final class Badge extends e2_2 implements j3_2 {
    private static final Badge DEFAULT_INSTANCE = new Badge();
    private int bitField;
    private String name_ = "";
    private String title_ = "";
    private String description_ = "";
    private int mode_;

    static {
        e2_2.m(Badge.class, DEFAULT_INSTANCE);
    }

    @Override

    public final Object o(e2_2 instance, int i) {
        // After this shift, codes 1, 3, 4, 5 and 6 each pick a branch; code 2 or any other value
        // gives null.
        int index = i - 1;
        if (index != 0) {
            if (index != 2) {
                if (index != 3) {
                    if (index != 4) {
                        if (index != 5) {
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new w4_2(6, 0);
                }
                return new Badge();
            }
            // IntEnumChecker.INSTANCE accepts exactly the stored values 0, 1 and 2 that getMode
            // maps.
            Object[] objects = {"", "", IntEnumChecker.INSTANCE, "", "", ""};
            Badge badge = DEFAULT_INSTANCE;
            return new t3_2(badge, "", objects);
        }
        return (byte) 1;
    }

    public static Badge getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Badge getDefaultInstanceCopy() {
        return DEFAULT_INSTANCE;
    }

    public final String getName() {
        return name_;
    }

    public final String getDescription() {
        return description_;
    }

    public final String getTitle() {
        return title_;
    }

    // Unknown stored values fall back to mode 1.
    public final int getMode() {
        int number;
        int i = this.mode_;
        if (i == 0) {
            number = 1;
        } else if (i == 1) {
            number = 2;
        } else {
            // Worked: stored 0 gives 1, 1 gives 2, 2 gives 3, and 7 gives 0 here, which the return
            // turns into 1.
            number = i == 2 ? 3 : 0;
        }
        return number == 0 ? 1 : number;
    }
}
