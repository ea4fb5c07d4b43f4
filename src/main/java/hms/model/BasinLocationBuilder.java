package hms.model;

import hms.model.basin.identifiers.Identifier;

import org.locationtech.jts.geom.Geometry;
import hec.heclib.util.HecDouble;

/**
 * Collects the key, name, geometry, active flag and canvas coordinates of a {@link BasinLocation};
 * canvas coordinates left unset stay NaN, so the location computes them from its centroid.
 */
public class BasinLocationBuilder
{
	Identifier basinKey;
	String name;
	Geometry geometry;
	boolean active;
	double transformedX = Double.NaN;
	double transformedY = Double.NaN;

	public BasinLocationBuilder basinKey( Identifier basinKey )
	{
		this.basinKey = basinKey;
		return this;
	}

	public BasinLocationBuilder name( String name )
	{
		this.name = name;
		return this;
	}

	public BasinLocationBuilder geometry( Geometry geometry )
	{
		this.geometry = geometry;
		return this;
	}

	public BasinLocationBuilder active( boolean active )
	{
		this.active = active;
		return this;
	}

	/** The x coordinate of the basin's icon on the canvas. */
	public BasinLocationBuilder centroidX( HecDouble x )
	{
		this.transformedX = x.value();
		return this;
	}

	/** The y coordinate of the basin's icon on the canvas. */
	public BasinLocationBuilder centroidY( HecDouble y )
	{
		this.transformedY = y.value();
		return this;
	}

	public BasinLocation build()
	{
		return new BasinLocation( this );
	}
}
