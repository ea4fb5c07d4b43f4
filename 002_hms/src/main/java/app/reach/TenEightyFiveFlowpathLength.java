/*
 * Immutable pair of the 10 to 85 percent flowpath length and its unit, created through the static
 * factory of and read through UnitValue.
 */
package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

public class TenEightyFiveFlowpathLength implements UnitValue {

	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger( BasinRelief.class.getName() );


	private final double value;
	private final Unit   unit;


	private TenEightyFiveFlowpathLength( double value, Unit unit ) {
		this.value = value;
		this.unit = unit;
	}

	public static TenEightyFiveFlowpathLength of( double value, Unit unit ) {
		return new TenEightyFiveFlowpathLength( value, unit );
	}

	/**
	 * Display name comes from the Messages lookup under the key TenEightyFiveFlowpathLength.
	 */
	public String getName() {
		return Messages.get( "TenEightyFiveFlowpathLength" );
	}


	@Override
	public double getValue() {
		return value;
	}

	@Override
	public Unit getUnit() {
		return unit;
	}

} // end of TenEightyFiveFlowpathLength class
