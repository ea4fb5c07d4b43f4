package hms.model.basin.greenampt;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.ParameterOwner;
import hms.model.basin.BasinLink;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * What the subbasin loss models share: the state of the step just computed (excess, loss, the
 * share of the water that ran off, the depth the soil could take), the step length and the
 * impervious parameter list.
 */
public abstract class LossModel extends BasinElement implements LossCalculation
{
	protected boolean initialized;
	protected int intervalMinutes = 60;
	protected LocalDateTime lastTime;
	protected double excess;
	protected double loss;
	protected double alpha;
	protected double capacity;

	protected LossModel( BasinLink owner )
	{
		super( owner );
	}

	protected LossModel( BasinElement source, BasinLink owner )
	{
		super( source, owner );
	}

	protected static void set( ParamRange range, String text )
	{
		if ( text != null )
			range.parse( text );
	}

	protected static double valueOf( ParamRange range )
	{
		return range.isSet() ? range.value() : 0.0;
	}

	/**
	 * Reports a parameter the run needs that is not set (ERROR 41426: subbasin, parameter, as a
	 * reach's route reports its own) or is outside its range (ERROR 21530: parameter, subbasin, as
	 * the temperature-index parameters are reported); 1 for such a parameter, 0 otherwise.
	 */
	protected int reportInvalid( String name, boolean set, boolean inRange )
	{
		String subbasin = owner == null ? "" : owner.getName();
		if ( !set )
			ErrorProcessor.notifyError( 41426, new Object[] { subbasin, name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		else if ( !inRange )
			ErrorProcessor.notifyError( 21530, new Object[] { name, subbasin }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return set && inRange ? 0 : 1;
	}

	/** Reports the range's value as reportInvalid does. */
	protected int reportInvalid( String name, ParamRange range )
	{
		return reportInvalid( name, range.isSet(), range.checkRange() == 0 );
	}

	public void setInitialized( boolean initialized )
	{
		this.initialized = initialized;
	}

	public void setIntervalMinutes( int minutes )
	{
		this.intervalMinutes = minutes;
	}

	@Override
	public double getAlpha()
	{
		return alpha;
	}

	public double getOutflow()
	{
		return excess;
	}

	public double getLoss()
	{
		return loss;
	}

	/**
	 * A simple plant uptake: the soil's storage gives up to the demand (MM or IN) of
	 * evapotranspiration the canopy and surface could not supply. A loss with no soil storage gives none.
	 */
	public void takeUptake( double demand )
	{
	}

	@Override
	public void onParameterChanged( Parameter2<?> parameter )
	{
		markModified();
	}

	@Override
	public void onParameterAdded( Parameter2<?> parameter )
	{
	}

	@Override
	public void onParameterRemoved( Parameter2<?> parameter )
	{
	}

	@Override
	public List<DoubleParameter> getParameters()
	{
		List<DoubleParameter> list = new ArrayList<>();
		if ( imperviousParam != null )
			list.add( imperviousParam );
		return list;
	}

	@Override
	public List<DoubleParameter> getSecondaryParameters()
	{
		return getParameters();
	}

	@Override
	public ParameterOwner findOwner( DoubleParameter parameter )
	{
		return getParameters().contains( parameter ) ? this : null;
	}
}
