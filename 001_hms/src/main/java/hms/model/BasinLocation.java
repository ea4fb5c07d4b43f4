/*
 * Describes where a basin's icon sits. The key, name, geometry and active flag come from a
 * BasinLocationBuilder, and the constructor derives the centroid from the geometry. Canvas
 * coordinates are either taken from the builder or computed lazily by transforming the centroid
 * with a CoordinateTransform, and NaN marks a value not yet computed. Equality and hashing use
 * only the key.
 */
package hms.model;

import hms.model.basin.BasinElement4;
import hms.model.basin.identifiers.Identifier;
import hms.model.basin.identifiers.NameIdentifier;
import hms.terrain.raster.Grid;
import hms.core.spatial.CoordinateTransformer;

import java.util.Objects;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

/**
 * Provides basic information to help position a basin icon on the canvas. Encapsulates the
 * name and x/y location of the basin, as well as its geometry and its Identifier.
 *
 */
public class BasinLocation implements Locatable
{
    private final Identifier basinKey;
    /**
     * Stays NaN whenever the geometry is null or empty, because the constructor fills the centroid
     * only from a non-empty geometry.
     */
    private double centroidX = Double.NaN;
    private double centroidY = Double.NaN;
	private double centroidZ = Double.NaN;
    /**
     * Volatile, so the unlocked read in getCanvasX and getCanvasY sees a value that
     * computeTransform wrote on another thread.
     */
    private volatile double transformedX;
    private volatile double transformedY;
	private final String name;
	private final Geometry geometry;
	private final boolean active;

	BasinLocation(BasinLocationBuilder builder)
    {
        this.basinKey = builder.basinKey;
        this.active = builder.active;
        this.geometry = builder.geometry;
        this.name = builder.name;
        if(this.geometry != null && !this.geometry.isEmpty())
        {
			Point p = this.geometry.getCentroid();
            this.centroidX = p.getX();
            this.centroidY = p.getY();
            // Z comes from one vertex of the geometry, not from the centroid; a 2-D coordinate
            // gives NaN.
            this.centroidZ = this.geometry.getCoordinate().getZ();
        }
        this.transformedX = builder.transformedX;
        this.transformedY = builder.transformedY;
    }

    public static BasinLocationBuilder newBuilder()
	{
		return new BasinLocationBuilder();
	}

	public static Locatable fromBasin(BasinElement4 basin)
	{
		// The location is built as inactive, so isSelectable returns false for it. The key wraps
		// the basin's id in a NameIdentifier.
		return newBuilder()
			.basinKey(NameIdentifier.of(basin.getName()))
			.name(basin.getName())
			.geometry(basin.getGeometry())
			.centroidX(basin.getXCoordinate().getValue())
			.centroidY(basin.getYCoordinate().getValue())
			.active(false)
			.build();
	}

    @Override
    public Identifier getShape() { return this.basinKey; }

    @Override
    public double getFromCanvasX() { return this.centroidX; }

    @Override
    public double getFromCanvasY() { return this.centroidY; }

	@Override
	public double getLabelX()
	{
		return this.centroidZ;
	}

    /**
     * Returns the transformed x-coordinate, computing it when it is not yet known.
     * @return the transformed x-coordinate.
     */
    @Override
    public double getCanvasX()
	{
		// Fast path: a value already set, either by the builder or by an earlier transform, is
		// returned without locking.
		double x = this.transformedX;
		if(!Double.isNaN(x))
			return x;
		synchronized (this)
		{
			if(Double.isNaN(x))
			{
				// computeTransform fills both coordinates at once, so a later getCanvasY finds its
				// value already set. With a null geometry nothing is written and NaN is returned,
				// so every later call takes the lock again.
				computeTransform();
			}
			return this.transformedX;
		}
	}

	/**
     * Returns the transformed y-coordinate, computing it when it is not yet known.
     * @return the transformed y-coordinate.
     */
    @Override
    public double getCanvasY()
	{
		double y = this.transformedY;
		if(!Double.isNaN(y))
			return y;
		synchronized (this)
		{
			if(Double.isNaN(y))
			{
				computeTransform();
			}
			return this.transformedY;
		}
	}

	private void computeTransform()
	{
		// Transform the centroid and store the result:
		if(this.geometry != null)
		{
			// try-with-resources closes the transform after the single point has been converted.
			try (CoordinateTransformer xform = CoordinateTransformer.newBuilder()
				.source(getLabel())
				.withDefaults()
				.build())
			{
				double[] xy = xform.transform(centroidX, centroidY);
				transformedX = xy[0];
				transformedY = xy[1];
			}
		}
	}

	@Override
	public boolean isSelectable()
	{
		return this.active;
	}

	/**
	 * @return the geometry of the basin, or null.
	 */
	@Override
	public Geometry getGeometry()
	{
		return this.geometry;
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}

    @Override
    public int[] getCellIndices(Grid grid)
    {
		// Reprojects the whole geometry into the grid's projection before asking the grid which
		// cells it covers.
		try (CoordinateTransformer xform = CoordinateTransformer.newBuilder()
			.source(getLabel())
			.target(grid.getProjection())
			.build())
		{
			Geometry polygon = xform.transform(this.geometry);
			return grid.getCellIndices(polygon);
		}
    }
	
	@Override
	public String getLabel()
	{
		return this.name;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		BasinLocation that = (BasinLocation)o;
		// Two locations with the same key are equal even if their names or geometries differ,
		// which matches hashCode.
		return this.basinKey.equals(that.basinKey);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(this.basinKey);
	}
}
