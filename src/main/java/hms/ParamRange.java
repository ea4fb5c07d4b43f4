package hms;

import hec.heclib.util.HecDouble;
import hms.model.ParameterKey;

import java.math.BigDecimal;

/**
 * A numeric model parameter that may be unset, with the range its value must lie in, the number
 * of decimals it is shown with, and the unit system it is held in (1 English, any other the
 * metric system, held as 2).
 * <p>
 * The value is held in the range's current unit system; the limits are given in metric units, as
 * are the units' names (metric first, then English). Changing the unit system converts a value by
 * its {@link Dimension2}, or through the converter the parameter registered (a
 * {@link UnitConverter} or {@link UnitConvertible}, which also covers an OTHER_DIMENSION quantity).
 * <p>
 * The value may be set out of range: setting returns the range check, which is 0 for a value in
 * range (or unset), 1 for a value below the minimum and 2 for one above the maximum, and -1 when
 * a text is not a number (the value is then left as it was). The parts of the program call the
 * same operation under several names (isSet/isDefined/hasValue, checkRange/getStatus/...,
 * setPrecision/setDecimals/...); each name is kept.
 */
public class ParamRange {

    /**
     * A named kind of parameter: its metric range, decimals, dimension and units. The constant
     * classes ({@link R} and the others) and {@link Dimension2} itself are kinds.
     */
    public interface Kind {
        default double minimum() {
            return -Double.MAX_VALUE;
        }

        default double maximum() {
            return Double.MAX_VALUE;
        }

        default int digits() {
            return 2;
        }

        Dimension2 dimension();

        String siUnits();

        String enUnits();

        /** Whether this is the given kind. */
        default boolean matches(Object other) {
            return this == other;
        }
    }

    /** A kind whose limits, digits, dimension and units are held in a {@link Spec}. */
    public interface Preset extends Kind {
        Spec spec();

        @Override
        default double minimum() {
            return spec().minimum();
        }

        @Override
        default double maximum() {
            return spec().maximum();
        }

        @Override
        default int digits() {
            return spec().digits();
        }

        @Override
        default Dimension2 dimension() {
            return spec().dimension();
        }

        @Override
        default String siUnits() {
            return spec().siUnits();
        }

        @Override
        default String enUnits() {
            return spec().enUnits();
        }
    }

    /** The limits (in metric units), digits, dimension and units of a preset kind. */
    public record Spec(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
    }

    /** Relative slack of the range check, for values that went through a unit conversion. */
    private static final double TOLERANCE = 1.0e-9;

    private double minimum = -Double.MAX_VALUE;
    private double maximum = Double.MAX_VALUE;
    private int digits = 2;
    private Dimension2 dimension = Dimension2.NON_DIMENSIONAL;
    private String siUnits = "";
    private String enUnits = "";
    private int unitSystem = 2;
    private HecDouble value = new HecDouble();
    private Object parameter;
    private Kind kind;
    private UnitConverter converter;
    private UnitConvertible convertible;
    private boolean editable = true;

    public ParamRange() {
        value.setPrecision(digits);
    }

