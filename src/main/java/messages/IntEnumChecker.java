/*
 * Accepts an enum number only when it is 0, 1 or 2; for example 3 maps to 0 and is rejected.
 */
package messages;

import com.google.protobuf.Internal.EnumVerifier;

public final class IntEnumChecker implements EnumVerifier {
    public static final IntEnumChecker INSTANCE = new IntEnumChecker();

    @Override

    public final boolean isInRange(int i) {
        int number;
        if (i == 0) {
            number = 1;
        } else if (i == 1) {
            number = 2;
        } else {
            number = i != 2 ? 0 : 3;
        }
        return number != 0;
    }
}
