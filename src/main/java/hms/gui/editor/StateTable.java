package hms.gui.editor;

import hms.model.forecast.DataRecord;
import hms.model.forecast.ForecastManager;

/**
 * The forecast editor's states: what the forecast starts its elements from and adjusts them
 * with, by name (baseflow and reach states; loss, transform and routing settings).
 */
public class StateTable extends ForecastPropertyTable
{
    private static final String[] KEYS = { "ForecastEditor_Baseflow", "ForecastEditor_Reach",
					    "ForecastEditor_Loss", "ForecastEditor_Transform", "ForecastEditor_Route" };

    public StateTable( ForecastManager manager, DataRecord forecast )
    {
	super( forecast, manager, KEYS );
    }

    @Override
    protected String read( int row )
    {
	String value = switch ( row )
	{
	    case 0 -> forecast.getBaseflowName();
	    case 1 -> forecast.getReachName();
	    case 2 -> forecast.getLossSetting();
	    case 3 -> forecast.getTransformSetting();
	    default -> forecast.getRouteSetting();
	};
	return value == null ? "" : value;
    }

    @Override
    protected void write( int row, String value )
    {
	switch ( row )
	{
	    case 0 -> forecast.setBaseflowName( value );
	    case 1 -> forecast.setReachName( value );
	    case 2 -> forecast.setLossSetting( value );
	    case 3 -> forecast.setTransformSetting( value );
	    default -> forecast.setRouteSetting( value );
	}
    }
}
