package hms.model.basin.erosion;

import hms.MessageLog;
import hms.model.ModelComponent;
import hms.model.ModelListener;
import hms.model.basin.SubbasinElement;
import hms.model.basin.sediment.ErosionParameters;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The erosion component of a subbasin: the parameters of the erosion method the subbasin has
 * chosen (setErosionMethod returns it), read from the subbasin's block of a basin file, with the
 * gradation curve that splits its load over the basin's grades ("Gradation Curve Name"). When the
 * run's flow is computed the component's handler computes the method's events (computeErosion)
 * and stores their loads as the subbasin's sediment load, each event's load following its flow.
 */
public abstract class BasinElement extends ModelComponent
{
	/**
	 * Dry bulk density (tonnes per m3) of deposited sediment: quartz grains (2.65) at a porosity
	 * of 0.4. Turns an event's sediment volume into the mass of the load.
	 */
	private static final double BULK_DENSITY = 2.65 * ( 1.0 - 0.4 );

	/** The listeners on the method (the list ModelListener registers in). */
	protected final List<ModelListener> listeners = recordFields;

	protected ErosionHandler handler;

	private final SubbasinElement subbasin;

	private final ErosionParameters gradation;

	protected BasinElement( SubbasinElement sub )
	{
		super( sub.getName() );
		subbasin = sub;
		gradation = new ErosionParameters( sub, sub.getLayers() );
		createHandler();
	}

	protected BasinElement( BasinElement copy, SubbasinElement sub )
	{
		super( sub.getName() );
		subbasin = sub;
		gradation = new ErosionParameters( sub, copy.gradation );
		createHandler();
	}

	public SubbasinElement getSubbasin()
	{
		return subbasin;
	}

	/** The curve that splits the eroded load over the grades. */
	public ErosionParameters getGradation()
	{
		return gradation;
	}

	public ErosionHandler getHandler()
	{
		return handler;
	}

	public abstract ErosionMethod getType();

	/** The erosion method whose parameters this component holds. */
	public ErosionMethod getErosionMethod()
	{
		return getType();
	}

	/** The sediment classes the subbasin's sediment is computed in (its grade scale). */
	public ComputeSettings getSedimentModel()
	{
		return subbasin.getComputeSettings();
	}

	public abstract void setDecimals( int decimals );

	public abstract int validateList( List errors );

	/** The problems of the gradation curve; a method adds those of its parameters. */
	public int validate( MessageLog log )
	{
		return gradation.validate( log );
	}

	/** Takes the values the compute uses from the parameters; a method adds its own. */
	public void refreshValues()
	{
	}

	public abstract void setDirty( boolean isDirty );

	/** Computes the method's events and stores their loads (storeResults); 0 when it computed. */
	public abstract int computeErosion();

	public abstract void createHandler();

	/** Writes the subbasin's slope and the gradation curve of the block; a method adds its parameters. */
	public synchronized void writeSummary( PrintWriter out )
	{
		if ( subbasin.getSlope().isDefined() )
			out.println( "     Basin Slope: " + subbasin.getSlope() );
		gradation.writeSummary( out );
	}

	/** Reads the gradation curve and the subbasin's slope ("Basin Slope") from the block's records. */
	public void applyParameters( List parameters )
	{
		for ( Object o : parameters )
		{
			if ( o instanceof PropertyEntry entry && !entry.processed && entry.name.replace( " ", "" ).equalsIgnoreCase( "BasinSlope" ) )
			{
				entry.processed = true;
				subbasin.getSlope().parseValue( entry.value );
			}
		}
		gradation.loadProperties( parameters );
	}

	/** Takes the method's parameters from the block's records, marking those it read. */
	public void read( List records )
	{
		applyParameters( records );
	}

	/** The method's parameters changed: the subbasin (and so its basin) is changed too. */
	public void setModified()
	{
		modelModified();
		subbasin.componentChanged();
	}

	/** The run the subbasin is computed in; null outside a run. */
	protected Project2 getCurrentRun()
	{
		return subbasin.getSimulationRun();
	}

	/**
	 * The subbasin's sediment load from the events: each event's mass, or its volume (m3) at the
	 * bulk density of a deposit, spread over the periods of the event in proportion to the subbasin's outflow
	 * and split over the grades by the gradation curve (all of it in the total without a curve).
	 * Loads are tonnes, short tons in English units.
	 */
	protected void storeResults( List records )
	{
		TimeSeriesRecord outflow = subbasin.getOutflow();
		SedimentLoadSeries load = subbasin.createSedimentLoad();
		TimeSeriesRecord total = load.getLoadSeries();
		List<TimeSeriesRecord> grades = load.getGrades();
		total.setTimeWindow( outflow.getStartTime(), outflow.getEndTime(), outflow.getIntervalMinutes() );
		for ( TimeSeriesRecord grade : grades )
		{
			grade.setTimeWindow( outflow.getStartTime(), outflow.getEndTime(), outflow.getIntervalMinutes() );
		}
		int count = outflow.getCount();
		for ( int i = 0; i < count; i++ )
		{
			total.setValue( i, 0.0 );
			for ( TimeSeriesRecord grade : grades )
			{
				grade.setValue( i, 0.0 );
			}
		}
		double[] fractions = gradation.getFractions();
		double english = subbasin.getUnitSystem() == 1 ? 1.10231131 : 1.0;
		for ( Object o : records )
		{
			ErosionRecord record = (ErosionRecord) o;
			double flow = 0.0;
			for ( int i = record.firstPeriod; i <= record.lastPeriod; i++ )
			{
				flow += outflow.getValue( i );
			}
			double mass = ( record.totalSedMass > 0.0 ? record.totalSedMass : record.totalSedVolume * BULK_DENSITY ) * english;
			if ( flow <= 0.0 || mass <= 0.0 )
			{
				continue;
			}
			for ( int i = record.firstPeriod; i <= record.lastPeriod; i++ )
			{
				double part = mass * outflow.getValue( i ) / flow;
				total.setValue( i, total.getValue( i ) + part );
				for ( int g = 0; g < grades.size() && g < fractions.length; g++ )
				{
					grades.get( g ).setValue( i, grades.get( g ).getValue( i ) + part * fractions[g] / 100.0 );
				}
			}
		}
	}
}
