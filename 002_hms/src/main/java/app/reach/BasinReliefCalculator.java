/*
 * Computes basin relief as the highest elevation among basin cells on the divide, minus the outlet
 * elevation. The constructor pads the mask and elevation grids by one cell on each side, so every
 * grid cell has eight neighbor positions at fixed offsets. calculateRelief scans the padded mask
 * for basin cells next to a cell outside the basin and takes the largest elevation among them.
 */
package app.reach;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;

import hms.grid.GridDefinition;
import hms.grid.extent.ArrayPadder;

public class BasinReliefCalculator {

	/**
	 * Unit attached to the result; elevations are not converted.
	 */
	private final Unit      units;
	private final byte[]    mask;
	private final float[]   elevation;
	private final int       paddedWidth;
	/**
	 * Subtracted from the divide maximum; it is not read from the elevation grid.
	 */
	private final float     outletElevation;


	BasinReliefCalculator( BasinReliefCalculatorBuilder builder ) {

		GridDefinition gridDefinition = builder.gridDefinition;
		byte[] mask = builder.mask;
		float[] elevation = builder.elevation;
		this.outletElevation = builder.outletElevation;
		this.units = builder.units;

		int nx = gridDefinition.getNx();
		int ny = gridDefinition.getNy();
		// Row stride of the padded arrays. Example: nx = 100 gives 102, so the cell above index i
		// is i-102 and the cell below is i+102.
		this.paddedWidth = nx+2;

		// create padded mask array
		this.mask = ArrayPadder.padBytes( mask, nx, ny, 1 );

		// create padded elevation array
		this.elevation = ArrayPadder.padFloats( elevation, nx, ny, 1 );
	}

	public static BasinReliefCalculatorBuilder builder() {
		return new BasinReliefCalculatorBuilder();
	}

	/**
	 * Each basin cell is added at most once, because the else-if chain stops at the first outside
	 * neighbor found; a cell value of 1 means inside and 0 outside.
	 */
	public BasinRelief calculateRelief() {

		List divideIndices = new ArrayList();

		for( int i=0; i<mask.length; ++i ) {

			// find basin cells next to a cell outside the basin
			if( mask[ i ] == 1 && mask[ i+1 ] == 0 ) divideIndices.add( i );
			else if( mask[ i ] == 1 && mask[ i-paddedWidth+1 ] == 0 ) divideIndices.add( i );
			else if( mask[ i ] == 1 && mask[ i-paddedWidth ] == 0 ) divideIndices.add( i );
			else if( mask[ i ] == 1 && mask[ i-paddedWidth-1 ] == 0 ) divideIndices.add( i );
			else if( mask[ i ] == 1 && mask[ i-1 ] == 0 ) divideIndices.add( i );
			else if( mask[ i ] == 1 && mask[ i+paddedWidth-1 ] == 0 ) divideIndices.add( i );
			else if( mask[ i ] == 1 && mask[ i+paddedWidth ] == 0 ) divideIndices.add( i );
			else if( mask[ i ] == 1 && mask[ i+paddedWidth+1 ] == 0 ) divideIndices.add( i );

		}

		// find maximum elevation
		double maxElevation = divideIndices.isEmpty() ? 0 : Double.NEGATIVE_INFINITY;
		// maxElevation starts below every divide elevation, so the highest one is always taken.
		for( Integer edge : (List<Integer>)divideIndices ) {
			// The same padded index is used for mask and elevation, so both grids must share the
			// padding layout.
			if( elevation[ edge ] > maxElevation ) maxElevation = elevation[ edge ];
		}

		// Example: highest divide elevation 512.0 and outlet 300.0 give a relief of 212.0 in the
		// builder's units. With no divide cells the maximum stays 0, giving the negative of the
		// outlet elevation.
		return BasinRelief.of( maxElevation-outletElevation, this.units );
	}

} // end of BasinReliefCalculator class
