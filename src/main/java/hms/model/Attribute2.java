package hms.model;

import hec.heclib.util.HecDouble;
import hms.ParamRange;

import java.io.PrintWriter;

/**
 * A numeric parameter of a basin component (an outlet opening's width, a channel's width, a debris
 * flow coefficient ...): its key and a bounded value with units (ParamRange). A component keeps
 * templates holding each parameter's allowed range and gives every instance its own copy. The
 * index, parent index and alternate index place the parameter within the component (an outlet
 * level, the reservoir it belongs to, the reservoir's alternative). A parameter is written to the
 * basin file as "Name: value", the name being its key's internal name, which the components read
 * back by the name without blanks.
 */
public class Attribute2 extends Parameter2<ParamRange> {
	private final ParamRange range;
	private int parentIndex;
	private int alternateIndex;

	public Attribute2(Object key, ParamRange range) {
		super(key);
		this.range = new ParamRange(range);
	}

	/** A separate parameter with the same key, range and value. */
	public Attribute2(Attribute2 other) {
		super(other);
		this.range = new ParamRange(other.range);
		this.parentIndex = other.parentIndex;
		this.alternateIndex = other.alternateIndex;
	}

	/** A parameter made from a template, its value in the unit system given (1 English, 2 SI). */
	public Attribute2(Attribute2 template, int unitSystem) {
		this(template);
		setUnitSystem(unitSystem);
	}

	/** Sets the value from the text, as the parameter starts out (an unreadable text unsets it). */
	public void setDefaultValue(String text) {
		range.setValue(text);
	}

	/** A value read from a file; an unreadable text gives an undefined value. */
	public static HecDouble parseValue(String text) {
		ParamRange value = new ParamRange();
		value.setValue(text);
		return value.getHecDouble();
	}

	/** The parameter's range and value itself (changes to it change the parameter). */
	@Override
	public ParamRange getValue() {
		return range;
	}

	@Override
	public ParamRange getQuantity() {
		return range;
	}

	@Override
	public boolean setValue(ParamRange value) {
		HecDouble old = new HecDouble(range.getHecDouble());
		range.setValue(value.getHecDouble());
		return !old.equals(range.getHecDouble());
	}

	public void setValue(HecDouble value) {
		range.setValue(value);
	}

	@Override
	public Parameter2<?> copy() {
		return new Attribute2(this);
	}

	@Override
	public boolean setFromString(String text) {
		HecDouble old = new HecDouble(range.getHecDouble());
		range.setValue(text);
		return !old.equals(range.getHecDouble());
	}

	public void setParentIndex(int parentIndex) {
		this.parentIndex = parentIndex;
	}

	/** The index of the part the parameter belongs to (its parent index: a reservoir, an elevation band). */
	public int getElementId() {
		return parentIndex;
	}

	public void setAlternateIndex(int alternateIndex) {
		this.alternateIndex = alternateIndex;
	}

	public void setDigits(int digits) {
		range.setPrecision(digits);
		setDecimals(digits);
	}

	public int getPrecision() {
		return getDecimals();
	}

	/** Moves the value to the unit system (1 English, 2 SI). */
	public void setUnitSystem(int system) {
		range.setUnitSystem(system);
	}

	@Override
	public void setUnits(int unitSystem) {
		setUnitSystem(unitSystem);
	}

	/** The name written in the basin file: the key's internal name. */
	@Override
	public String getName() {
		return element instanceof ParameterKey key ? key.getInternalName() : super.getName();
	}

	/** Writes "Name: value" (nothing while the value is unset). */
	public void write(PrintWriter out) {
		if (range.isDefined()) {
			out.println("     " + getName() + ": " + range);
		}
	}

	public void writeParameters(PrintWriter out) {
		write(out);
	}

	public void printSummary(PrintWriter out) {
		write(out);
	}
}
