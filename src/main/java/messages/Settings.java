/*
 * Holds a name and an entries list that starts as the shared s3_2.n object, with one default
 * instance registered through e2_2.m. The method o maps code 1 to the byte 1, and codes 3 to 6 to
 * a t3_2 whose table names SettingsItem.class, a new Settings, a w4_2 or the default instance.
 * Other codes give null.
 */
package messages;

import w8.e2_2;
import w8.j3_2;
import w8.l2_2;
import w8.s3_2;
import w8.t3_2;
import w8.w4_2;

public final class Settings extends e2_2 implements j3_2 {
    private static final Settings DEFAULT_INSTANCE = new Settings();
    private int bitField;
    private String name_ = "";
    private l2_2 entries_ = s3_2.n;

    static {
        e2_2.m(Settings.class, DEFAULT_INSTANCE);
    }

    @Override

    public final Object o(e2_2 instance, int i) {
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
                    return new w4_2(5, 0);
                }
                return new Settings();
            }
            Object[] objects = {"", "", "", SettingsItem.class};
            Settings settings = DEFAULT_INSTANCE;
            return new t3_2(settings, "", objects);
        }
        return (byte) 1;
    }

    public static Settings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
