package hms.model.basin.sediment;

import hms.model.basin.SubbasinElement;
import hms.model.basin.erosion.ComputeSettings;
import hms.model.basin.erosion.ErosionHandler;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionMuscleData;
import hms.model.basin.erosion.ErosionRecord;
import hms.model.data.TimeSeriesRecord;
import hms.ParamRange;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The modified universal soil loss equation (MUSLE, Williams 1975) of a subbasin: each runoff
 * event (the periods in which the subbasin's outflow is above the flow threshold, zero when none
 * is given) yields
 * Y = 11.8 (Q qp)^0.56 K LS C P tonnes, Q the event's runoff volume (m3), qp its peak flow (m3/s),
 * K the soil erodibility, LS the topographic (slope) factor, C the cover and management factor
 * and P the erosion control practice factor. The yield follows the event's flow into the
 * subbasin's sediment load (storeResults).
 */
public class MusleModel extends hms.model.basin.erosion.BasinElement implements hms.model.basin.erosion.ErosionModel,
	ThresholdErosionModel, ErosionMuscleData
{
	private final ParamRange erodibility = new ParamRange( 0.0, 1.0, 4, null, "", "" );
	private final ParamRange slope = new ParamRange( 0.0, 1000.0, 4, null, "", "" );
	private final ParamRange cover = new ParamRange( 0.0, 1.0, 4, null, "", "" );
	private final ParamRange erosionControl = new ParamRange( 0.0, 1.0, 4, null, "", "" );
	private final ParamRange threshold = new ParamRange( 0.0, 100000.0, 3, null, "M3/S", "CFS" );

	public MusleModel( SubbasinElement sub )
	{
		super( sub );
	}

	@Override
	public ErosionMethod getType()
	{
		return ErosionMethod.MUSLE;
	}

	@Override
	public ErosionMethod getErosionMethod()
	{
		return getType();
	}

	@Override
	public ComputeSettings getComputeSettings()
	{
		return getSubbasin().getComputeSettings();
	}

	/** The method keeps its load as the subbasin's sediment load, not as a concentration. */
	@Override
	public TimeSeriesRecord getConcentrationSeries()
	{
		return null;
	}

	public ParamRange getErodibility()
	{
		return erodibility;
	}

	public ParamRange getSlope()
	{
		return slope;
	}

	public ParamRange getCover()
	{
		return cover;
	}

	public ParamRange getErosionControl()
	{
		return erosionControl;
	}

	@Override
	public ParamRange getFlowThreshold()
	{
		return threshold;
	}

	@Override
	public int setFlowThreshold( String text )
	{
		if ( threshold.toString().equalsIgnoreCase( text ) )
			return 0;
		int status = threshold.parseValue( text );
		setModified();
		return status;
	}

	@Override
	public ParamRange firstParameter()
	{
		return erodibility;
	}

	@Override
	public ParamRange secondParameter()
	{
		return slope;
	}

	@Override
	public ParamRange thirdParameter()
	{
		return cover;
	}

	@Override
	public ParamRange fourthParameter()
	{
		return erosionControl;
	}

	@Override
	public ParamRange fifthParameter()
	{
		return threshold;
	}

	@Override
	public ParamRange sixthParameter()
	{
		return getModel();
	}

	@Override
	public ErosionParameters getDiameterTable()
	{
		return getGradation();
	}

	public int setErodibility( String text )
	{
		return set( erodibility, text );
	}

	public int setSlope( String text )
	{
		return set( slope, text );
	}

	public int setCover( String text )
	{
		return set( cover, text );
	}

	public int setErosionControl( String text )
	{
		return set( erosionControl, text );
	}

	/** Parses the text into the parameter; a changed value tells the listeners. */
	private int set( ParamRange parameter, String text )
	{
		if ( parameter.toString().equalsIgnoreCase( text ) )
			return 0;
		int status = parameter.parseValue( text );
		setModified();
		List<MusleModelListener> list;
		synchronized ( listeners )
		{
			list = listeners.stream().filter( MusleModelListener.class::isInstance )
				.map( MusleModelListener.class::cast ).toList();
		}
		for ( MusleModelListener listener : list )
		{
			if ( parameter == erodibility )
				listener.onErodibilityChanged( parameter );
			else if ( parameter == slope )
				listener.onSlopeChanged( parameter );
			else if ( parameter == cover )
				listener.onCoverChanged( parameter );
			else
				listener.onErosionControlChanged( parameter );
		}
		return status;
	}

	@Override
	public void setDecimals( int decimals )
	{
	}

	@Override
	public int validateList( List errors )
	{
		return 0;
	}

	@Override
	public void setDirty( boolean isDirty )
	{
	}

	@Override
	public void createHandler()
	{
		handler = new ErosionHandler( this );
	}

	/** Each event's yield by MUSLE, stored as the subbasin's load. */
	@Override
	public int computeErosion()
	{
		SubbasinElement sub = getSubbasin();
		TimeSeriesRecord outflow = sub.getOutflow();
		double toCms = sub.getBasin().getUnitSystem() == 1 ? 0.028316846592 : 1.0;
		double factors = erodibility.getValue().value() * slope.getValue().value() * cover.getValue().value()
			* erosionControl.getValue().value();
		List<ErosionRecord> records = ErosionRecord.createRecords( sub, threshold.isDefined() ? threshold : new ParamRange( 0.0, 0 ) );
		for ( ErosionRecord record : records )
		{
			double volume = 0.0;
			double peak = 0.0;
			for ( int i = record.getFirstPeriod(); i <= record.getLastPeriod(); i++ )
			{
				double flow = outflow.getValue( i ) * toCms;
				volume += flow * outflow.getIntervalMinutes() * 60.0;
				peak = Math.max( peak, flow );
			}
			record.totalSedMass = 11.8 * Math.pow( volume * peak, 0.56 ) * factors;
		}
		storeResults( records );
		return 0;
	}

	/** Reads the four factors ("Erodibility", "Slope", "Cover", "Erosion Control"), then the gradation. */
	@Override
	public void applyParameters( List parameters )
	{
		for ( Object o : parameters )
		{
			if ( !( o instanceof PropertyEntry entry ) || entry.processed )
				continue;
			ParamRange parameter = switch ( entry.name.replace( " ", "" ).toLowerCase() )
			{
				case "erodibility" -> erodibility;
				case "slope" -> slope;
				case "cover" -> cover;
				case "erosioncontrol" -> erosionControl;
				case "threshold", "erosionflowratethreshold" -> threshold;
				default -> null;
			};
			if ( parameter != null )
			{
				entry.processed = true;
				parameter.parseValue( entry.value );
			}
		}
		super.applyParameters( parameters );
	}

	@Override
	public synchronized void writeSummary( PrintWriter out )
	{
		write( out, "Erodibility", erodibility );
		write( out, "Slope", slope );
		write( out, "Cover", cover );
		write( out, "Erosion Control", erosionControl );
		write( out, "Threshold", threshold );
		super.writeSummary( out );
		out.println( "     End Erosion:" );
	}

	private static void write( PrintWriter out, String name, ParamRange parameter )
	{
		if ( parameter.isDefined() )
			out.println( "     " + name + ": " + parameter );
	}
}
