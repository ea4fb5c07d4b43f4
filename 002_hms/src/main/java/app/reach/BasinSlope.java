/*
 * Immutable pair of an average basin slope and its unit, created through the static factory of and
 * read through UnitValue.
 */
package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

public class BasinSlope implements UnitValue {

	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger( BasinSlope.class.getName() );


	private final double value;
	private final Unit   unit;


	private BasinSlope( double value, Unit unit ) {
		this.value = value;
		this.unit = unit;
	}

	public static BasinSlope of( double value, Unit unit ) {
		return new BasinSlope( value, unit );
	}

	/**
	 * Display name comes from the Messages lookup under the key BasinSlope.
	 */
	public String getName() {
		return Messages.get( "BasinSlope" );
	}


	@Override
	public double getValue() {
		return value;
	}

	@Override
	public Unit getUnit() {
		return unit;
	}

} // end of BasinSlope class
