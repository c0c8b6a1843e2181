package validation;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;

/** CPF/CNPJ check-digit validation and small text helpers. */
public final class DocumentValidator {

    /** Theme attribute holding an optional custom drawer icon. */
    public static final int[] drawerIconAttrs = {R.attr.drawerMenuIcon};

    private DocumentValidator() {
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** Check digit for the first {@code len} digits of {@code d}, with weights counting down from {@code w}. */
    private static int checkDigit(String d, int len, int w, boolean cnpj) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += (d.charAt(i) - '0') * w;
            w = (cnpj && w == 2) ? 9 : w - 1;
        }
        int r = sum % 11;
        return r < 2 ? 0 : 11 - r;
    }

    /** True when {@code cpf} (punctuation allowed) has 11 digits, not all equal, with valid check digits. */
    public static boolean isValidCpf(String cpf) {
        String d = digits(cpf);
        if (d.length() != 11 || d.matches("(\\d)\\1{10}")) {
            return false;
        }
        return checkDigit(d, 9, 10, false) == d.charAt(9) - '0' && checkDigit(d, 10, 11, false) == d.charAt(10) - '0';
    }

    /** True when {@code cnpj} (punctuation allowed) has 14 digits, not all equal, with valid check digits. */
    public static boolean isValidCnpj(String cnpj) {
        String d = digits(cnpj);
        if (d.length() != 14 || d.matches("(\\d)\\1{13}")) {
            return false;
        }
        return checkDigit(d, 12, 5, true) == d.charAt(12) - '0' && checkDigit(d, 13, 6, true) == d.charAt(13) - '0';
    }

    public static boolean isCpfValido(String cpf) { return isValidCpf(cpf); }
    public static boolean isCpfValid(String cpf) { return isValidCpf(cpf); }
    public static boolean isCnpjValido(String cnpj) { return isValidCnpj(cnpj); }

    /** Upper-cases the first letter. */
    public static String capitalize(String s) {
        return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** The optional Marketing Cloud helper is not bundled, so there is no helper instance. */
    public static Object getInstance(Context context) {
        return null;
    }

    /** Keeps the stored customer current before the Marketing Cloud helper reads it. */
    public static void validate(Customer customer, Context context) {
        customer.save(context);
    }
}
