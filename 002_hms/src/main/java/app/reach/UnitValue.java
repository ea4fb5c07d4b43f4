package app.reach;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.IncommensurableException;
import javax.measure.Unit;

public interface UnitValue {


	double getValue();

	Unit getUnit();


	/**
	 * Converts the value to the given unit; NaN if the units are incommensurable.
	 */
	default double convertTo( Unit to ) {

		try {

			return getUnit().getConverterToAny( to ).convert( getValue() );

		}
		catch( IncommensurableException e ) {
			// The error is logged, not thrown, so callers must check the result with Double.isNaN.
			Logger.getLogger( UnitValue.class.getName() ).log( Level.SEVERE, e, e::getMessage );
		}

		return Double.NaN;
	}

} // end of UnitValue interface
