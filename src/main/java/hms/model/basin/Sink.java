package hms.model.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParamRange;
import hms.model.NumericMethodParameter;
import hms.model.element.ElementType;

import java.util.List;

/**
 * A sink element: the end of a network. It has no downstream element and takes its combined
 * inflow, which is its outflow; its block of the basin file holds no records of its own.
 */
public class Sink extends BasinElement2
{
	public Sink( String name, int index, int type, Basin network, double x, double y, double width, double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	@Override
	public ElementType getElementType()
	{
		return ElementType.SINK;
	}

	/** The flow at the window's first time: the inputs' flows there. */
	@Override
	public int computeAt( HecTime time, boolean includeUpstream )
	{
		int errors = super.computeAt( time, includeUpstream );
		if ( errors < 0 )
			return errors;
		combineInflows();
		getOutflow().setValue( 0, combinedInflow().getValue( 0 ) );
		return errors;
	}

	/** With sediment on, the sink's load is the sum of the loads its inputs deliver. */
	@Override
	public ComputeState newComputedState()
	{
		ComputeState state = super.newComputedState();
		if ( isComputeSedimentEnabled() )
			sumInputSediment( outflowSediment() );
		return state;
	}

	@Override
	public int readRecords( List records )
	{
		readCommonProperties( records );
		return 0;
	}

	@Override
	public void computeTimeSeries()
	{
	}

	@Override
	public ParamRange getParameterInfo( NumericMethodParameter parameter )
	{
		return new ParamRange();
	}

	@Override
	public int fillParameter( NumericMethodParameter parameter, HecDouble value )
	{
		return 0;
	}

	@Override
	public void setParameter( NumericMethodParameter parameter, boolean locked )
	{
	}
}
