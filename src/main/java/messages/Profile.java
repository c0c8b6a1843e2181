/*
 * Holds five strings and two ProfileSection fields, with one shared default instance registered
 * through e2_2.m in the static block. The method o maps code 1 to the byte 1, and codes 3 to 6 to
 * a t3_2 with an all-empty-string table, a new Profile, a c2_2 or the default instance. Other
 * codes give null. The section getters return ProfileSection.getDefaultInstance() in place of an
 * unset section.
 */
package messages;

import w8.c2_2;
import w8.e2_2;
import w8.j3_2;
import w8.t3_2;

public final class Profile extends e2_2 implements j3_2 {
    private static final Profile DEFAULT_INSTANCE = new Profile();
    private int bitField;
    private String label_ = "";
    private String tag_ = "";
    private String code_ = "";
    private String value_ = "";
    private String kind_ = "";
    private ProfileSection secondary_;

    private ProfileSection primary_;

    static {
        e2_2.m(Profile.class, DEFAULT_INSTANCE);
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
                    return new c2_2(6, 0);
                }
                return new Profile();
            }
            Object[] objects = {"", "", "", "", "", "", "", ""};
            Profile profile = DEFAULT_INSTANCE;
            return new t3_2(profile, "", objects);
        }
        return (byte) 1;
    }

    public final ProfileSection getSecondary() {
        ProfileSection section = this.secondary_;
        return section == null ? ProfileSection.getDefaultInstance() : section;
    }

    public final ProfileSection getPrimary() {
        ProfileSection section = this.primary_;
        return section == null ? ProfileSection.getDefaultInstance() : section;
    }

    public static Profile getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Profile getDefaultInstanceCopy() {
        // Returns the same shared instance as getDefaultInstance; nothing is copied.
        return DEFAULT_INSTANCE;
    }
    public final String getTag() {
        return tag_;
    }

    public final String getCode() {
        return code_;
    }
    public final String getValue() {
        return value_;
    }

    public final String getKind() {
        return kind_;
    }

    public final String getLabel() {
        return label_;
    }
}