    /** A range with its metric limits, decimals, dimension and units; the value is unset. */
    public ParamRange(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits,
            String enUnits) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.digits = digits;
        this.dimension = dimension == null ? Dimension2.NON_DIMENSIONAL : dimension;
        this.siUnits = siUnits == null ? "" : siUnits;
        this.enUnits = enUnits == null ? "" : enUnits;
        value.setPrecision(digits);
    }

    /**
     * The range of a named parameter; a parameter that converts its own units
     * ({@link UnitConverter}, {@link UnitConvertible}) is used for the conversions.
     */
    public ParamRange(Object parameter, double minimum, double maximum, int digits, Dimension2 dimension,
            String siUnits, String enUnits) {
        this(minimum, maximum, digits, dimension, siUnits, enUnits);
        this.parameter = parameter;
        if (parameter instanceof UnitConverter c) {
            converter = c;
        }
        if (parameter instanceof UnitConvertible c) {
            convertible = c;
        }
    }

    /**
     * The range of a kind of parameter ({@link Kind}) in the given unit system; the value is unset.
     * Anything else given as the kind is kept as the range's parameter, with no limits; a kind
     * that converts its own units is used for the conversions.
     */
    public ParamRange(Object kind, int unitSystem) {
        if (kind instanceof Kind k) {
            this.kind = k;
            minimum = k.minimum();
            maximum = k.maximum();
            digits = k.digits();
            dimension = k.dimension();
            siUnits = k.siUnits();
            enUnits = k.enUnits();
        }
        parameter = kind;
        if (kind instanceof UnitConverter c) {
            converter = c;
        }
        if (kind instanceof UnitConvertible c) {
            convertible = c;
        }
        this.unitSystem = system(unitSystem);
        value.setPrecision(digits);
    }

    /** A value without limits, shown with the given decimals. */
    public ParamRange(double value, int digits) {
        this.digits = digits;
        this.value = new HecDouble(value, digits);
    }

    /** A value without limits. */
    public ParamRange(double value) {
        this.value = new HecDouble(value, digits);
    }

    /** A value without limits, shown with its own decimals. */
    public ParamRange(HecDouble value) {
        setHecDouble(value);
    }

    /** A copy of the other range, its value included. */
    public ParamRange(ParamRange other) {
        set(other);
    }

    private static int system(int unitSystem) {
        return unitSystem == 1 ? 1 : 2;
    }

    // ------------------------------------------------------------------ copying

    /** Makes this range a copy of the other, its value included. */
    public void set(ParamRange other) {
        if (other == null) {
            value.setUndefined();
            return;
        }
        minimum = other.minimum;
        maximum = other.maximum;
        digits = other.digits;
        dimension = other.dimension;
        siUnits = other.siUnits;
        enUnits = other.enUnits;
        unitSystem = other.unitSystem;
        value = new HecDouble(other.value);
        parameter = other.parameter;
        kind = other.kind;
        converter = other.converter;
        convertible = other.convertible;
        editable = other.editable;
    }

    public void assign(ParamRange other) {
        set(other);
    }

    public void copyFrom(ParamRange other) {
        set(other);
    }

    public void copyValue(ParamRange other) {
        set(other);
    }

    /** A copy of this range. */
    public ParamRange copyQuantity() {
        return new ParamRange(this);
    }

    // ------------------------------------------------------------------ value

    /** The value itself (not a copy), in the current unit system. */
    public HecDouble getValue() {
        return value;
    }

    /**
     * Sets the value, in the current unit system, with its own decimals (the range's when it has
     * none); an unset number unsets the value. Returns the range check.
     */
    public int setValue(HecDouble newValue) {
        if (newValue == null || !newValue.isDefined()) {
            value.setUndefined();
            return 0;
        }
        value = new HecDouble(newValue.value(), newValue.precision() >= 0 ? newValue.precision() : digits);
        return checkRange();
    }

    /** Sets the value (setValue), as 003's erosion methods assign it. Returns the range check. */
    public int set(HecDouble newValue) {
        return setValue(newValue);
    }

    /** Sets the value from the other range's, in this range's unit system. Returns the range check. */
    public int setValue(ParamRange other) {
        if (other == null) {
            value.setUndefined();
            return 0;
        }
        return setValue(other.convertTo(unitSystem));
    }

    /** Sets the value with the given decimals. Returns the range check. */
    public int setValue(double newValue, int precision) {
        return setValue(new HecDouble(newValue, precision));
    }

    /** Sets the value from a text with the given decimals (see {@link #parse(String)}). */
    public int setValue(String text, int precision) {
        return parse(text, precision);
    }

    public int setValue(String text) {
        return parse(text);
    }

    public int setValue(double newValue) {
        return setValue(new HecDouble(newValue, digits));
    }

    public int setHecValue(HecDouble newValue) {
        return setValue(newValue);
    }

    public int setHecDouble(HecDouble newValue) {
        return setValue(newValue);
    }

    public int assignValue(HecDouble newValue) {
        return setValue(newValue);
    }

    public int setQuantity(HecDouble newValue) {
        return setValue(newValue);
    }

    /** Sets the value with the given decimals. */
    public void set(double newValue, int precision) {
        setValue(newValue, precision);
    }

    public void initialize(double newValue, int precision) {
        setValue(newValue, precision);
    }

    public void setDefault(double newValue, int precision) {
        setValue(newValue, precision);
    }

    /**
     * Sets the value from a text in the current unit system, with the decimals written in the
     * text. Blank text unsets the value and returns 0; a text that is not a number returns -1 and
     * leaves the value as it was; otherwise the range check is returned.
     */
    public int parse(String text) {
        if (text == null) {
            return -1;
        }
        if (text.trim().isEmpty()) {
            value.setUndefined();
            return 0;
        }
        HecDouble parsed = new HecDouble();
        if (parsed.set(text) != 0) {
            return -1;
        }
        value = parsed;
        return checkRange();
    }

    /** As {@link #parse(String)}, with the value shown with the given decimals. */
    public int parse(String text, int precision) {
        int status = parse(text);
        if (status != -1) {
            setPrecision(precision);
        }
        return status;
    }

    public int parseValue(String text) {
        return parse(text);
    }

    public int setText(String text) {
        return parse(text);
    }

    public int setText(String text, int precision) {
        return parse(text, precision);
    }

    public int setValueFromString(String text) {
        return parse(text);
    }

    public int setFromString(String text) {
        return parse(text);
    }

    public int setFromString(String text, int precision) {
        return parse(text, precision);
    }

    public int setValueString(String text) {
        return parse(text);
    }

    public int setValueText(String text) {
        return parse(text);
    }

    public boolean isDefined() {
        return value.isDefined();
    }

    public boolean isSet() {
        return isDefined();
    }

    public boolean hasValue() {
        return isDefined();
    }

    public boolean isSpecified() {
        return isDefined();
    }

    /** Whether a value is given; a parameter without one is reported as not required. */
    public boolean isRequired() {
        return isDefined();
    }

    /** Whether the value is set and in range. */
    public boolean isValid() {
        return isDefined() && checkRange() == 0;
    }

    /** A copy of the value. */
    public HecDouble toHecDouble() {
        return new HecDouble(value);
    }

    public HecDouble getHecDouble() {
        return toHecDouble();
    }

    public HecDouble getHecValue() {
        return toHecDouble();
    }

    public HecDouble getDoubleContainer() {
        return toHecDouble();
    }

    public HecDouble getQuantity() {
        return toHecDouble();
    }

    public HecDouble getFormat() {
        return toHecDouble();
    }

    public HecDouble toAmount() {
        return toHecDouble();
    }

    /** The number (the missing value when unset). */
    public double doubleValue() {
        return value.value();
    }

    public double getDoubleValue() {
        return doubleValue();
    }

    public double asDouble() {
        return doubleValue();
    }

    public double getDouble() {
        return doubleValue();
    }

    public double value() {
        return doubleValue();
    }

    /** The number rounded to a whole number (0 when unset). */
    public int intValue() {
        return isDefined() ? (int) Math.round(value.value()) : 0;
    }

    public int getIntValue() {
        return intValue();
    }

    public int toInt() {
        return intValue();
    }

    public int toInteger() {
        return intValue();
    }

    /** A duration held in minutes, as whole minutes. */
    public int toMinutes() {
        return intValue();
    }

    /** A duration held in hours, as whole hours. */
    public int getHours() {
        return intValue();
    }

    // ------------------------------------------------------------------ range

    /** 0 when the value is unset or in range, 1 when below the minimum, 2 when above the maximum. */
    public int checkRange() {
        if (!isDefined()) {
            return 0;
        }
        double si = unitSystem == 1 ? convertTo(2).value() : value.value();
        if (si < minimum - TOLERANCE * Math.abs(minimum)) {
            return 1;
        }
        if (si > maximum + TOLERANCE * Math.abs(maximum)) {
            return 2;
        }
        return 0;
    }

    public int getStatus() {
        return checkRange();
    }

    public int getErrorCode() {
        return checkRange();
    }

    public int checkLimits() {
        return checkRange();
    }

    public int validate() {
        return checkRange();
    }

    public int getCount() {
        return checkRange();
    }

    public int getValueType() {
        return checkRange();
    }

    public int a() {
        return checkRange();
    }

    /** The sign of the value: -1, 0 or 1 (0 when unset). */
    public int compareToZero() {
        return isDefined() ? (int) Math.signum(value.value()) : 0;
    }

    /** The upper limit as a value in the current unit system (unset when there is none). */
    public ParameterValue getMaximum() {
        return limit(maximum);
    }

    /** The lower limit as a value in the current unit system (unset when there is none). */
    public ParameterValue getMinimum() {
        return limit(minimum);
    }

    private ParameterValue limit(double si) {
        ParameterValue limit = new ParameterValue(this);
        limit.setUnitSystem(2);
        if (Math.abs(si) == Double.MAX_VALUE) {
            limit.setValueUnchecked(new HecDouble());
        } else {
            limit.setValueUnchecked(new HecDouble(si, digits));
        }
        limit.setUnitSystem(unitSystem);
        return limit;
    }

    /** Sets the lower limit, in the current unit system. */
    protected void setMinimumLimit(double limit) {
        minimum = unitSystem == 1 ? dimension.toMetric(limit) : limit;
    }

    /** Takes the limits (metric) of the other range. */
    protected void setLimits(ParamRange other) {
        minimum = other.minimum;
        maximum = other.maximum;
    }

    /** Whether the value is set and less than the number. */
    public boolean isBelow(double limit) {
        return isDefined() && value.value() < limit;
    }

    /** Whether the value is set and greater than the number. */
    public boolean exceeds(double limit) {
        return isDefined() && value.value() > limit;
    }

    /** Whether the value is set and out of its range. */
    public boolean check(double limit) {
        return checkRange() != 0;
    }

    /** Whether both values are set and this one is the smaller. */
    public boolean isLessThan(ParamRange other) {
        return isDefined() && other != null && other.isDefined() && value.value() < other.convertTo(unitSystem).value();
    }

    // ------------------------------------------------------------------ decimals and text

    /** Sets the decimals the value is shown with. */
    public void setPrecision(int precision) {
        digits = precision;
        value.setPrecision(precision);
    }

    public void setDecimals(int precision) {
        setPrecision(precision);
    }

    public void setDigits(int precision) {
        setPrecision(precision);
    }

    public void setDisplayDecimals(int precision) {
        setPrecision(precision);
    }

    public void setDecimalPlaces(int precision) {
        setPrecision(precision);
    }

    public void setFormat(int precision) {
        setPrecision(precision);
    }

    /** The value with its decimals; empty when unset. */
    @Override
    public String toString() {
        return value.toString();
    }

    public String getValueText() {
        return toString();
    }

    public String getDisplayValue() {
        return toString();
    }

    /** The value with at least the given decimals, more when it has them (a file keeps it); empty when unset. */
    public String format(int precision) {
        double v = value.value();
        return isDefined() ? new HecDouble(v, Math.max(precision,
                Double.isFinite(v) ? BigDecimal.valueOf(v).stripTrailingZeros().scale() : 0)).toString() : "";
    }

    public String formatValue(int precision) {
        return format(precision);
    }

    /**
     * A number text shown with the given decimals; any other text is a parameter's message key,
     * whose text is shown with the decimals put in its {0} (a key with no text shows as the key
     * followed by the decimals).
     */
    public static String format(Object number, int precision) {
        String text = String.valueOf(number);
        HecDouble d = new HecDouble();
        if (d.set(text) != 0 || !d.isDefined()) {
            return Messages.format(text, new Object[] {precision});
        }
        return new HecDouble(d.value(), precision).toString();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    // ------------------------------------------------------------------ units

    public int getUnitSystem() {
        return unitSystem;
    }

    public int getDirection() {
        return unitSystem;
    }

    /** The units' name in the current unit system. */
    public String getUnits() {
        return unitSystem == 1 ? enUnits : siUnits;
    }

    public String getCode() {
        return getUnits();
    }

    /** The units' name (getUnits), as 003's collector tab puts it after a row's label. */
    public String units() {
        return getUnits();
    }

    /** The units' name as an editor's label shows it (getUnits). */
    public String getUnitsLabel() {
        return getUnits();
    }

    public String getSiUnits() {
        return siUnits;
    }

    public String getMetricUnits() {
        return siUnits;
    }

    public String getUsUnits() {
        return enUnits;
    }

    public String getEnglishUnits() {
        return enUnits;
    }

    public Dimension2 getDimension() {
        return dimension;
    }

    /** The kind of parameter the range was made from, if any. */
    public Kind getType() {
        return kind;
    }

    /** The parameter the range belongs to, if given. */
    public Object getParameter() {
        return parameter;
    }

    public Object getElement() {
        return parameter;
    }

    /** The parameter the range belongs to (a parameter type), if given. */
    public Object getParameterType() {
        return parameter;
    }

    /** The parameter the range belongs to (a parameter key), if given; else null. */
    public ParameterKey getParameterKey() {
        return parameter instanceof ParameterKey key ? key : null;
    }

    /** Registers the converter used for this parameter's unit changes. */
    public void setUnitConverter(UnitConvertible convertible) {
        this.convertible = convertible;
    }

    /** Registers the converter used for this quantity's unit changes. */
    public void addObserver(UnitConverter converter) {
        this.converter = converter;
    }

    /** The value in the given unit system (a copy; unset when unset). */
    public HecDouble convertTo(int system) {
        int target = system(system);
        if (!isDefined() || target == unitSystem) {
            return new HecDouble(value);
        }
        if (converter != null) {
            return target == 1 ? converter.convertToEnglish(this) : converter.convertToMetric(this);
        }
        if (convertible != null) {
            return target == 1 ? convertible.toEnglish(this) : convertible.toMetric(this);
        }
        double v = target == 1 ? dimension.toEnglish(value.value()) : dimension.toMetric(value.value());
        return new HecDouble(v, value.precision());
    }

    public HecDouble valueFor(int system) {
        return convertTo(system);
    }

    public HecDouble valueAt(int system) {
        return convertTo(system);
    }

    public HecDouble convertedValue(int system) {
        return convertTo(system);
    }

    public HecDouble getQuantity(int system) {
        return convertTo(system);
    }

    /** The value in metric units, as the computations use it. */
    public HecDouble getComputeValue() {
        return convertTo(2);
    }

    public HecDouble getMetricValue() {
        return convertTo(2);
    }

    public HecDouble getSiValue() {
        return convertTo(2);
    }

    public HecDouble toSi() {
        return convertTo(2);
    }

    public HecDouble getBaseValue() {
        return convertTo(2);
    }

    public HecDouble getStandardValue() {
        return convertTo(2);
    }

    public HecDouble getInternalValue() {
        return convertTo(2);
    }

    public HecDouble getModelValue() {
        return convertTo(2);
    }

    public HecDouble getConvertedValue() {
        return convertTo(2);
    }

    public HecDouble getStoredValue() {
        return convertTo(2);
    }

    public HecDouble getBound() {
        return convertTo(2);
    }

    /** The value in English units. */
    public HecDouble getEnglishValue() {
        return convertTo(1);
    }

    /** Moves the range to the given unit system, converting a set value. */
    public void setUnitSystem(int system) {
        int target = system(system);
        if (target == unitSystem) {
            return;
        }
        if (isDefined()) {
            value = convertTo(target);
        }
        unitSystem = target;
    }

    public void changeUnitSystem(int system) {
        setUnitSystem(system);
    }

    public void convertUnits(int system) {
        setUnitSystem(system);
    }

    public void convert(int system) {
        setUnitSystem(system);
    }

    public void setUnitIndex(int system) {
        setUnitSystem(system);
    }

    public void setIndex(int system) {
        setUnitSystem(system);
    }

    public void setType(int system) {
        setUnitSystem(system);
    }
}
