/*
 * Immutable pair of a drainage density value and its unit, created through the static factory of
 * and read through UnitValue.
 */
package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

public class DrainageDensity implements UnitValue {

	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger( DrainageDensity.class.getName() );

	
	private final double value;
	private final Unit   unit;


	private DrainageDensity( double value, Unit unit ) {
		this.value = value;
		this.unit = unit;
	}

	public static DrainageDensity of( double value, Unit unit ) {
		return new DrainageDensity( value, unit );
	}

	/**
	 * Display name comes from the Messages lookup under the key DrainageDensity.
	 */
	public String getName() {
		return Messages.get( "DrainageDensity" );
	}
	
	
	@Override
	public double getValue() {
		return value;
	}

	@Override
	public Unit getUnit() {
		return unit;
	}
	
} // end of DrainageDensity class
