package hms.model.data;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * The kinds of value an editor field shows, each with the format its field reads and writes with.
 * Numbers are shown in the user's locale without grouping and with as many decimal places as the
 * value has (up to ten); the text kinds show a value as its text.
 * <p>
 * The editors ask a kind for its format under several names (getFormat, get, getType, format);
 * each call gives a new format, since formats are not shared safely between fields.
 */
public enum Units {
    // the erosion editors take their burn dates (01Jan2020) in fields of these two kinds too
    DEFAULT(false, ""),
    GENERAL(false, ""),
    NUMBER(true, ""),
    DECIMAL(true, ""),
    DIMENSIONLESS(true, ""),
    UNITLESS(true, ""),
    PERCENT(true, "%"),
    DEPTH(true, ""),
    QUANTITY(true, ""),
    EVAPORATION_RATE(true, ""),
    current(true, ""),
    numberFormat(true, ""),
    TEXT(false, ""),
    CHOICE(false, ""),
    choices(false, "");

    private final boolean numeric;
    private final String label;

    Units(boolean numeric, String label) {
        this.numeric = numeric;
        this.label = label;
    }

    /** The format of a field of this kind. */
    public Format getFormat() {
        if (!numeric) {
            return new Format() {
                @Override
                public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                    return toAppendTo.append(obj == null ? "" : obj.toString());
                }

                @Override
                public Object parseObject(String source, ParsePosition pos) {
                    String text = source.substring(pos.getIndex());
                    pos.setIndex(source.length());
                    return text;
                }
            };
        }
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(10);
        return format;
    }

    public Format get() {
        return getFormat();
    }

    public Format getType() {
        return getFormat();
    }

    public Format format() {
        return getFormat();
    }

    /** The unit label shown next to a field of this kind; empty for plain numbers. */
    public String getLabel() {
        return label;
    }
}
