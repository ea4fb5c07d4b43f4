package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.Dimension2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.WeibullDistribution;

/**
 * Defines a model for generating a random number using the Weibull distribution.
 */
public class WeibullModel extends DistributionModel
	{
	
	/**
	 * Shape parameter for distribution.
	 */
	private ParamRange shape;
	
	/**
	 * Scale parameter for distribution.
	 */
	private ParamRange scale;
	
	
	/**
	 * Creates a Weibull model with default shape and scale values.
	 * @param parent {@link UncertainParameter} parent model
	 * @param dontCreateDefaultDependents passed on to the superclass
	 */
	public WeibullModel(UncertainParameter parent, boolean dontCreateDefaultDependents)
		{
		// Passes the flag through unchanged; this constructor does not read it.
		super(parent, dontCreateDefaultDependents);
		
		// Setup default Shape value
		shape = new ParamRange(.0001, 10.0, 2, Dimension2.NON_DIMENSIONAL, "", "");
		shape.setValue(new HecDouble());
		
		// Setup default Scale value
		ParamRange defaultValue = parent.getParameter().getDefaultValue();
		// Scale starts from a copy of the parent parameter's default event, so it shares that
		// parameter's settings; its value is then replaced with a fresh HecDouble.
		scale = new ParamRange(defaultValue);
		scale.setValue(new HecDouble());
		}
	
	
	/**
	 * Creates a copy of a Weibull model.
	 * @param clone WeibullModel to be cloned
	 * @param parent UncertainParameter new parent of the model.
	 */
	public WeibullModel(WeibullModel clone, UncertainParameter parent)
		{
		super(clone, parent);
		// Builds new ModelChangeEvent objects from the clone's shape and scale, so this model does
		// not hold the clone's own field objects.
		shape = new ParamRange(clone.getShape());
		scale = new ParamRange(clone.getScale());
		}
	
	
	/**
	 * Returns the distribution type.
	 * @return The distributionType value.
	 * @see DistributionType
	 */
	@Override
	public DistributionType getDistributionType()
		{
		return DistributionType.WEIBULL;
		}
	
	
	/**
	 * Validates the current state of the model
	 * @return int with number of invalid configuration settings detected
	 */
	@Override
	public int validate()
		{
		int errorCount = super.validate();
		// shape must be within valid range
		ParamRange localShape = getShape();
		
		// Each parameter adds at most one error. A value that fails isValid is not also
		// range-checked. The value must be strictly positive because WeibullDistribution rejects a
		// shape or scale of zero or less.
		if (!localShape.isValid())
			{
			ErrorProcessor.notifyError(
					15840,
					new Object[] {getParent().getParameter().getOwner().getName(true), getParent().getName()},
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST
			);
			errorCount++;
			}
		else if (localShape.doubleValue() <= 0.0)
			{
			ErrorProcessor.notifyError(
					15841,
					new Object[] {getParent().getParameter().getOwner().getName(true), getParent().getName()},
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST
			);
			errorCount++;
			}
		
		// scale must be within valid range
		ParamRange localScale = getScale();
		
		if (!localScale.isValid())
			{
			ErrorProcessor.notifyError(
					15842,
					new Object[] {getParent().getParameter().getOwner().getName(true), getParent().getName()},
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST
			);
			errorCount++;
			}
		else if (localScale.doubleValue() <= 0.0)
			{
			ErrorProcessor.notifyError(
					15843,
					new Object[] {getParent().getParameter().getOwner().getName(true), getParent().getName()},
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST
			);
			errorCount++;
			}
		
		// The superclass count plus 0 to 2 errors from shape and scale.
		return errorCount;
		}
	
	
	/**
	 * setPrecision a chance for the Model to format itself using the new precision.
	 * Pass this on to contents of the Model.
	 * @param precision int value for precision of model.
	 */
	@Override
	public void setPrecision(int precision)
		{
		// Set the precision of the shape parameter
		getShape().setPrecision(precision);
		
		// Set the precision of the scale parameter
		getScale().setPrecision(precision);
		// Fires once, after both parameters have taken the new precision.
		notifyChanged();
		}
	
	
	/**
	 * Returns the RealDistribution, creating it from the shape and scale on first use.
	 * @return The distribution value.
	 */
	@Override
	protected AbstractRealDistribution getDistribution()
		{
		// The distribution is built once and cached. propagateShape and propagateScale clear it,
		// so the next call rebuilds it from the current values. Call validate first, because a
		// non-positive shape or scale makes the WeibullDistribution constructor throw.
		if (distribution == null)
			{
			double alpha = getShape().doubleValue();
			double beta = getScale().doubleValue();
			distribution = new WeibullDistribution(alpha, beta);
			}
		
		return distribution;
		}
	
	
	/**
	 * Returns the shape value.
	 * @return The shape value.
	 */
	public synchronized ParamRange getShape()
		{
		return shape;
		}
	
	
	/**
	 * Sets the shape of the distribution.
	 * @param newShape The new shape value.
	 * @return status code, 0 when the value is unchanged
	 */
	public synchronized int setShape(HecDouble newShape)
		{
		// An equal value returns 0 without clearing the cached distribution or touching
		// dependents. Otherwise propagation runs whatever status setValue returns.
		if (shape.getHecDouble().equals(newShape)) return 0;
		
		int status = shape.setValue(newShape);
		propagateShape(shape);
		return status;
		}
	
	
	/**
	 * Sets the shape of the distribution.
	 * @param fractionString The new shape value.
	 * @return status code, 0 when the value is unchanged
	 */
	public synchronized int setShape(String fractionString)
		{
		// Only text equal to the current value's string, ignoring case, short-circuits here.
		// Another spelling of the same number still goes through setFromString and propagation.
		if (shape.toString().equalsIgnoreCase(fractionString)) return 0;
		
		int status = shape.setFromString(fractionString);
		propagateShape(shape);
		return status;
		}
	
	
	/**
	 * Returns the scale of the distribution.
	 * @return The scale value.
	 */
	public synchronized ParamRange getScale()
		{
		return scale;
		}
	
	
	/**
	 * Sets the scale of the distribution.
	 * @param newScale The new scale value.
	 * @return status code, 0 when the value is unchanged
	 */
	public synchronized int setScale(HecDouble newScale)
		{
		if (scale.getHecDouble().equals(newScale)) return 0;
		
		int status = scale.setValue(newScale);
		propagateScale(scale);
		return status;
		}
	
	
	/**
	 * Sets the scale of the distribution.
	 * @param fractionString The new scale value.
	 * @return status code, 0 when the value is unchanged
	 */
	public synchronized int setScale(String fractionString)
		{
		if (scale.toString().equalsIgnoreCase(fractionString)) return 0;
		
		int status = scale.setFromString(fractionString);
		propagateScale(scale);
		return status;
		}
	
	
	/**
	 * Sets the values found in the current List<ParameterRecord> onto the model
	 * <p>
	 *     Reads the Shape and Scale records, marking each record it handles as processed,
	 *     and stops at the end of the distribution.
	 * </p>
	 * @param changes List containing the {@link hms.io.ParameterRecord}.
	 */
	@Override
	public void readProperties(List changes)
		{
		super.readProperties(changes);
		// One parser with 2 decimal places is reused for every Shape and Scale record; only its
		// HecDouble is passed on.
		ParamRange tempChange = new ParamRange();
		tempChange.setDecimalPlaces(2);
		
		Iterator iter = changes.iterator();
		
		while (iter.hasNext())
			{
			PropertyEntry change = (PropertyEntry)iter.next();
			
			// Records already consumed, by the superclass or elsewhere, are skipped so they are
			// not applied twice.
			if (change.processed)
				{
				continue;
				}
			
			// Keys match case-insensitively. A repeated key before the end marker overwrites the
			// earlier value.
			if (change.key.equalsIgnoreCase("Shape"))
				{
				change.processed = true;
				tempChange.setFromString(change.value);
				setShape(tempChange.getHecDouble());
				continue;
				}
			
			if (change.key.equalsIgnoreCase("Scale"))
				{
				change.processed = true;
				tempChange.setFromString(change.value);
				setScale(tempChange.getHecDouble());
				continue;
				}
			
			// Stops here so records after this distribution are left for their own reader.
			if (change.key.equalsIgnoreCase("EndProbabilityDistribution"))
				{
				change.processed = true;
				break;
				}
			}
		}
	
	
	/**
	 * Writes the distribution parameters.
	 * @param writer PrintWriter in which to write the details.
	 */
	@Override
	public void writeDetails(PrintWriter writer)
		{
		super.writeDetails(writer);
		
		// Writes the keys readProperties looks for, with values formatted with 2.
		writer.println("     Shape: " + getShape().format(2));
		writer.println("     Scale: " + getScale().format(2));
		writer.println("     End Probability Distribution: ");
		}
	
	
	/**Returns a List of the members of the WeibullModel that implement {@link WeibullDependent}.
	 * Changes to shape and scale are propagated to these dependents.
	 * @return List of dependant objects
	 */
	private List getDependents()
		{
		List dependents = new ArrayList();
		
		// Builds a fresh list under the members lock, so callers iterate it without holding that
		// lock.
		synchronized (members)
			{
			Iterator iter = members.iterator();
			
			while (iter.hasNext())
				{
				ModelObserver temp = (ModelObserver)iter.next();
				
				if (temp instanceof WeibullDependent)
					{
					dependents.add((WeibullDependent)temp);
					}
				}
			}
		
		return dependents;
		}
	
	
	/**
	 * Propagates the new shape to all dependant WeibullDependent objects.
	 * @param shape ModelChangeEvent to propagate.
	 */
	private void propagateShape(ParamRange shape)
		{
		// Clears the cache before notifying dependents, so the next getDistribution uses the new
		// shape. Each dependent receives this model's own shape object, not a copy.
		clearDistribution();
		
		// iterate through the dependents one at a time,
		// propagating the change to each
		Iterator iter = getDependents().iterator();
		
		while (iter.hasNext())
			{
			WeibullDependent nextDep = (WeibullDependent)iter.next();
			nextDep.setShape(shape);
			}
		}
	
	
	/**
	 * Propagates the new scale to all dependant WeibullDependent objects.
	 * @param individualStdDev ModelChangeEvent to propagate.
	 */
	private void propagateScale(ParamRange individualStdDev)
		{
		// Clears the cache first for the same reason as propagateShape. Dependents receive this
		// model's scale object.
		clearDistribution();
		
		// iterate through the dependents one at a time,
		// propagating the change to each
		Iterator iter = getDependents().iterator();
		
		while (iter.hasNext())
			{
			WeibullDependent nextDep = (WeibullDependent)iter.next();
			nextDep.setScale(individualStdDev);
			}
		}
	}
