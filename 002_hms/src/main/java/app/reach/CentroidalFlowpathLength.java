/*
 * Immutable pair of a centroidal flowpath length and its unit, created through the static factory
 * of and read through UnitValue.
 */
package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

public class CentroidalFlowpathLength implements UnitValue {

	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger( BasinRelief.class.getName() );


	private final double value;
	private final Unit   unit;


	private CentroidalFlowpathLength( double value, Unit unit ) {
		this.value = value;
		this.unit = unit;
	}

	public static CentroidalFlowpathLength of( double value, Unit unit ) {
		return new CentroidalFlowpathLength( value, unit );
	}

	/**
	 * Display name comes from the Messages lookup under the key CentroidalFlowpathLength.
	 */
	public String getName() {
		return Messages.get( "CentroidalFlowpathLength" );
	}


	@Override
	public double getValue() {
		return value;
	}

	@Override
	public Unit getUnit() {
		return unit;
	}

} // end of CentroidalFlowpathLength class
