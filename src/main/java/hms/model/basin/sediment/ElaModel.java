package hms.model.basin.sediment;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.basin.SubbasinElement;
import hms.model.basin.erosion.ErosionHandler;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The Los Angeles District debris method (Gatwood et al. 2000) of a subbasin: each runoff event
 * above the flow threshold yields the unit debris yield Dy (CU YD/MI2) of the regression for the
 * subbasin's drainage area A, times the area and the adjustment-transposition factor AT:
 * <ul>
 * <li>0.1 to 3 MI2: log Dy = 0.65 log P + 0.62 log RR + 0.18 log A + 0.12 FF</li>
 * <li>3 to 10 MI2: log Dy = 0.85 log Qp + 0.53 log RR + 0.04 log A + 0.22 FF</li>
 * <li>10 to 25 MI2: log Dy = 0.88 log Qp + 0.48 log RR + 0.06 log A + 0.20 FF</li>
 * <li>25 to 50 MI2: log Dy = 1.02 log Qp + 0.23 log RR + 0.13 log A + 0.18 FF</li>
 * <li>50 to 200 MI2: log Dy = 0.94 log Qp + 0.32 log RR + 0.14 log A + 0.17 FF</li>
 * </ul>
 * P the event's maximum 1-hour precipitation (hundredths of an inch), Qp its unit peak flow
 * (CFS/MI2), RR the relief ratio (FT/MI), A the area in acres and FF the fire factor given (the
 * Pak and Lee curve is not in the program: a run with it stops). "LA Debris Flow" takes
 * the equation of the area; "LA Debris Flow 2-5" the peak-flow equations 2 to 5 only (equation 2
 * below 3 MI2). The volume (M3) is the event's load at the bulk density of a deposit.
 */
public class ElaModel extends hms.model.basin.erosion.BasinElement implements ThresholdErosionModel
{
	private static final double[][] COEFFICIENTS = {
		{ 0.65, 0.62, 0.18, 0.12 }, { 0.85, 0.53, 0.04, 0.22 }, { 0.88, 0.48, 0.06, 0.20 },
		{ 1.02, 0.23, 0.13, 0.18 }, { 0.94, 0.32, 0.14, 0.17 } };

	private final ErosionMethod method;
	private final ParamRange transposition = new ParamRange( 0.0, 10.0, 3, null, "", "" );
	private final ParamRange reliefRatio = new ParamRange( 0.0, 100000.0, 2, null, "M/KM", "FT/MI" );
	private FireFactorType fireFactorType = FireFactorType.USER_SPECIFIED;
	private final ParamRange fireFactor = new ParamRange( 0.0, 10.0, 2, null, "", "" );
	private final HecTime burnDate = new HecTime();
	private final ParamRange burnPercent = new ParamRange( 0.0, 100.0, 2, null, "%", "%" );
	private final ParamRange flowThreshold = new ParamRange( 0.0, 100000.0, 3, null, "M3/S", "CFS" );

	public ElaModel( SubbasinElement sub, ErosionMethod method )
	{
		super( sub );
		this.method = method;
	}

	@Override
	public ErosionMethod getType()
	{
		return method;
	}

	public ParamRange getTransposition()
	{
		return transposition;
	}

	public ParamRange getReliefRatio()
	{
		return reliefRatio;
	}

	public FireFactorType getFireFactorType()
	{
		return fireFactorType;
	}

	public ParamRange getFireFactor()
	{
		return fireFactor;
	}

	public HecTime getBurnDate()
	{
		return burnDate;
	}

	public ParamRange getBurnPercent()
	{
		return burnPercent;
	}

	@Override
	public ParamRange getFlowThreshold()
	{
		return flowThreshold;
	}

	public int setTransposition( String text )
	{
		int status = parse( transposition, text );
		listeners().forEach( l -> l.onEnd( transposition ) );
		return status;
	}

	public int setReliefRatio( String text )
	{
		int status = parse( reliefRatio, text );
		listeners().forEach( l -> l.onStep( reliefRatio ) );
		return status;
	}

	public void setFireFactorType( FireFactorType type )
	{
		if ( type != null && type != fireFactorType )
		{
			fireFactorType = type;
			setModified();
			listeners().forEach( l -> l.onResult( null ) );
		}
	}

	public int setFireFactor( String text )
	{
		int status = parse( fireFactor, text );
		listeners().forEach( l -> l.onUpdate( fireFactor ) );
		return status;
	}

	public int setBurnDate( String text )
	{
		if ( text == null || text.isBlank() )
		{
			burnDate.setUndefined();
		}
		else
		{
			int status = burnDate.set( text );
			if ( status != 0 )
				return status;
		}
		setModified();
		listeners().forEach( l -> l.onTime( burnDate ) );
		return 0;
	}

	public int setBurnPercent( String text )
	{
		int status = parse( burnPercent, text );
		listeners().forEach( l -> l.onStart( burnPercent ) );
		return status;
	}

	@Override
	public int setFlowThreshold( String text )
	{
		int status = parse( flowThreshold, text );
		listeners().forEach( l -> l.afterValue( flowThreshold ) );
		return status;
	}

	private int parse( ParamRange parameter, String text )
	{
		if ( parameter.toString().equalsIgnoreCase( text ) )
			return 0;
		int status = parameter.parseValue( text );
		setModified();
		return status;
	}

