package hms.model.basin.sediment;

import hms.ParamRange;
import hms.model.basin.SubbasinElement;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The multi-sequence debris prediction method (MSDPM) of a subbasin: the Los Angeles District
 * debris regressions of ElaModel applied storm by storm over the sequence of runoff events of a
 * run, and only storms whose maximum 1-hour rainfall
 * reaches the rainfall intensity and whose rain reaches the minimum rainfall yield debris.
 */
public class MsdpmModel extends ElaModel
{
	private final ParamRange intensity = new ParamRange( 0.0, 1000.0, 2, null, "MM/HR", "IN/HR" );
	private final ParamRange minimum = new ParamRange( 0.0, 10000.0, 2, null, "MM", "IN" );

	public MsdpmModel( SubbasinElement sub )
	{
		super( sub, ErosionMethod.MSDPM );
	}

	public ParamRange getIntensity()
	{
		return intensity;
	}

	public ParamRange getMinimum()
	{
		return minimum;
	}

	public int setIntensity( String text )
	{
		return set( intensity, text, true );
	}

	public int setMinimum( String text )
	{
		return set( minimum, text, false );
	}

	private int set( ParamRange parameter, String text, boolean isIntensity )
	{
		if ( parameter.toString().equalsIgnoreCase( text ) )
			return 0;
		int status = parameter.parseValue( text );
		setModified();
		List<MsdpmModelListener> list;
		synchronized ( super.listeners )
		{
			list = super.listeners.stream().filter( MsdpmModelListener.class::isInstance ).map( MsdpmModelListener.class::cast ).toList();
		}
		for ( MsdpmModelListener listener : list )
		{
			if ( isIntensity )
				listener.onIntensityChanged( parameter );
			else
				listener.onMinimumChanged( parameter );
		}
		return status;
	}

	/**
	 * The event's debris by the peak-flow regressions, when its maximum 1-hour rain and its rain
	 * since the event before reach the intensity and the minimum; none otherwise.
	 */
	@Override
	double eventVolume( ErosionRecord record, double peakCfs )
	{
		SubbasinElement sub = getSubbasin();
		double toMm = sub.getBasin().getUnitSystem() == 1 ? 25.4 : 1.0;
		double rain = 0.0;
		for ( int i = record.getFirstPeriod(); i >= 1 && i <= record.getLastPeriod(); i++ )
		{
			double[] depths = sub.getPeriodDepths( i );
			rain += depths == null ? 0.0 : depths[0] * toMm;
		}
		for ( int i = record.getFirstPeriod() - 1; i >= 1; i-- )
		{
			double[] depths = sub.getPeriodDepths( i );
			if ( depths == null || depths[0] <= 0.0 )
				break;
			rain += depths[0] * toMm;
		}
		if ( record.longTermPredictor < value( intensity ) || rain < value( minimum ) )
			return 0.0;
		return debrisVolume( peakCfs, record.longTermPredictor / 25.4, record.eventTime, true );
	}

	@Override
	public void applyParameters( List parameters )
	{
		for ( Object o : parameters )
		{
			if ( !( o instanceof PropertyEntry entry ) || entry.processed )
				continue;
			String key = entry.name.replace( " ", "" ).toLowerCase();
			ParamRange parameter = key.equals( "rainfallintensity" ) ? intensity : key.equals( "minimumrainfall" ) ? minimum : null;
			if ( parameter != null )
			{
				entry.processed = true;
				parameter.parseValue( entry.value );
			}
		}
		super.applyParameters( parameters );
	}

	@Override
	void writeParameters( PrintWriter out )
	{
		super.writeParameters( out );
		EbwModel.write( out, "Rainfall Intensity", intensity );
		EbwModel.write( out, "Minimum Rainfall", minimum );
	}
}
