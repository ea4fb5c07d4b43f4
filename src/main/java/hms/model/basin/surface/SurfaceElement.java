package hms.model.basin.surface;

import hms.ParamRange;
import hms.model.basin.BasinLink;

/**
 * The simple surface of a subbasin as the surface table (SubbasinStorage) edits it: the initial
 * storage (percent of the capacity) and the storage capacity of its {@link SurfaceMethodModel},
 * and the infiltration limit's source, kept in the surface parameters (Infiltration Method).
 */
public class SurfaceElement extends SurfaceMethodModel implements SurfaceModelElement
{
	private final BasinLink element;
	private final SurfaceParameters parameters;

	public SurfaceElement( SurfaceParameters parameters, BasinLink element )
	{
		super( parameters, element );
		this.element = element;
		this.parameters = parameters;
	}

	@Override
	public String getName()
	{
		return element.getName();
	}

	public ParamRange getInitialStorage()
	{
		return getSurface();
	}

	public ParamRange getStorageCapacity()
	{
		return getMaxSurface();
	}

	/** Sets the initial storage percent from its text; 0 when taken, else the range check's status. */
	public int setInitialStorage( String text )
	{
		return setSurface( text );
	}

	public int setStorageCapacity( String text )
	{
		return setMaxSurface( text );
	}

	@Override
	public Source getSource()
	{
		String name = parameters.getInfiltrationMethod();
		return new Source( name == null || name.isEmpty() ? BoundaryType.NONE : BoundaryType.fromName( name ) );
	}

	@Override
	public void setSource( Source source )
	{
		if ( source.getType() != getSource().getType() )
		{
			parameters.setInfiltrationMethod( source.getType().getName() );
			if ( element != null && element.getBasin() != null )
				element.getBasin().setModified( true );
		}
	}
}
