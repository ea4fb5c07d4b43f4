/*
 * Hypothetical storm precipitation metric that carries a point depth as an HecDouble, copied on
 * the way in and out so the field is never shared. applyEvents sets the depth from parsed
 * properties and updateDepth rescales it. validate checks it only when validation is switched on,
 * and writeTo appends it after the base output. The series can also be replaced by a copy moved
 * one step earlier.
 */
package hms.model.met.frequency;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.R;
import hms.model.met.MetDataset;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Hypothetical storm based precipitation metric holding a point
 * precipitation depth.
 */
public class HypotheticalStormPrecip extends Computation
{
	private HecDouble depth;
	/**
	 * False by default, so validate reports no errors until setValidateDepth(true) is called.
	 */
	private boolean validateDepth;
	
	/**
	 * Construct a default hypothetical storm point precipitation metric
	 * with an undefined depth.
	 * @param interval the logical interval for this precip, per the DSS convention.
	 * @param parent the basin element that owns this precip metric.
	 */
	public HypotheticalStormPrecip(int interval, MetDataset parent)
	{
		super(interval, parent);
		depth = new HecDouble();
	}
	/**
	 * Performs a copy of the supplied hypothetical storm precip metric.
	 * @param source the original metric to copy
	 * @param parent the basin element that owns this precip metric.
	 */
	public HypotheticalStormPrecip(HypotheticalStormPrecip source, MetDataset parent)
	{
		super(source, parent);
		depth = new HecDouble(source.depth);
	}
	/**
	 * Retrieves the category {@link PrecipMethod#HYPOTHETICAL_STORM}
	 * @return the {@link PrecipMethod#HYPOTHETICAL_STORM}
	 */
	@Override
	public PrecipMethod getCategory()
	{
		return PrecipMethod.HYPOTHETICAL_STORM;
	}

	@Override
	public int setDepth(double newDepth)
	{
		// The plain double overload is rejected; depths must go through setDepth(HecDouble).
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Fills an array the size of the data set from newValues starting at index 1, capped at that
	 * size, then zero-pads. For example, size 3, oldLength 5 and values {a,b,c,d,e} cap the copy
	 * length at 3 and give {b,c,d}. A negative copy length skips the copy.
	 */
	public int setShiftedValues(double[] newValues, int oldLength)
	{
		beginEdit();
		// shifts the values one place earlier and pads the rest with zeros
		
		int len = getOutput().size();
		double[] shifted = new double[len];
		int copyLen = oldLength - 1;
		if(len < copyLen)
		{
			copyLen = len;
		}
		if (copyLen >= 0)
			System.arraycopy(newValues, 1, shifted, 0, copyLen);
        if(len > copyLen)
        {
            for(int i = copyLen; i < len; i++)
            {
                shifted[i] = 0.0D;
            }
        }
		this.getOutput().setValues(shifted);
		super.endEdit();
		return 0;
	}
	/**
	 * Access the point precipitation depth for this hypothetical storm.
	 * @return the point precipitation depth for this hypothetical storm.
	 */
	public synchronized HecDouble getDepth()
	{
		return new HecDouble(depth);
	}
	/**
	 * Specify the precipitation depth.
	 * If the specified depth represents a change, then listeners are
	 * notified of the change.
	 * @param newDepth the precipitation depth to set.
	 * @return zero
	 */
	public synchronized int setDepth(HecDouble newDepth)
	{
		// Compares the text forms ignoring case, so a value that prints the same as the current
		// depth neither replaces it nor notifies listeners.
		if (newDepth.toString().compareToIgnoreCase(depth.toString())!=0)
		{
			depth = new HecDouble(newDepth);
			notifyChanged();
		}
		return 0;
	}
	/**
	 * Enables validation for the depth value.
	 * @param newValidate flag indicating whether to validate the depth
	 */
	protected void setValidateDepth(boolean newValidate)
	{
		validateDepth = newValidate;
	}
	/**
	 * Applies the properties to set the precip depth,
	 * until the "EndPrecip" entry is found.
	 * @param props defines the precip event properties to set.
	 */
    public void applyEvents(List<PropertyEntry> props) 
    {
    	setLoading(false);
    	HecDouble d = new HecDouble();
    	ParamRange rng = new ParamRange();
    	rng.setType(2);
        for(PropertyEntry p : props)
        {
            if(p.used) continue;
            // Each Depth entry is parsed through the range into d, so a later Depth overwrites an
            // earlier one.
            if(p.name.compareToIgnoreCase("Depth") == 0)
            {
                rng.setValueText(p.value);
                d.set(rng.getValue());
                p.used = true;
            } 
            else if (p.name.compareToIgnoreCase("End") == 0) 
			{	
				// An End entry applies any defined depth but stays unused and does not stop the
				// scan.
				if (d.isDefined())
					setDepth(d);
			}
            else if(p.name.compareToIgnoreCase("BeginPrecip") == 0)
            {
                p.used = true;
            } 
            else if(p.name.compareToIgnoreCase("EndPrecip") == 0)
            {
                // Applies the depth only if d.greaterThan(0.0, 5.0) holds, then consumes the entry
                // and stops, leaving any later entries unused.
                if(d.isDefined() && d.greaterThan(0.0, 5.0))
                    setDepth(d);
                p.used = true;
                break;
            }
        }
        setLoading(true);
    }
	@Override
	public int validate()
	{
		int errors = 0;

		if (!validateDepth)
			return 0;
		
		// An undefined depth or one below 1e-06 counts as missing, so zero and negative depths
		// fail and at most one error is counted.
		if (!depth.isDefined() || (depth.value() < 1e-06))
		{
			Object[] args = { getName() };
			addMessage(23420, args,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}

		return errors;
	}

	@Override
	public synchronized void updateDepth(int max)
	{
		// Wraps the depth in a precip-depth range for this metric's index and replaces it in place
		// with the range's value at max; unlike setDepth, this does not notify.
		ParamRange rng = new ParamRange(R.PRECIP_DEPTH, getIndex());
		rng.setValue(depth);
		depth.set(rng.valueAt(max));
		super.updateDepth(max);
	}

	@Override
	public synchronized int writeTo(PrintWriter w)
	{
		int retval = super.writeTo(w);
		if(retval != 0)
		{
			return retval;
		}
		// US symbols keep the written decimal separator a period whatever the default locale is.
		DecimalFormatSymbols datfmt = new DecimalFormatSymbols(Locale.US);
		w.println("     Depth: " + depth.string(false, datfmt));
		return 0;
	}
}
