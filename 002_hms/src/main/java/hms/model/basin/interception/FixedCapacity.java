package hms.model.basin.interception;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.Dimension2;
import hms.model.basin.canopy.InterceptionCapacityType;
import hms.util.PropertyEntry;
import hms.model.NumericMethodParameter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Fixed canopy capacity class.
 */

public class FixedCapacity extends CapacityMethod {

	/**
	 * Template for the storage capacity parameter; each instance builds its own parameter from it
	 * using the discretization's unit index.
	 */
	private static final NumericMethodParameter defaultParameter = new NumericMethodParameter(InterceptionParameter.STORAGE_CAPACITY, new ParamRange(0.0, 1500.0, 4, Dimension2.LENGTH_SHORT, "MM", "IN"));
	private static List defaultParameters = new ArrayList();
	
	static {
		defaultParameters.add(defaultParameter);
	}
	
	private NumericMethodParameter parameter;
	private double capacity;
	
	/**
	 * Constructor.
	 * @param discretization interception discretization
	 */
	
	public FixedCapacity(InterceptionDiscretization discretization) {
		super(discretization);
		int unitIndex = discretization.getUnitIndex();
		parameter = new NumericMethodParameter(defaultParameter, unitIndex);
	}
	
	/**
	 * Copy constructor.
	 * @param previous existing parameters
	 * @param discretization interception discretization
	 */
	
	public FixedCapacity(FixedCapacity previous, InterceptionDiscretization discretization) {
		super(discretization);
		// The copy gets a new parameter object built from the previous one, so the two instances
		// do not share a parameter object.
		parameter = new NumericMethodParameter(previous.getParameter());
	}

	/**
	 * Get display method enumeration.
	 */
	
	@Override
	public InterceptionCapacityType getType() {
		return InterceptionCapacityType.FIXED;
	}

	@Override
	public void reset() {
		super.reset();
	}
	
	/**
	 * Get parameter object.
	 * @return parameter object
	 */
	
	private NumericMethodParameter getParameter() {
		return parameter;
	}
	
	/**
	 * Get index of parameter name in list.
	 * @param name parameter name
	 * @return index in list
	 */
	
	public int indexOfName(String name) {
		return indexOfName(getParameter(), name);
	}
	
	/**
	 * Get index of parameter value in list.
	 * @param value parameter value
	 * @return index in list
	 */
	
	public int indexOfValue(HecDouble value) {
		return indexOfValue(getParameter(), value);
	}
	
	/**
	 * Get capacity.
	 * @return capacity
	 */
	
	public ParamRange getValue() {
		return new ParamRange(getParameter().getValue());
	}
	
	@Override
	protected void computeCapacity() {
		// The value is cached here. getCapacity returns 0 until this runs, and later parameter
		// changes are not seen until it runs again.
		capacity = getValue().toHecDouble().value();
	}
	
	@Override
	public double getCapacity() {
		return capacity;
	}
	
	/**
	 * Set index of current parameter in list.
	 * @param index index of parameter
	 */

	@Override
	public synchronized void setIndex(int index) {
		getParameter().setIndex(index);
	}
	
	/**
	 * Check parameter validity
	 * @return number of errors
	 */
	
	@Override
	public int validate() {
		// An invalid value and an out-of-range value use separate error codes, and at most one
		// error is counted.
		int errors = 0;
		Object[] listObjects = new Object[1];
		listObjects[0] = getModel().getSubbasin().getName();
		ParamRange capacityValue = getParameter().getValue();
		if (!capacityValue.isValid()) {
			reportError(45030, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		} else if (capacityValue.checkRange() != 0) {
			reportError(45031, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		return errors;
	}
	
	/**
	 * Assign object from existing object.
	 * @param previous existing object
	 */

	@Override
	public synchronized void assign(CapacityMethod previous) {
		// Assigning from any other capacity method type leaves this object unchanged.
		if (previous instanceof FixedCapacity) {
			FixedCapacity other = (FixedCapacity)previous;
			getParameter().setValue(other.getValue());
		}
	}

	/**
	 * Apply a parameter to children.
	 * @param parameter input parameter object
	 */
	
	@Override
	protected void applyParameter(NumericMethodParameter parameter) {
		// The model is updated before the children. Children that are not FixedCapacityChild are
		// skipped by the ClassCastException handler.
		getModel().updateParameter(parameter);
		List children = getChildren();
		ParamRange parameterValue = new ParamRange(parameter.getValue());
		InterceptionParameter parameterType = (InterceptionParameter)parameter.getType();
		for (CapacityChild next : (List<CapacityChild>) children) {
			try {
				FixedCapacityChild child = (FixedCapacityChild)next;
				switch (parameterType) {
					case STORAGE_CAPACITY:
						child.setCapacity(parameterValue);
						break;
					default:
						// Only STORAGE_CAPACITY applies to a fixed capacity child; any other type
						// throws.
						throw new IllegalArgumentException("parameter type = " + parameterType);
				}
			} catch (ClassCastException e) {
				// Do nothing -- not interested in this operation
			}
		}
	}

	/**
	 * Read parameters.
	 * @param records input data records
	 */
	
	@Override
	public void readParameters(List records) {
		ParamRange parameter = new ParamRange();
		parameter.setPrecision(2);

		// Records that are already processed are skipped. Each STORAGE_CAPACITY record is applied
		// and marked processed, and unknown keys map to UNDEFINED, which matches no case.
		for (PropertyEntry record : (List<PropertyEntry>)records) {
			if (!record.processed) {
				switch (InterceptionParameter.fromName(record.key)) {
					case STORAGE_CAPACITY:
						applyParameter(NumericMethodParameter.parse(record.value));
						record.processed = true;
						break;
				}
				if (!record.processed) {
					// Reading stops at the first unprocessed EndCanopy record, so records after it
					// are left for other readers.
					if (record.key.equalsIgnoreCase("EndCanopy")) {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Write anything extra from object.
	 * @param out output file writer.
	 */
	
	@Override
	public synchronized void write(PrintWriter out) {
		// Base class output comes before the parameter.
		super.write(out);
		getParameter().write(out);
	}

}
