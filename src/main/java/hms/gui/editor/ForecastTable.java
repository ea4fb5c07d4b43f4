package hms.gui.editor;

import hec.heclib.util.HecTime;

import hms.model.forecast.DataRecord;
import hms.model.forecast.ForecastManager;

/**
 * The forecast editor's options: the forecast's time window (start, forecast time, end, as
 * "ddMMMyyyy, HH:mm") and time interval in minutes. A time that does not parse or an interval
 * that is not a positive number is not applied.
 */
public class ForecastTable extends ForecastPropertyTable
{
    private static final String[] KEYS = { "ForecastEditor_Start", "ForecastEditor_ForecastTime",
					    "ForecastEditor_End", "ForecastEditor_Interval" };

    public ForecastTable( DataRecord forecast, ForecastManager manager )
    {
	super( forecast, manager, KEYS );
    }

    @Override
    protected String read( int row )
    {
	return switch ( row )
	{
	    case 0 -> text( forecast.getStartTime() );
	    case 1 -> text( forecast.getForecastTime() );
	    case 2 -> text( forecast.getEndTime() );
	    default -> String.valueOf( forecast.getTimeInterval() );
	};
    }

    @Override
    protected void write( int row, String value )
    {
	if ( row == 3 )
	{
	    try
	    {
		int minutes = Integer.parseInt( value );
		if ( minutes > 0 )
		    forecast.setTimeInterval( minutes );
	    }
	    catch ( NumberFormatException e )
	    {
		// not a number: the interval stays
	    }
	    return;
	}
	HecTime time = new HecTime();
	if ( time.set( value ) != 0 || !time.isDefined() )
	    return;
	switch ( row )
	{
	    case 0 -> forecast.setStartTime( time );
	    case 1 -> forecast.setForecastTime( time );
	    default -> forecast.setEndTime( time );
	}
    }

    private static String text( HecTime time )
    {
	return time == null || !time.isDefined() ? "" : time.dateAndTime();
    }
}
