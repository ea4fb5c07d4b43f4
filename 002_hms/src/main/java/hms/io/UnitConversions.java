package hms.io;

import hec.heclib.dss.HecDataConversion;

/**
 * UnitConversions contains conversion factors between unit codes,
 *   taken from HecDataConversion.
 */

public class UnitConversions 
{

	/**
	 * Conversion factor from unit code 101 to unit code 201.
	 */
	public static final double factorCode101To201 = HecDataConversion.conversionFactor(101,201);
	/**
	 * Conversion factor from unit code 201 to unit code 101.
	 */
	public static final double factorCode201To101 = HecDataConversion.conversionFactor(201,101);

	/**
	 * Conversion factor from unit code 200 to unit code 100.
	 */
	public static final double factorCode200To100 = HecDataConversion.conversionFactor(200,100);

	/**
	 * Conversion factor from unit code 100 to unit code 200.
	 */
	public static final double factorCode100To200 = HecDataConversion.conversionFactor(100,200);

	/**
	 * Conversion factor from unit code 103 to unit code 200.
	 */
	public static final double factorCode103To200 = HecDataConversion.conversionFactor(103,200);

	/**
	 * Conversion factor from unit code 103 to unit code 203.
	 */
	public static final double factorCode103To203 = HecDataConversion.conversionFactor(103,203);

	/**
	 * Conversion factor from unit code 203 to unit code 103.
	 */
	public static final double factorCode203To103 = HecDataConversion.conversionFactor(203,103);
	
	/**
	 * Convert cubic feet to cubic meters.
	 * 0.3048 meters = 1 foot, so this is the cube of the meter conversion.
	 * This value should be multiplied.
	 */
	public static final double cubicFeetToCubicMeters = Math.pow( 0.3048, 3 );

}
