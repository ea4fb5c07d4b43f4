package hms.model.basin.sediment;

import hms.ParamRange;
import hms.model.basin.SubbasinElement;
import hms.model.basin.erosion.ErosionHandler;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionRecord;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Build-up and wash-off of solids on an urban subbasin (the method of EPA SWMM). Solids build up
 * along the curbs by the saturation function B(t) = Bmax t / (K + t), Bmax the maximum solids per
 * curb length times the curb density times the area, K the build-up (half-saturation) time, t the
 * days of build-up (the initial days at the start of the run); every sweep interval street
 * sweeping removes the sweep efficiency of the solids on the swept percent of the curbs; runoff
 * washes off W = C q B per hour (exponential wash-off), q the runoff rate (MM/HR) and C the
 * wash-off coefficient, so a period of runoff removes B (1 - e^(-C q dt)). Each period's
 * wash-off is the subbasin's load of that period.
 */
public class EbwModel extends hms.model.basin.erosion.BasinElement
{
	private final ParamRange initTime = new ParamRange( 0.0, 1000.0, 2, null, "DAYS", "DAYS" );
	private final ParamRange buildUpTime = new ParamRange( 0.0, 1000.0, 2, null, "DAYS", "DAYS" );
	private final ParamRange maxSolids = new ParamRange( 0.0, 1.0e6, 2, null, "KG/KM", "LB/MI" );
	private final ParamRange curbDensity = new ParamRange( 0.0, 1000.0, 2, null, "KM/KM2", "MI/MI2" );
	private final ParamRange sweepPercent = new ParamRange( 0.0, 100.0, 2, null, "%", "%" );
	private final ParamRange sweepEfficiency = new ParamRange( 0.0, 100.0, 2, null, "%", "%" );
	private final ParamRange sweepInterval = new ParamRange( 0.0, 1000.0, 2, null, "DAYS", "DAYS" );
	private final ParamRange washOffCoefficient = new ParamRange( 0.0, 100.0, 4, null, "1/MM", "1/IN" );

	public EbwModel( SubbasinElement sub )
	{
		super( sub );
	}

	@Override
	public ErosionMethod getType()
	{
		return ErosionMethod.BUILD_UP_WASH_OFF;
	}

	public ParamRange getInitTime()
	{
		return initTime;
	}

	public ParamRange getBuildUpTime()
	{
		return buildUpTime;
	}

	public ParamRange getMaxSolids()
	{
		return maxSolids;
	}

	public ParamRange getCurbDensity()
	{
		return curbDensity;
	}

	public ParamRange getSweepPercent()
	{
		return sweepPercent;
	}

	public ParamRange getSweepEfficiency()
	{
		return sweepEfficiency;
	}

	public ParamRange getSweepInterval()
	{
		return sweepInterval;
	}

	public ParamRange getWashOffCoefficient()
	{
		return washOffCoefficient;
	}

	public int setInitTime( String text )
	{
		return set( initTime, text, EbwModelListener::onInitTimeChanged );
	}

	public int setBuildUpTime( String text )
	{
		return set( buildUpTime, text, EbwModelListener::onBuildUpTimeChanged );
	}

	public int setMaxSolids( String text )
	{
		return set( maxSolids, text, EbwModelListener::onMaxSolidsChanged );
	}

	public int setCurbDensity( String text )
	{
		return set( curbDensity, text, EbwModelListener::onCurbDensityChanged );
	}

	public int setSweepPercent( String text )
	{
		return set( sweepPercent, text, EbwModelListener::onSweepPercentChanged );
	}

	public int setSweepEfficiency( String text )
	{
		return set( sweepEfficiency, text, EbwModelListener::onSweepEfficiencyChanged );
	}

	public int setSweepInterval( String text )
	{
		return set( sweepInterval, text, EbwModelListener::onSweepIntervalChanged );
	}

	public int setWashOffCoefficient( String text )
	{
		return set( washOffCoefficient, text, EbwModelListener::onWashOffCoefficientChanged );
	}

	/** Parses the text into the parameter; a changed value tells the listeners. */
	private int set( ParamRange parameter, String text, BiConsumer<EbwModelListener, ParamRange> event )
	{
		if ( parameter.toString().equalsIgnoreCase( text ) )
			return 0;
		int status = parameter.parseValue( text );
		setModified();
		List<EbwModelListener> list;
		synchronized ( listeners )
		{
			list = listeners.stream().filter( EbwModelListener.class::isInstance ).map( EbwModelListener.class::cast ).toList();
		}
		for ( EbwModelListener listener : list )
			event.accept( listener, parameter );
		return status;
	}