	/** The sediment-transport listeners on the method (the LA debris panel's). */
	List<SedimentTransportListener> listeners()
	{
		return ( (ErosionModelBase) this ).copyListeners().stream().filter( SedimentTransportListener.class::isInstance )
			.map( SedimentTransportListener.class::cast ).toList();
	}

	static double value( ParamRange parameter )
	{
		return parameter.isDefined() ? parameter.getValue().value() : 0.0;
	}

	@Override
	public void setDecimals( int decimals )
	{
	}

	/** No part of the program holds the Pak and Lee fire factor curve: a run with it stops (ERROR 46659). */
	@Override
	public int validateList( List errors )
	{
		if ( fireFactorType != FireFactorType.PAK_LEE )
			return 0;
		ErrorProcessor.notifyError( 46659, new Object[] { getSubbasin().getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return 1;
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

	/** The fire factor given (a run with the Pak and Lee curve stops at validateList). */
	double fireFactorAt( HecTime time )
	{
		return value( fireFactor );
	}

	/**
	 * The debris volume (M3) of an event of the peak flow (CFS) and maximum 1-hour rain (IN) given,
	 * at the time of the event; peakFlowOnly picks the peak-flow equations 2 to 5.
	 */
	double debrisVolume( double peakCfs, double rainInches, HecTime time, boolean peakFlowOnly )
	{
		SubbasinElement sub = getSubbasin();
		boolean english = sub.getUnitSystem() == 1;
		double areaMi2 = sub.getArea().getHecValue().value() * ( english ? 1.0 : 0.386102158542 );
		double acres = areaMi2 * 640.0;
		double rr = value( reliefRatio ) * 5.28;
		double ff = fireFactorAt( time );
		int equation = areaMi2 < 3.0 ? 0 : areaMi2 < 10.0 ? 1 : areaMi2 < 25.0 ? 2 : areaMi2 < 50.0 ? 3 : 4;
		if ( equation == 0 && peakFlowOnly )
			equation = 1;
		double predictor = equation == 0 ? rainInches * 100.0 : peakCfs / areaMi2;
		if ( predictor <= 0.0 || rr <= 0.0 || acres <= 0.0 )
			return 0.0;
		double[] c = COEFFICIENTS[equation];
		double unitYield = Math.pow( 10.0, c[0] * Math.log10( predictor ) + c[1] * Math.log10( rr ) + c[2] * Math.log10( acres ) + c[3] * ff );
		double cubicYards = unitYield * areaMi2 * ( transposition.isDefined() ? value( transposition ) : 1.0 );
		return cubicYards * 0.764554857984;
	}

	/** Each event's debris volume, stored as the subbasin's load. */
	@Override
	public int computeErosion()
	{
		SubbasinElement sub = getSubbasin();
		double toCfs = sub.getUnitSystem() == 1 ? 1.0 : 35.3146667215;
		List<ErosionRecord> records = ErosionRecord.createRecords( sub, flowThreshold );
		for ( ErosionRecord record : records )
		{
			double peak = 0.0;
			for ( int i = record.getFirstPeriod(); i <= record.getLastPeriod(); i++ )
				peak = Math.max( peak, sub.getOutflow().getValue( i ) * toCfs );
			record.totalSedVolume = eventVolume( record, peak );
		}
		storeResults( records );
		return 0;
	}

	/** The debris volume (M3) of the event of the peak flow (CFS) given. */
	double eventVolume( ErosionRecord record, double peakCfs )
	{
		return debrisVolume( peakCfs, record.longTermPredictor / 25.4, record.eventTime,
			method == ErosionMethod.LA_DEBRIS_FLOW_2T5 );
	}

	/** Reads the parameters of the block (DebrisFlowParameter names and the fire records). */
	@Override
	public void applyParameters( List parameters )
	{
		for ( Object o : parameters )
		{
			if ( !( o instanceof PropertyEntry entry ) || entry.processed )
				continue;
			String key = entry.name.replace( " ", "" ).toLowerCase();
			ParamRange parameter = switch ( key )
			{
				case "transpositionfactor" -> transposition;
				case "reliefratio" -> reliefRatio;
				case "firefactor" -> fireFactor;
				case "percentburn" -> burnPercent;
				case "erosionflowratethreshold" -> flowThreshold;
				default -> null;
			};
			if ( parameter != null )
			{
				entry.processed = true;
				parameter.parseValue( entry.value );
			}
			else if ( key.equals( "firefactormethod" ) )
			{
				entry.processed = true;
				fireFactorType = entry.value.equalsIgnoreCase( FireFactorType.PAK_LEE.toString() ) ? FireFactorType.PAK_LEE
					: FireFactorType.USER_SPECIFIED;
			}
			else if ( key.equals( "burndate" ) )
			{
				entry.processed = true;
				burnDate.set( entry.value );
			}
		}
		super.applyParameters( parameters );
	}

	@Override
	public synchronized void writeSummary( PrintWriter out )
	{
		writeParameters( out );
		super.writeSummary( out );
		out.println( "     End Erosion:" );
	}

	void writeParameters( PrintWriter out )
	{
		EbwModel.write( out, "Transposition Factor", transposition );
		EbwModel.write( out, "Relief Ratio", reliefRatio );
		out.println( "     Fire Factor Method: " + fireFactorType );
		EbwModel.write( out, "Fire Factor", fireFactor );
		if ( burnDate.isDefined() )
			out.println( "     Burn Date: " + burnDate.date() );
		EbwModel.write( out, "Percent Burn", burnPercent );
		EbwModel.write( out, "Erosion Flow Rate Threshold", flowThreshold );
	}
}
