package messages;

import w8.h2_2;

public final class IntEnumChecker implements h2_2 {
    public static final IntEnumChecker INSTANCE = new IntEnumChecker();

    @Override

    public final boolean h(int i) {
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
