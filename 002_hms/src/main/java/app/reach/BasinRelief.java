/*
 * Immutable pair of a basin relief value and its unit, created through the static factory of and
 * read through UnitValue, which also gives it convertTo.
 */
package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

public class BasinRelief implements UnitValue {

	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger( BasinRelief.class.getName() );


	private final double value;
	private final Unit   unit;


	private BasinRelief( double value, Unit unit ) {
		this.value = value;
		this.unit = unit;
	}

	public static BasinRelief of( double value, Unit unit ) {
		return new BasinRelief( value, unit );
	}

	/**
	 * Display name comes from the Messages lookup under the key BasinRelief.
	 */
	public String getName() {
		return Messages.get( "BasinRelief" );
	}


	@Override
	public double getValue() {
		return value;
	}

	@Override
	public Unit getUnit() {
		return unit;
	}

} // end of BasinRelief class
