/*
 * Immutable pair of a value and its unit, created through the static factory of and read through
 * UnitValue, so convertTo can change its unit.
 */
package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

/**
 * Slope of the flowpath between 10% and 85% of its length.
 */
public class TenEightyFiveFlowpathSlope implements UnitValue {

	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger( TenEightyFiveFlowpathSlope.class.getName() );


	private final double value;
	private final Unit   unit;


	private TenEightyFiveFlowpathSlope( double value, Unit unit ) {
		this.value = value;
		this.unit = unit;
	}

	public static TenEightyFiveFlowpathSlope of( double value, Unit unit ) {
		return new TenEightyFiveFlowpathSlope( value, unit );
	}

	/**
	 * Display name comes from the Messages lookup under the key TenEightyFiveFlowpathSlope.
	 */
	public String getName() {
		return Messages.get( "TenEightyFiveFlowpathSlope" );
	}


	@Override
	public double getValue() {
		return value;
	}

	@Override
	public Unit getUnit() {
		return unit;
	}

} // end of TenEightyFiveFlowpathSlope class
