/*
 * A deficit method of type NONE that leaves water amounts unchanged: the deficit is always 0.0 and
 * adjustValue returns the effective rain as given. Its only check warns when the basin's loss
 * method is one of the listed types; it never counts an error.
 */
package hms.model.basin.canopy;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.greenampt.LossMethodType;

/**
 * CanopyDeficitMethod is a trivial deficit model.
 *
 * @see DeficitType
 *
 */
public class CanopyDeficitMethod extends DeficitMethod
{
	/**
	 * constructor
	 *
	 * @param parent the owner of this deficit method
	 */
	public CanopyDeficitMethod(MethodParameters parent)
	{
		super(parent);
	}

	/**
	 * Copy constructor.
	 *
	 * @param that CanopyDeficitMethod to copy
	 * @param parent the owner of this deficit method
	 **/
	public CanopyDeficitMethod(CanopyDeficitMethod that, MethodParameters parent)
	{
		// Nothing is copied because the method holds no state.
		super(parent);
	}

	/**
	 * Get the type of this object.
	 *
	 * @return the deficit type
	 */
	@Override
	public DeficitType getType()
	{
		return DeficitType.NONE;
	}

	/**
	 * reset
	 */
	@Override
	protected void reset()
	{

	}

	/**
	 * getDeficitValue
	 *
	 * @return the deficit amount
	 */
	@Override
	public double getDeficitValue(double fraction_impervious)
	{
		// The impervious fraction is ignored; the deficit is always 0.0.
		return 0.0;
	}

	/**
	 * checkDeficitMethod
	 *
	 * @return an error count
	 */
	@Override
	public int checkDeficitMethod()
	{
		int errCount = 0;

		// The loss method type is read from the owner's basin, so an owner must be set when this
		// check runs.
		LossMethodType losstype = this.getOwner().getBasin().getLossMethodType();

		switch (losstype)
		{
			case DEFICIT_CONSTANT:
			case GRIDDED_DEFICIT_CONSTANT:
			case LINEAR_DEFICIT_CONSTANT:
			case SOIL_MOISTURE_ACCOUNT:
			case GRIDDED_SOIL_MOISTURE_ACCOUNT:
			case LAYERED_GREEN_AMPT:
				if (true)
				{
					Object[] parts = new Object[2];
					parts[0] = this.getOwner().getBasin().getName();
					parts[1] = losstype.getDisplayName();

					// Message 45220 gets the basin name and the loss method's display name; as a
					// warning it does not raise errCount.
					this.reportError(45220, parts, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				break;

			default:
				break;
		}

		// Always 0, since the only report above is a warning.
		return errCount;

	}

	/**
	 * copyFrom
	 *
	 * @param that deficit model to copy values from
	 */
	@Override
	public void copyFrom(DeficitMethod that)
	{

	}

	/**
	 * Returns the effective rain unchanged.
	 * @param effectiveRain Amount of water
	 * @param loss Loss amount
	 */
	@Override
	protected double adjustValue(double effectiveRain, double loss)
	{
		// The loss amount is ignored, so for example 2.0 of effective rain with a loss of 0.5
		// still returns 2.0.
		return effectiveRain;
	}


}
