/*
 * Holds a record with a header, name, summary, note and four lists, sharing one default instance
 * registered through e2_2.m in the static block. The method o dispatches on an integer code: code
 * 1 reads the memoized byte, unmatched codes store it, and codes 3 to 6 return a t3_2 table, a new
 * Document, a w8.c_2 or the default instance. getHeader substitutes u0_2.r() when no header is
 * set.
 */
package messages;

import w8.e2_2;
import w8.j3_2;
import w8.l2_2;
import w8.s3_2;
import w8.t0_2;
import w8.t3_2;
import w8.u0_2;
import w8.x0_2;

public final class Document extends e2_2 implements j3_2 {
    private static final Document DEFAULT_INSTANCE = new Document();
    private int bitField;
    private u0_2 header_;
    /**
     * Starts at 2, a value the store branch in o never writes; after that branch runs it holds 1
     * or 0.
     */
    private byte memoized = 2;
    private String name_ = "";
    private String summary_ = "";
    private l2_2 firstItems_ = s3_2.n;
    /**
     * Each list field is assigned from the previous one, so all four start as the same s3_2.n
     * object.
     */
    private l2_2 secondItems_ = firstItems_;
    private l2_2 thirdItems_ = secondItems_;
    private l2_2 fourthItems_ = thirdItems_;
    private String note_ = "";

    static {
        e2_2.m(Document.class, DEFAULT_INSTANCE);
    }

    @Override

    public final Object o(e2_2 instance, int i) {
        int index = i - 1;
        if (index == 0) {
            return Byte.valueOf(this.memoized);
        }
        int initialized = 1;
        if (index != 2) {
            if (index != 3) {
                if (index != 4) {
                    if (index != 5) {
                        // For example, code 2 with a non-null instance stores 1, while a null
                        // instance stores 0.
                        if (instance == null) {
                            initialized = 0;
                        }
                        this.memoized = (byte) initialized;
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new w8.c_2(9, null);
            }
            return new Document();
        }
        Object[] objects = {"", "", "", "", "", x0_2.class, "", Badge.class, "", "", t0_2.class, ""};
        Document document = DEFAULT_INSTANCE;
        return new t3_2(document, "", objects);
    }

    public final u0_2 getHeader() {
        u0_2 header = this.header_;
        return header == null ? u0_2.r() : header;
    }

    public static Document getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Document getDefaultInstanceCopy() {
        return DEFAULT_INSTANCE;
    }

    public final String getName() {
        return name_;
    }

    public final String getSummary() {
        return summary_;
    }
    public final l2_2 getFourthItems() {
        return fourthItems_;
    }
    public final l2_2 getSecondItems() {
        return secondItems_;
    }
    public final l2_2 getFirstItems() {
        return firstItems_;
    }
    public final l2_2 getThirdItems() {
        return thirdItems_;
    }
}
