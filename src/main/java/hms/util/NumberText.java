package hms.util;

import java.math.BigDecimal;

/** Number text for the editor fields. */
public final class NumberText {

    private NumberText() {
    }

    /**
     * The number without trailing zeros and never in exponent form ("2.50" gives "2.5", "1E+2"
     * gives "100"); text that is no number is returned as it is.
     */
    public static String format(String text) {
        try {
            return new BigDecimal(text.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
