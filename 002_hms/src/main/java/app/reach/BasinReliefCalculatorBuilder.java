/*
 * Collects the grid definition, basin mask, elevation grid, elevation unit and outlet elevation
 * for a BasinReliefCalculator, and validates them in build before constructing it.
 */
package app.reach;

import javax.measure.Unit;

import hms.grid.GridDefinition;

public class BasinReliefCalculatorBuilder {

	/**
	 * Package-private so the calculator constructor can read them.
	 */
	GridDefinition gridDefinition;
	byte[]              mask;
	float[]             elevation;
	Unit                units;

	/**
	 * NaN marks the outlet elevation as unset; an explicit NaN passed to the setter is treated the
	 * same as never calling it.
	 */
	float               outletElevation = Float.NaN;


	public BasinReliefCalculatorBuilder setGridDefinition( GridDefinition gridDefinition ) {
		this.gridDefinition = gridDefinition;
		return this;
	}

	public BasinReliefCalculatorBuilder setMask( byte[] mask ) {
		this.mask = mask;
		return this;
	}

	public BasinReliefCalculatorBuilder setElevation( float[] elevation ) {
		this.elevation = elevation;
		return this;
	}

	public BasinReliefCalculatorBuilder setUnits( Unit units ) {
		this.units = units;
		return this;
	}

	public BasinReliefCalculatorBuilder setOutletElevation( float outletElevation ) {
		this.outletElevation = outletElevation;
		return this;
	}

	/**
	 * Throws IllegalArgumentException for the first missing input, in field order; array lengths
	 * are not compared with the grid size.
	 */
	public BasinReliefCalculator build() {

		if( gridDefinition == null ) {
			throw new IllegalArgumentException( "GridDefinition must be provided" );
		}

		if( this.mask == null ) {
			throw new IllegalArgumentException( "Mask array must be provided" );
		}

		if( this.elevation == null ) {
			throw new IllegalArgumentException( "Elevation array must be provided" );
		}

		if( Float.isNaN( this.outletElevation ) ) {
			throw new IllegalArgumentException( "Flow direction array must be provided" );
		}

		if( this.units == null  ) {
			throw new IllegalArgumentException( "Elevation units must be provided" );
		}

		return new BasinReliefCalculator( this );
	}

} // end of BasinReliefCalculatorBuilder
