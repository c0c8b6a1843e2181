/*
 * Static helpers that format a double as Brazilian currency text; formatar only delegates, so both
 * names give identical output.
 */
package formatting;

import java.text.NumberFormat;
import java.util.Locale;

/** Formats amounts in Brazilian reais, e.g. R$ 1.234,50. */
public final class CurrencyFormatter {

    private CurrencyFormatter() {
    }

    public static String formatCurrency(double value) {
        // Building a new NumberFormat on each call keeps threads from sharing one instance.
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(value);
    }

    public static String formatar(double value) { return formatCurrency(value); }
}
