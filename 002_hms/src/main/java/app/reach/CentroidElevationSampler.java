/*
 * Builds a three-dimensional point at the centroid of the basin geometry, with z taken from the
 * elevation grid cell that contains that centroid.
 */
package app.reach;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import hms.grid.GridDefinition;

/**
 * <p>
 *     Samples the elevation grid at the centroid of the basin geometry.
 * </p>
 */
public class CentroidElevationSampler {

	private final GridDefinition gridDefinition;
	private final float[]        elevation;
	private final Geometry       basinGeometry;
	/**
	 * Stored from the builder; getCentroidPoint reads only the grid, the elevation array and the
	 * geometry.
	 */
	private final String         elevationPath;


	CentroidElevationSampler( CentroidElevationSamplerBuilder builder ) {

		this.gridDefinition = builder.gridDefinition;
		this.elevation = builder.elevation;
		this.basinGeometry = builder.basinGeometry;
		this.elevationPath = builder.elevationPath;
	}

	public static CentroidElevationSamplerBuilder builder() {

		return new CentroidElevationSamplerBuilder();
	}


	/**
	 * Column is (x-originX)/dx and row is (y-originY)/dy, each truncated toward zero, and the
	 * value is read at row*nx+column of the unpadded array. Example: origin (1000, 2000), dx = dy
	 * = 30, nx = 50 and centroid (1075, 2100) give column 2, row 3, index 152. A centroid outside
	 * the grid yields a wrong cell or an out-of-range index.
	 */
	public Geometry getCentroidPoint() {

		double originX = gridDefinition.getOriginX();
		double originY = gridDefinition.getOriginY();

		double dx = gridDefinition.getDx();
		double dy = gridDefinition.getDy();
		int nx = gridDefinition.getNx();

		Coordinate center = basinGeometry.getCentroid().getCoordinate();

		double x = center.getX();
		double y = center.getY();
		// elevation of the grid cell containing the centroid
		double z = elevation[ (int)(( y-originY ) / dy )*nx + (int)(( x-originX ) / dx ) ];

		Coordinate centroid = new Coordinate( x, y, z );
		GeometryFactory factory = new GeometryFactory();
		return factory.createPoint(  centroid );
	}


} // end of CentroidElevationSampler class
