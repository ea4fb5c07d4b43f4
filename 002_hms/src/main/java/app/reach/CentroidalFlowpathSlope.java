/*
 * Immutable pair of a centroidal flowpath slope and its unit, created through the static factory
 * of and read through UnitValue.
 */
package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

public class CentroidalFlowpathSlope implements UnitValue {

	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger( CentroidalFlowpathSlope.class.getName() );


	private final double value;
	private final Unit   unit;


	private CentroidalFlowpathSlope( double value, Unit unit ) {
		this.value = value;
		this.unit = unit;
	}

	public static CentroidalFlowpathSlope of( double value, Unit unit ) {
		return new CentroidalFlowpathSlope( value, unit );
	}

	/**
	 * Display name comes from the Messages lookup under the key CentroidalFlowpathSlope.
	 */
	public String getName() {
		return Messages.get( "CentroidalFlowpathSlope" );
	}


	@Override
	public double getValue() {
		return value;
	}

	@Override
	public Unit getUnit() {
		return unit;
	}

} // end of CentroidalFlowpathSlope class
