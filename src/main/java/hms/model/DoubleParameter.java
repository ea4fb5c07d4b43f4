package hms.model;

import java.io.PrintWriter;

import hec.heclib.util.HecDouble;
import hms.BoundsProvider;
import hms.ParamRange;
import hms.ParameterValue;

/**
 * A numeric parameter: its key and a {@link ParamRange} holding the value with its limits, units
 * and decimals. In a project file it is one line, five blanks, the key's internal name, a colon and
 * the value ("     Storm Depth: 2.5"); an unset value is not written.
 */
public class DoubleParameter extends Parameter2<ParamRange> {

    private ParamRange range;
    /** Which of an element's methods (first or second) the parameter belongs to. */
    private int instance;
    /** The month (1 to 12) of a parameter given per month; 0 for others. */
    private int month;

    public DoubleParameter(NamedElement key, ParamRange range) {
        super(key);
        this.range = range;
    }

    /** A copy: the same key, and a range of its own with the same value and limits. */
    public DoubleParameter(DoubleParameter that) {
        super(that);
        this.range = that.range instanceof ParameterValue value ? new ParameterValue(value) : new ParamRange(that.range);
        this.instance = that.instance;
        this.month = that.month;
    }

    /** A copy in the given unit system (1 English, 2 metric), as the element that owns it uses. */
    public DoubleParameter(DoubleParameter that, int unitSystem) {
        this(that);
        setUnits(unitSystem);
    }

    // ------------------------------------------------------------------ text to numbers

    /** The number in the text; undefined when the text holds none. */
    public static HecDouble parse(String text) {
        HecDouble value = new HecDouble();
        if (text != null) {
            value.set(text.trim());
        }
        return value;
    }

    public static HecDouble parseValue(String text) {
        return parse(text);
    }

    public static HecDouble toHecDouble(String text) {
        return parse(text);
    }

    // ------------------------------------------------------------------ value

    @Override
    public ParamRange getValue() {
        return range;
    }

    public ParamRange getRange() {
        return range;
    }

    public ParamRange getParamRange() {
        return range;
    }

    /** Takes the other range: its value with its limits, units and decimals. */
    public void setRange(ParamRange other) {
        range.set(other);
    }

    public HecDouble getHecValue() {
        return range.toHecDouble();
    }

    /** The value (getHecValue), as the gridded soil moisture account's initial states give it. */
    public HecDouble getParameterValue() {
        return getHecValue();
    }

    /** Takes the value of the other range; true when it changed. */
    @Override
    public boolean setValue(ParamRange value) {
        return setValue(value.toHecDouble());
    }

    /** Sets the value; true when it changed (a value out of the limits is kept all the same). */
    public boolean setValue(HecDouble value) {
        boolean changed = !same(range.toHecDouble(), value);
        range.setValue(value);
        return changed;
    }

    public boolean setValue(int value) {
        return setValue(new HecDouble(value));
    }

    /** Sets the value from its text; true when it changed. */
    @Override
    public boolean setFromString(String text) {
        return setValue(parse(text));
    }

    private static boolean same(HecDouble a, HecDouble b) {
        if (!a.isDefined() || !b.isDefined()) {
            return a.isDefined() == b.isDefined();
        }
        return a.value() == b.value();
    }

    public boolean isDefined() {
        return range.isDefined();
    }

    @Override
    public void setDecimals(int decimals) {
        super.setDecimals(decimals);
        range.setPrecision(decimals);
    }

    public void setPrecision(int decimals) {
        setDecimals(decimals);
    }

    /** Moves the value to the unit system (1 English, 2 metric), converting it. */
    @Override
    public void setUnits(int unitSystem) {
        range.setUnitSystem(unitSystem);
    }

    public void setInterval(int unitSystem) {
        setUnits(unitSystem);
    }

    public void selectTimeWindow(int unitSystem) {
        setUnits(unitSystem);
    }

    /** The unit label of the value in its unit system. */
    public String getUnits() {
        return range.getUnits();
    }

    /** Takes the limits the method gives for this parameter. */
    public void setBounds(BoundsProvider provider) {
        ParameterValue value = range instanceof ParameterValue v ? v : new ParameterValue(range);
        value.setBounds(provider);
        range = value;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    /** Puts the parameter, and its value, on the element's first or second method. */
    public void applyInstance(int instance) {
        setInstance(instance);
        if (range instanceof ParameterValue value) {
            value.setInstance(instance);
        }
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    @Override
    public DoubleParameter copy() {
        return new DoubleParameter(this);
    }

    // ------------------------------------------------------------------ project file

    /**
     * Writes the parameter's line, when its value is set.
     *
     * @return the number of lines written, 1 or 0
     */
    public int print(PrintWriter writer) {
        if (!range.isDefined()) {
            return 0;
        }
        writer.println("     " + getName() + ": " + range);
        return 1;
    }

    /** The same line; a parameter given per month is written in month order under the one key. */
    public int print(PrintWriter writer, boolean labeled) {
        return print(writer);
    }

    public int write(PrintWriter writer) {
        return print(writer);
    }

    public int write(PrintWriter writer, boolean labeled) {
        return print(writer);
    }

    public int writeLabeled(PrintWriter writer, boolean labeled) {
        return print(writer);
    }

    public int writeTo(PrintWriter writer) {
        return print(writer);
    }

    public int writeReport(PrintWriter writer) {
        return print(writer);
    }

    public int writeSummary(PrintWriter writer) {
        return print(writer);
    }

    /** The value range the parameter starts from (the 002 distributions' name for getDefaults). */
    public ParamRange getDefaultValue() {
        return getDefaults();
    }

    /** The element the parameter belongs to, which names it in error messages. */
    public NamedElement getOwner() {
        return getElement();
    }

    /** The unit system of the value (1 English, 2 SI). */
    public int getUnitSystem() {
        return range.getUnitSystem();
    }
}
