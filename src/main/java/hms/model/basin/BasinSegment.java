package hms.model.basin;

import hec.heclib.util.HecDouble;

/**
 * One parameter of an element that the forecast calibration dialog shows in a row and changes:
 * a parameter of the subbasin's baseflow method as the basin file gives it.
 */
public class BasinSegment
{
	private final BasinElement2 element;
	private final ParameterBlock block;
	private final String name;

	public BasinSegment( BasinElement2 element, ParameterBlock block, String name )
	{
		this.element = element;
		this.block = block;
		this.name = name;
	}

	/** The parameter's name, as the basin file names it. */
	public String getName()
	{
		return name;
	}

	public BasinElement2 getElement()
	{
		return element;
	}

	/** The parameter's value. */
	public HecDouble getAmount()
	{
		return new HecDouble( block.getValue( name, 0.0 ), element.getPrecision() );
	}

	/**
	 * Sets the parameter's value; the basin is then modified and its listeners hear that the
	 * element's model changed.
	 */
	public void setAmount( HecDouble amount )
	{
		if ( amount == null || amount.value() == block.getValue( name, Double.NaN ) )
			return;
		block.setValue( name, amount.value() );
		element.setModified( true );
		if ( element.getBasin() != null )
			element.getBasin().fireModelChanged( element );
	}
}
