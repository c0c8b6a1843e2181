package storage;

/** Length of the name prefix ("event" plus a 10-digit counter) by which report files are ordered. */
public final class Charsets {
    public static final int PREFIX_LENGTH = 15;

    private Charsets() {
    }
}
