package hms.model.data;

/**
 * 002's name for the units of a series in its two unit systems (BasinElement4 builds its output
 * series with one): the SI units, the English units and the factor from SI to English, as
 * MeasuredValue holds them; the static factor takes the same unit codes.
 */
public class UnitPair extends MeasuredValue
{
	public UnitPair( String siUnits, String englishUnits, double factor )
	{
		super( siUnits, englishUnits, factor );
	}
}
