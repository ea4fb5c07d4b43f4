package hms.model;

/**
 * The editable geometry of an element on the basin map, as the element's properties set it: the
 * corners of its bounding box and the reference point its label sits at. Each setter changes only
 * the values it names.
 */
public interface ElementGeometry
{
	/** Sets the minimum corner of the bounding box. */
	void setMinCorner( double x, double y );

	void setMinX( double x );

	void setMinY( double y );

	/** Sets the maximum corner of the bounding box. */
	void setMaxCorner( double x, double y );

	void setMaxX( double x );

	void setMaxY( double y );

	/** Moves the reference point. */
	void setPosition( double x, double y );

	void setPositionX( double x );

	void setPositionY( double y );
}
