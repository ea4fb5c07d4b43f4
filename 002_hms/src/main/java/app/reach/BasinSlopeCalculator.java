package app.reach;

import static java.lang.Math.abs;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.GridDefinition;
import hms.grid.extent.ArrayPadder;

/**
 * Averages the slopes from each cell to its downstream cell, following eight-direction flow codes
 * 1 to 8 on padded copies of the mask, elevation and flow direction grids.
 */
public class BasinSlopeCalculator {

	private final GridDefinition gridDefinition;
	private final double         cellWidth;
	private final double         cellHeight;
	private final double         cellDiagonal;
	private final byte[]         mask;
	private final float[]        elevation;
	private final byte[]         flowDirection;
	private final int            paddedWidth;


	BasinSlopeCalculator( BasinSlopeCalculatorBuilder builder ) {

		this.gridDefinition = builder.gridDefinition;
		byte[] mask = builder.mask;
		byte[] flowDirection = builder.flowDirection;
		float[] elevation = builder.elevation;

		this.cellWidth = gridDefinition.getDx();
		this.cellHeight = gridDefinition.getDy();
		int nx = gridDefinition.getNx();
		int ny = gridDefinition.getNy();
		// This is the diagonal step between cell centres. E.g. 30 by 30 cells give about 42.43.
		this.cellDiagonal = sqrt( pow( cellWidth, 2 ) + pow( cellHeight, 2) );
		// Padding adds one cell on each side, so neighbour offsets use nx+2 as the row length.
		this.paddedWidth = nx+2;

		// create padded mask array
		this.mask = ArrayPadder.padBytes( mask, nx, ny, 1 );

		// create padded elevation array
		this.elevation = ArrayPadder.padFloats( elevation, nx, ny, 1 );

		// create padded flow direction array
		this.flowDirection = ArrayPadder.padBytes( flowDirection, nx, ny, 1 );
	}

	public static BasinSlopeCalculatorBuilder builder() {
		return new BasinSlopeCalculatorBuilder();
	}

	/**
	 * Average of the slopes from each cell to its downstream neighbor inside the basin.
	 */
	public BasinSlope calculateSlope() {

		List slopes = new ArrayList();

		for( int i=0; i<mask.length; ++i ) {

			// skip this cell if it or its downstream neighbor is missing or outside the basin
			int n = getNeighborIndex( i );
			if( n == -1 || mask[ i ] == 0 || mask[ n ] == 0 ) continue;

			// Get the step length
			double d = abs( getStepLength( i ) );

			// Calculate the slope as the rise over the length
			float z1 = elevation[ i ];
			// d is never 0 here, because getStepLength and getNeighborIndex recognise the same
			// codes. E.g. a drop of 3 over a 30 step gives 0.1; the sign of the drop is ignored.
			float z2 = elevation[ n ];
			slopes.add( abs( z1-z2 ) / d );
		}

		// Find the average slope in the basin
		final double avg = slopes.stream().mapToDouble( d -> (double) d ).average().orElse( 0.0 );

		// return the average slope
		Unit units = SpatialReferenceUtils.toUnit( gridDefinition.getCrs() );
		// The CRS unit divided by itself makes the result dimensionless. When no cell contributes,
		// the average is 0.0.
		Unit quotient = units.divide( units );

		return BasinSlope.of( avg, quotient.asType( Dimensionless.class ) );
	}

	/**
	 * The distance from this cell to the center of the next cell in the
	 * flow direction.
	 * @param i the index into the grid
	 * @return the step length, or 0 if the flow direction is unknown
	 */
	private double getStepLength( int i ) {

		// Codes 1, 3, 5 and 7 are axis steps and 2, 4, 6 and 8 are diagonal. These cases must stay
		// in step with getNeighborIndex.
		switch( flowDirection[ i ] ) {

		case 1: // horizontal step
		case 5:
			return cellWidth;

		case 3: // vertical step
		case 7:
			return cellHeight;

		case 2: // diagonal step
		case 4:
		case 6:
		case 8:
			return cellDiagonal;

		}

		// unknown flow direction
		return 0.0;
	}


	/**
	 * Get the index of the neighbor cell in the flow direction
	 * @param i the index into the grid
	 * @return the neighbor index, or -1 if the flow direction is unknown
	 */
	private int getNeighborIndex( int i ) {

		// The offsets assume row-major padded storage with rows paddedWidth long. The codes step
		// around the eight neighbours in order, starting at the next column.
		switch( flowDirection[ i ] ) {

		case 1: // next column
			return i+1;

		case 2: // previous row, next column
			return i-paddedWidth+1;

		case 3: // previous row
			return i-paddedWidth;

		case 4: // previous row, previous column
			return i-paddedWidth-1;

		case 5: // previous column
			return i-1;

		case 6: // next row, previous column
			return i+paddedWidth-1;

		case 7: // next row
			return i+paddedWidth;

		case 8: // next row, next column
			return i+paddedWidth+1;

		}

		// unknown flow direction
		return -1;

	}

} // end of BasinSlopeCalculator class