	private static double value( ParamRange parameter )
	{
		return parameter.isDefined() ? parameter.getValue().value() : 0.0;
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

	/** Each period's wash-off (tonnes) by build-up, sweeping and wash-off, stored as the load. */
	@Override
	public int computeErosion()
	{
		SubbasinElement sub = getSubbasin();
		TimeSeriesRecord outflow = sub.getOutflow();
		boolean english = sub.getUnitSystem() == 1;
		double areaKm2 = sub.getArea().getHecValue().value() * ( english ? 2.589988110336 : 1.0 );
		double toCms = english ? 0.028316846592 : 1.0;
		// maximum solids per curb length (KG/KM) times curbs per area (KM/KM2), the units the tab shows
		double perArea = value( maxSolids ) * value( curbDensity );
		double bmax = perArea * areaKm2;
		double k = value( buildUpTime );
		double wash = value( washOffCoefficient );
		double swept = value( sweepPercent ) / 100.0 * value( sweepEfficiency ) / 100.0;
		double sweepDays = value( sweepInterval );
		double days = value( initTime );
		double solids = buildUp( bmax, k, days );
		double hours = outflow.getIntervalMinutes() / 60.0;
		double nextSweep = sweepDays;
		double elapsed = 0.0;
		List<ErosionRecord> records = new ArrayList<>();
		for ( int i = 1; i < outflow.getCount(); i++ )
		{
			// build-up over the period: the days that give the present solids, plus the period
			double equivalent = solids >= bmax ? Double.POSITIVE_INFINITY : k * solids / Math.max( bmax - solids, 1e-12 );
			solids = buildUp( bmax, k, equivalent + hours / 24.0 );
			elapsed += hours / 24.0;
			if ( sweepDays > 0.0 && elapsed >= nextSweep )
			{
				solids *= 1.0 - swept;
				nextSweep += sweepDays;
			}
			double runoff = areaKm2 > 0.0 ? Math.max( 0.0, outflow.getValue( i ) ) * toCms * 3.6 / areaKm2 : 0.0;
			double washed = solids * ( 1.0 - Math.exp( -wash * runoff * hours ) );
			solids -= washed;
			if ( washed > 0.0 )
			{
				ErosionRecord record = new ErosionRecord( i, i );
				record.totalSedMass = washed / 1000.0;
				records.add( record );
			}
		}
		storeResults( records );
		return 0;
	}

	/** B(t) = Bmax t / (K + t); all of Bmax at once with no build-up time. */
	private static double buildUp( double bmax, double k, double days )
	{
		if ( Double.isInfinite( days ) || k <= 0.0 )
			return bmax;
		return days <= 0.0 ? 0.0 : bmax * days / ( k + days );
	}

	/** Reads the parameters of the block ("Initial Build-Up Time" ... "Wash-Off Coefficient"). */
	@Override
	public void applyParameters( List parameters )
	{
		for ( Object o : parameters )
		{
			if ( !( o instanceof PropertyEntry entry ) || entry.processed )
				continue;
			ParamRange parameter = switch ( entry.name.replace( " ", "" ).replace( "-", "" ).toLowerCase() )
			{
				case "initialbuilduptime", "inittime" -> initTime;
				case "builduptime" -> buildUpTime;
				case "maximumsolids", "maxsolids" -> maxSolids;
				case "curbdensity" -> curbDensity;
				case "sweeppercent", "percentswept" -> sweepPercent;
				case "sweepefficiency" -> sweepEfficiency;
				case "sweepinterval" -> sweepInterval;
				case "washoffcoefficient" -> washOffCoefficient;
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
		write( out, "Initial Build-Up Time", initTime );
		write( out, "Build-Up Time", buildUpTime );
		write( out, "Maximum Solids", maxSolids );
		write( out, "Curb Density", curbDensity );
		write( out, "Sweep Percent", sweepPercent );
		write( out, "Sweep Efficiency", sweepEfficiency );
		write( out, "Sweep Interval", sweepInterval );
		write( out, "Wash-Off Coefficient", washOffCoefficient );
		super.writeSummary( out );
		out.println( "     End Erosion:" );
	}

	static void write( PrintWriter out, String name, ParamRange parameter )
	{
		if ( parameter.isDefined() )
			out.println( "     " + name + ": " + parameter );
	}
}
