/*
 * Point precipitation metric for the deprecated SCS storm method. It reports only its source type
 * and category, refuses depth changes, and writes what the base Computation writes. Its data
 * values can be replaced by a copy of an earlier series moved one step earlier.
 */
package hms.model.met.frequency;

import hms.model.met.MetDataset;
import hms.model.met.SourceType;

import java.io.PrintWriter;

/**
 * A precipitation metric based upon the SCS hyetograph.
 */
@Deprecated
public class ScsStormPrecip extends Computation
{

	/**
	 * Construct a default SCS point precipitation metric.
	 * @param interval the logical interval for this precip, per the DSS convention.
	 * @param parent the basin element that owns this precip metric.
	 */
	public ScsStormPrecip(int interval, MetDataset parent)
	{
		super(interval, parent);
	}

	/**
	 * Performs a copy of the supplied SCS precip metric.
	 * @param source the original metric to copy
	 * @param parent the basin element that owns this precip metric.
	 */
	public ScsStormPrecip(ScsStormPrecip source, MetDataset parent)
	{
		super(source, parent);
	}

	/**
	 * Returns the source type used by this metric, 
	 * which is {@link hms.model.met.SourceType#SCS_DEPTH}.
	 * @return {@link hms.model.met.SourceType#SCS_DEPTH}.
	 */
	@Override
	public SourceType getSourceType()
	{
		return SourceType.SCS_DEPTH;
	}

	/**
	 * Retrieves the category {@link PrecipMethod#SCS_STORM}
	 * @return the {@link PrecipMethod#SCS_STORM}
	 */
	@Override
	public PrecipMethod getCategory()
	{
		return PrecipMethod.SCS_STORM;
	}

	/**
	 * Builds an array the size of the current data set from newValues[1..oldLength-1], capped at
	 * that size, and zero-pads the tail. For example, size 4, oldLength 3 and values {a,b,c} give
	 * {b,c,0,0}. newValues must hold at least copyLen+1 entries. The replacement is bracketed by
	 * beginEdit and endEdit, and the method always returns 0.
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
        for(int i = 0; i < copyLen; i++)
        {
            shifted[i] = newValues[i + 1];
        }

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

	@Override
	public int setDepth(double newDepth)
	{
		// Returns -1 as a status, so callers see that the depth was not applied.
		return -1;
	}

	@Override
	public synchronized int writeTo(PrintWriter fo)
	{
		// Any nonzero status from the base writer is passed straight back.
		int status = super.writeTo(fo);
		if(status != 0)
		{
			return status;
		}

		return 0;
	}
}
