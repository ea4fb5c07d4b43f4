/*
 * Collects the inputs for a reach analysis: feature and raster file paths, layer and field
 * identifiers, the elevation unit and a target system of units. Each setter only stores its
 * argument and returns the builder, so calls can be chained in any order and a later call
 * overwrites an earlier one. All checking is deferred to build, which hands the builder to
 * ReachAnalysis.
 */
package app.reach;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

public class BasinParametersBuilder {

	/**
	 * Fields are package-private so the ReachAnalysis constructor, which receives this builder,
	 * can read them directly.
	 */
	String      featuresPath;
	String      subbasinLayerId;
	String      subbasinFieldId;
	String      basinPath;
	String      basinFieldId;
	String      elevationRasterPath;
	/**
	 * Raw Unit type, stored exactly as given; the analysis, not this builder, pairs it with the
	 * elevation raster.
	 */
	Unit        elevationUnits;
	String      flowDirectionRasterPath;
	String      streamBinRasterPath;
	/**
	 * Target system of units is required by build, just like the paths.
	 */
	SystemOfUnits targetUnits;


	public BasinParametersBuilder setFeaturesPath( String featuresPath ) {
		this.featuresPath = featuresPath;
		return this;
	}

	public BasinParametersBuilder setSubbasinLayerId( String subbasinLayerId ) {
		this.subbasinLayerId = subbasinLayerId;
		return this;
	}

	public BasinParametersBuilder setSubbasinFieldId( String subbasinFieldId ) {
		this.subbasinFieldId = subbasinFieldId;
		return this;
	}

	public BasinParametersBuilder setBasinPath( String basinPath ) {
		this.basinPath = basinPath;
		return this;
	}

	public BasinParametersBuilder setBasinFieldId( String basinFieldId ) {
		this.basinFieldId = basinFieldId;
		return this;
	}

	public BasinParametersBuilder setElevationRasterPath( String elevationRasterPath ) {
		this.elevationRasterPath = elevationRasterPath;
		return this;
	}

	public BasinParametersBuilder setElevationUnits( Unit elevationUnits ) {
		this.elevationUnits = elevationUnits;
		return this;
	}

	public BasinParametersBuilder setFlowDirectionRasterPath( String flowDirectionRasterPath ) {
		this.flowDirectionRasterPath = flowDirectionRasterPath;
		return this;
	}

	public BasinParametersBuilder setStreamBinRasterPath( String streamBinRasterPath ) {
		this.streamBinRasterPath = streamBinRasterPath;
		return this;
	}

	public BasinParametersBuilder setTargetUnits( SystemOfUnits targetUnits ) {
		this.targetUnits = targetUnits;
		return this;
	}


	/**
	 * Checks eight required values in a fixed order and throws IllegalArgumentException for the
	 * first null one, so a call reports only one missing value; empty strings pass. basinPath and
	 * basinFieldId are not checked and may stay null.
	 */
	public ReachAnalysis build() {

		if( featuresPath == null ) {
			throw new IllegalArgumentException( "Path to features must be provided" );
		}

		if( subbasinLayerId == null ) {
			throw new IllegalArgumentException( "Subbasin layer Id must be provided" );
		}

		if( subbasinFieldId == null ) {
			throw new IllegalArgumentException( "Subbasin field Id must be provided" );
		}

		if( elevationRasterPath == null ) {
			throw new IllegalArgumentException( "Path to elevation raster must be provided" );
		}

		if( elevationUnits == null ) {
			throw new IllegalArgumentException( "Elevation units must be provided" );
		}

		if( flowDirectionRasterPath == null ) {
			throw new IllegalArgumentException( "Path to flow direction raster must be provided" );
		}

		if( streamBinRasterPath == null ) {
			throw new IllegalArgumentException( "Path to stream bin raster must be provided" );
		}

		if( targetUnits == null ) {
			throw new IllegalArgumentException( "Target units must be provided" );
		}


		// The builder itself is passed, so ReachAnalysis reads every field from one object.
		return new ReachAnalysis( this );
	}
}
