package hms.model.basin.breakpoint;

import hms.model.basin.layout.ElementDescriptor;

/**
 * A named break point of a basin model: a place on the basin map (x, y in the map's
 * coordinates) where an element may later be created, with a description.
 */
public class BreakPoint extends ElementDescriptor
{
	public BreakPoint( String name, String description, double x, double y )
	{
		super( name, x, y );
		setDescription( description );
	}

	@Override
	protected void setName( String name )
	{
		super.setName( name );
	}
}
