package hms.model.basin.erosion;

import hms.MessageLog;
import hms.ParamRange;
import hms.model.ModelListener;
import hms.model.Parameter2;
import hms.model.basin.SubbasinElement;
import hms.model.basin.sediment.ErosionModelBase;
import hms.model.basin.sediment.ErosionParameters;
import hms.model.basin.sediment.SedimentModelHost;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The erosion component of a subbasin: the parameters of the erosion method the subbasin has
 * chosen (setErosionMethod returns it), read from the subbasin's block of a basin file, with the
 * gradation curve that splits its load over the basin's grades ("Gradation Curve Name"). When the
 * run's flow is computed the component's handler computes the method's events (computeErosion)
 * and stores their loads as the subbasin's sediment load, each event's load following its flow
 * (by the flow raised to the concentration exponent plus one). It is the erosion model of 003's
 * ErosionModelBase family that the subbasin's sediment editor edits (Subbasin2.getErosionModel).
 */
public abstract class BasinElement extends ErosionModelBase
	implements ErosionModel, SedimentModelHost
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

	/** The exponent of the flow the sediment concentration follows (0 when not given). */
	private final ParamRange concentrationExponent = new ParamRange( 0.0, 10.0, 2, null, "", "" );

	private boolean active = true;

	protected BasinElement( SubbasinElement sub )
	{
		super( sub );
		subbasin = sub;
		createHandler();
	}

	protected BasinElement( BasinElement copy, SubbasinElement sub )
	{
		super( copy, sub );
		subbasin = sub;
		getGradation().setCurveName( copy.getGradation().getCurveName() );
		concentrationExponent.setValue( copy.concentrationExponent );
		createHandler();
	}

	public SubbasinElement getSubbasin()
	{
		return subbasin;
	}

	/** The curve that splits the eroded load over the grades (the subbasin's erosion parameters). */
	public ErosionParameters getGradation()
	{
		return getParameters();
	}

	@Override
	public ComputeSettings getComputeSettings()
	{
		return subbasin.getComputeSettings();
	}

	/** The concentration of the sediment leaving the subbasin (ErosionModelBase's series). */
	@Override
	public TimeSeriesRecord getConcentrationSeries()
	{
		return getSedimentSeries();
	}

	/** The concentration exponent. */
	@Override
	public ParamRange getModel()
	{
		return concentrationExponent;
	}

	/** Sets the concentration exponent from the text; 0 when it parsed. */
	@Override
	public int lookupIndex( String text )
	{
		if ( concentrationExponent.toString().equalsIgnoreCase( text ) )
			return 0;
		int status = concentrationExponent.parseValue( text );
		setModified();
		return status;
	}

	@Override
	protected ParamRange getCurrentValue()
	{
		return concentrationExponent;
	}

	/** A parameter of the method changed: the subbasin's results are out of date. */
	@Override
	protected void onModelChanged( Parameter2<?> parameter )
	{
		setModified();
	}

	/** Sizes the subbasin's mass and load series to a scale of layerCount grades. */
	@Override
	public void setLayerCount( int layerCount )
	{
		subbasin.getSedimentInflow().initialize( layerCount );
		subbasin.getSedimentFactor().initialize( layerCount );
	}

	@Override
	public int applyProperties( List<PropertyEntry> properties )
	{
		applyParameters( properties );
		return 0;
	}

	/** An inactive method computes no load (getStepCount). */
	@Override
	public void setActive( boolean isActive )
	{
		active = isActive;
	}

	/** Computes the method's loads (computeErosion) when active; 0 when it computed. */
	@Override
	public int getStepCount()
	{
		return active ? computeErosion() : 0;
	}

	/**
	 * Takes the parameters of another erosion model: all of them from a model of the same method
	 * (read from the records its summary writes, as a basin file gives them), the gradation curve
	 * and concentration exponent from another method's.
	 */
	@Override
	public void copyStateFrom( ErosionModelBase that )
	{
		if ( !( that instanceof BasinElement other ) || other == this )
			return;
		if ( other.getClass() == getClass() && other.getType() == getType() )
		{
			StringWriter text = new StringWriter();
			other.writeSummary( new PrintWriter( text ) );
			List<PropertyEntry> records = new ArrayList<>();
			for ( String line : text.toString().split( "\\R" ) )
			{
				int colon = line.indexOf( ':' );
				if ( colon > 0 )
					records.add( new PropertyEntry( line.substring( 0, colon ).replace( " ", "" ), line.substring( colon + 1 ).trim() ) );
			}
			applyParameters( records );
		}
		else
		{
			getGradation().setCurveName( other.getGradation().getCurveName() );
			concentrationExponent.setValue( other.concentrationExponent );
		}
	}

	/** Clears the soil-surface results of the subbasin before a compute. */
	@Override
	public void reset()
	{
		subbasin.getResults().clear();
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
		return getGradation().validate( log );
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
		if ( concentrationExponent.isDefined() )
			out.println( "     Sediment Concentration Exponent: " + concentrationExponent );
		getGradation().writeSummary( out );
	}

	/**
	 * Reads the gradation curve, the subbasin's slope ("Basin Slope") and the concentration
	 * exponent ("Sediment Concentration Exponent") from the block's records, and takes the
	 * "End Erosion" record that closes them.
	 */
	public void applyParameters( List parameters )
	{
		for ( Object o : parameters )
		{
			if ( o instanceof PropertyEntry entry && !entry.processed && entry.name.replace( " ", "" ).equalsIgnoreCase( "BasinSlope" ) )
			{
				entry.processed = true;
				subbasin.getSlope().parseValue( entry.value );
			}
			else if ( o instanceof PropertyEntry entry && !entry.processed
				&& entry.name.replace( " ", "" ).equalsIgnoreCase( "SedimentConcentrationExponent" ) )
			{
				entry.processed = true;
				concentrationExponent.parseValue( entry.value );
			}
			else if ( o instanceof PropertyEntry entry && !entry.processed
				&& entry.name.replace( " ", "" ).equalsIgnoreCase( "EndErosion" ) )
			{
				// the record that closes the method's parameters (writeSummary's last line)
				entry.processed = true;
			}
		}
		getGradation().loadProperties( parameters );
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
	 * bulk density of a deposit, spread over the periods of the event in proportion to the
	 * subbasin's outflow raised to the concentration exponent plus one (the outflow itself with no
	 * exponent) and split over the grades by the gradation curve (all of it in the total without a
	 * curve).
	 * Loads are tonnes, short tons in English units.
	 */
	protected void storeResults( List records )
	{
		TimeSeriesRecord outflow = subbasin.getOutflow();
		// the load the run named (its pathname set before the compute), so that the run stores it
		SedimentLoadSeries load = subbasin.getSedimentLoad() != null ? subbasin.getSedimentLoad() : subbasin.createSedimentLoad();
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
		double[] fractions = getGradation().getFractions();
		double power = concentrationExponent.isDefined() ? concentrationExponent.getValue().value() + 1.0 : 1.0;
		double english = subbasin.getUnitSystem() == 1 ? 1.10231131 : 1.0;
		for ( Object o : records )
		{
			ErosionRecord record = (ErosionRecord) o;
			double flow = 0.0;
			for ( int i = record.firstPeriod; i <= record.lastPeriod; i++ )
			{
				flow += Math.pow( Math.max( 0.0, outflow.getValue( i ) ), power );
			}
			double mass = ( record.totalSedMass > 0.0 ? record.totalSedMass : record.totalSedVolume * BULK_DENSITY ) * english;
			if ( flow <= 0.0 || mass <= 0.0 )
			{
				continue;
			}
			for ( int i = record.firstPeriod; i <= record.lastPeriod; i++ )
			{
				double part = mass * Math.pow( Math.max( 0.0, outflow.getValue( i ) ), power ) / flow;
				total.setValue( i, total.getValue( i ) + part );
				for ( int g = 0; g < grades.size() && g < fractions.length; g++ )
				{
					grades.get( g ).setValue( i, grades.get( g ).getValue( i ) + part * fractions[g] / 100.0 );
				}
			}
		}
	}
}
