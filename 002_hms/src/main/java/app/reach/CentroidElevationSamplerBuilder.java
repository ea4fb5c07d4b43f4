/*
 * Holds the grid definition, elevation array, basin geometry and elevation path for a
 * CentroidElevationSampler.
 */
package app.reach;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

public class CentroidElevationSamplerBuilder {

	GridDefinition gridDefinition;

	float[]        elevation;
	Geometry       basinGeometry;
	String         elevationPath;


	public CentroidElevationSamplerBuilder setGridDefinition( GridDefinition gridDefinition ) {
		this.gridDefinition = gridDefinition;
		return this;
	}

	public CentroidElevationSamplerBuilder setElevation( float[] elevation ) {
		this.elevation = elevation;
		return this;
	}

	public CentroidElevationSamplerBuilder setBasinGeometry( Geometry basinGeometry ) {
		this.basinGeometry = basinGeometry;
		return this;
	}

	public CentroidElevationSamplerBuilder setElevationPath( String elevationPath ) {
		this.elevationPath = elevationPath;
		return this;
	}

	/**
	 * Nothing is checked here; a missing grid, elevation array or geometry surfaces only when
	 * getCentroidPoint runs.
	 */
	public CentroidElevationSampler build() {
		return new CentroidElevationSampler( this );
	}
}
