package hms.model.basin;

/**
 * Discharge as a function of one value (stage, elevation or area), under either of the two names
 * the implementations give it. An implementation overrides one of them; each answers through the
 * other.
 */
public interface DischargeFunction
{
	default double discharge( double value )
	{
		return getDischarge( value );
	}

	default double getDischarge( double value )
	{
		return discharge( value );
	}
}
