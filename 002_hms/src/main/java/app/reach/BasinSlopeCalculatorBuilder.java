/*
 * Collects the grid definition, basin mask, flow direction grid and elevation grid for a
 * BasinSlopeCalculator, and refuses to build while any of them is null.
 */
package app.reach;

import hms.grid.GridDefinition;

public class BasinSlopeCalculatorBuilder {

	/**
	 * Package-private so the calculator constructor reads them directly.
	 */
	GridDefinition gridDefinition;
	byte[]         mask;
	/**
	 * Codes 1 to 8 name the downstream neighbor in BasinSlopeCalculator; any other value is
	 * treated as unknown and that cell is skipped.
	 */
	byte[]         flowDirection;
	float[]        elevation;


	public BasinSlopeCalculatorBuilder setGridDefinition( GridDefinition gridDefinition ) {
		this.gridDefinition = gridDefinition;
		return this;
	}

	public BasinSlopeCalculatorBuilder setMask( byte[] mask ) {
		this.mask = mask;
		return this;
	}

	public BasinSlopeCalculatorBuilder setFlowDirection( byte[] flowDirection ) {
		this.flowDirection = flowDirection;
		return this;
	}

	public BasinSlopeCalculatorBuilder setElevation( float[] elevation ) {
		this.elevation = elevation;
		return this;
	}

	/**
	 * Throws IllegalArgumentException for the first null input in field order; the arrays are not
	 * checked against the grid size or each other.
	 */
	public BasinSlopeCalculator build() {

		if( gridDefinition == null ) {
			throw new IllegalArgumentException( "GridDefinition must be provided" );
		}

		if( this.mask == null ) {
			throw new IllegalArgumentException( "Mask array must be provided" );
		}

		if( this.flowDirection == null ) {
			throw new IllegalArgumentException( "Flow direction array must be provided" );
		}

		if( this.elevation == null ) {
			throw new IllegalArgumentException( "Elevation array must be provided" );
		}

		return new BasinSlopeCalculator( this );
	}

} // end of BasinSlopeCalculatorBuilder
