package hms.model.basin;

import hms.gui.results.DataDisplayInfo;
import hms.model.basin.baseflow.BaseflowParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * What the forecast calibration dialog shows of one element: the parameters of its baseflow
 * method that have a value (one segment each) and the result window of its outflow.
 */
public class BasinSeries
{
	private final BasinElement2 element;

	public BasinSeries( BasinElement2 element )
	{
		this.element = element;
	}

	public BasinElement2 getElement()
	{
		return element;
	}

	/**
	 * The parameters of the element's baseflow method that have a value, from the given one
	 * (1 = the first) in the method's order.
	 */
	public List<BasinSegment> getSegments( int first )
	{
		List<BasinSegment> segments = new ArrayList<>();
		BaseflowParameters baseflow = element instanceof Subbasin2 s ? s.getBaseflowParameters() : null;
		if ( baseflow == null )
			return segments;
		ParameterBlock block = baseflow.getParameters();
		for ( String name : block.getNames() )
		{
			if ( block.has( name ) )
				segments.add( new BasinSegment( element, block, name ) );
		}
		return segments.subList( Math.min( Math.max( first - 1, 0 ), segments.size() ), segments.size() );
	}

	/** One window: the element's outflow (the dialog sets the compute). */
	public List<DisplayGroup> getDisplayGroups()
	{
		List<DataDisplayInfo> outflow = new ArrayList<>();
		outflow.add( new DataDisplayInfo( null, null, element.getName(), null, "Outflow", 0 ) );
		return List.of( new DisplayGroup( outflow ) );
	}
}
