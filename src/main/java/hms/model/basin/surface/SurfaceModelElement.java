package hms.model.basin.surface;

/**
 * A subbasin's surface as a basin table edits it: the subbasin's name and the source of the
 * infiltration limit on its surface (the limit's type).
 */
public interface SurfaceModelElement
{
	String getName();

	Source getSource();

	void setSource( Source source );

	/** The source of a surface's infiltration limit: the kind of limit. */
	record Source( BoundaryType type )
	{
		public BoundaryType getType()
		{
			return type;
		}
	}
}
