package hms.model.basin;

import hec.heclib.util.HecDouble;
import hms.ParamRange;
import hms.gui.met.table.SubbasinRow;
import hms.model.Attribute2;
import hms.model.Model;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.loss.LossState;
import hms.model.basin.routing.BasinElementSettings;
import hms.model.basin.routing.ElementItem;
import hms.model.basin.routing.RoutingComponent;
import hms.model.basin.storage.StorageComponent;
import hms.model.basin.surface.SurfaceComponent;
import hms.model.input.InputData;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * One elevation band of a subbasin, as its BandContainer computes it: the band's item (name, share
 * of the area, elevation, precipitation index, initial snow), its own copies of the subbasin's
 * canopy, surface and loss, and its own snow (the item alone). Each step the band's snow takes the
 * subbasin's precipitation and its air temperature moved by the lapse rate from the bands' mean
 * elevation to the band's (when the met model gives the subbasin temperature index parameters and
 * a temperature; otherwise the precipitation passes on), and the band's loss takes what the snow
 * releases. The water released, the loss, the excess and the pack are the band's figures for the
 * subbasin's snow, loss, surface and canopy (BandedComponent).
 */
public class ElementBand implements Model
{
	private Subbasin2 model;
	private ElementItem item;
	private final int id;
	private StorageComponent storage;
	private RoutingComponent routing;
	private SurfaceComponent surface;
	private LossState loss;
	private ParamRange elevation;
	private boolean active = true;
	private double precipitation = Double.NaN;
	private double outflow;
	private double lossDepth;
	private double excess;
	private String ownerName;
	private LocalDateTime startTime;
	private LocalDateTime endTime;
	private int timeInterval;
	/** The band's parameters a trial varies. */
	private final List<Parameter2<?>> series = new ArrayList<>();

	public ElementBand( Subbasin2 model, ElementItem item )
	{
		this.model = model;
		this.item = item;
		this.id = settings() == null ? 0 : settings().getElements().indexOf( item );
	}

	private BasinElementSettings settings()
	{
		return model.getRoutingComponent() instanceof BasinElementSettings settings ? settings : null;
	}

	public void dispose()
	{
		model = null;
		item = null;
		storage = null;
		routing = null;
		surface = null;
		loss = null;
		series.clear();
	}

	public ElementItem getElementItem()
	{
		return item;
	}

	public String getName()
	{
		return ( (SnowMethod.ElementItem) item ).getName();
	}

	/** The band's position among the subbasin's bands. */
	public int getId()
	{
		return id;
	}

	public void setComponents( StorageComponent storage, RoutingComponent routing, SurfaceComponent surface, LossState loss )
	{
		this.storage = storage;
		this.routing = routing;
		this.surface = surface;
		this.loss = loss;
	}

	/** The band's elevation, in the range (units) given. */
	public void setElevation( ParamRange units, double value )
	{
		elevation = new ParamRange( units );
		elevation.setValue( value );
	}

	/** The band's share of the subbasin's area: its percent, or an equal share when unset. */
	public double getShare()
	{
		ParamRange percent = ( (SnowMethod.ElementItem) item ).getPercent();
		if ( percent.isDefined() )
			return percent.doubleValue() / 100.0;
		return settings() == null || settings().getElements().isEmpty() ? 1.0 : 1.0 / settings().getElements().size();
	}

	/** The bands' mean elevation, each weighted by its share (an unset elevation is 0, as LumpedSnow takes it). */
	private double meanElevation()
	{
		double mean = 0.0;
		double total = 0.0;
		for ( ElementItem other : settings().getElements() )
		{
			SnowMethod.ElementItem band = (SnowMethod.ElementItem) other;
			double share = band.getPercent().isDefined() ? band.getPercent().doubleValue() / 100.0
				: 1.0 / settings().getElements().size();
			mean += share * SnowMethod.TempIndexSnow.valueOf( band.getElev(), 0.0 );
			total += share;
		}
		return mean / total;
	}

	private ParamRange[] ranges()
	{
		if ( item instanceof SnowMethod.TempIndexSnow band )
			return SnowMethod.LumpedSnow.ranges( band );
		SnowMethod.ElementItem band = (SnowMethod.ElementItem) item;
		return new ParamRange[] { band.getPercent(), band.getElev(), band.getBandPrecip() };
	}

	/** The index of the band's parameter of the keyword (blanks and case ignored); -1 for none. */
	private int indexOf( Object keyword )
	{
		String key = String.valueOf( keyword ).replace( " ", "" );
		ParamRange[] ranges = ranges();
		for ( int i = 0; i < ranges.length; i++ )
			if ( SnowMethod.LumpedSnow.KEYWORDS[i].replace( " ", "" ).equalsIgnoreCase( key ) )
				return i;
		return -1;
	}

	/** Takes the band's values from its set of records (ElevationBand through EndBand). */
	public void applyParameters( List<PropertyEntry> records )
	{
		for ( PropertyEntry record : records )
		{
			int i = indexOf( record.key );
			if ( i < 0 )
				continue;
			ranges()[i].parse( record.value );
			record.processed = true;
		}
	}

	/** Writes the band's values as the set applyParameters reads. */
	public void writeState( PrintWriter writer )
	{
		writer.println( "     ElevationBand: " + getName() );
		ParamRange[] ranges = ranges();
		for ( int i = 0; i < ranges.length; i++ )
			if ( ranges[i].isDefined() )
				writer.println( "     " + SnowMethod.LumpedSnow.KEYWORDS[i] + ": " + ranges[i] );
		writer.println( "     EndBand: " );
	}

	/** A new run: the snow starts from the band's initial state, the loss anew, no input yet. */
	public void resetState()
	{
		if ( routing instanceof SnowMethod.LumpedSnow snow )
			snow.startRun( model.getUnitSystem() == 1 ? 32.0 : 0.0 );
		if ( loss != null )
			loss = (LossState) model.copyLoss( model.getLossComponent() );
		precipitation = Double.NaN;
		beginStep( null );
	}

	public void setActive( boolean state )
	{
		active = state;
	}

	/** The step's precipitation, given in the units' system and kept in the subbasin's. */
	public void processInput( InputData data, ParamRange units )
	{
		precipitation = data.getPrecipitation();
		if ( units.getUnitSystem() == 1 && model.getUnitSystem() != 1 )
			precipitation *= 25.4;
		else if ( units.getUnitSystem() != 1 && model.getUnitSystem() == 1 )
			precipitation /= 25.4;
	}

	/** The step begins: no water released, lost or in excess yet. */
	public void beginStep( TimeStep step )
	{
		outflow = 0.0;
		lossDepth = 0.0;
		excess = 0.0;
	}

	/**
	 * Computes the step (of the given minutes; the window's interval when 0) unless the band is off
	 * or the step is outside the time window set: the loss's status.
	 */
	public int computeStep( TimeStep step, double methodTimeStep )
	{
		beginStep( step );
		if ( !active || startTime != null && ( step.getStart().isBefore( startTime ) || step.getStart().isAfter( endTime ) ) )
			return 0;
		double minutes = methodTimeStep > 0 ? methodTimeStep : timeInterval;
		SubbasinMet met = model.getMetStore();
		SubbasinRow p = met.getSnowParameters();
		outflow = precipitation;
		if ( routing instanceof SnowMethod.LumpedSnow snow && p != null && !Double.isNaN( met.getTemperature() ) )
		{
			double temperature = met.getTemperature();
			if ( elevation != null && elevation.isDefined() && settings() != null )
				temperature += SnowMethod.TempIndexSnow.valueOf( p.getLapseRate(), 0.0 )
					* ( elevation.doubleValue() - meanElevation() ) / 1000.0;
			outflow = snow.computeStep( precipitation, temperature, minutes, p, model.getUnitSystem() == 1 ? 32.0 : 0.0, step );
		}
		int status = 0;
		excess = outflow;
		if ( loss != null )
		{
			status = loss.computeLoss( step.getStart(), outflow, 0.0 );
			excess = loss.getOutflow();
		}
		lossDepth = outflow - excess;
		return status;
	}

	public double getPrecipitation()
	{
		return precipitation;
	}

	/** The water the band's snow released over the step. */
	public double getOutflow()
	{
		return outflow;
	}

	public double getLoss()
	{
		return lossDepth;
	}

	public double getExcess()
	{
		return excess;
	}

	/** The water the band's snowpack holds; none without a temperature index pack. */
	public double getSwe()
	{
		return item instanceof SnowMethod.TempIndexSnow band ? band.getSwe() : 0.0;
	}

	/** Names the band's outputs after the run's source, the subbasin and the variable. */
	public void setSourceNames( String sourceName, String elementName, String variableName )
	{
		ownerName = sourceName + ":" + elementName + ":" + getName() + ":" + variableName;
	}

	public void setTimeWindow( LocalDateTime start, LocalDateTime end, int interval )
	{
		startTime = start;
		endTime = end;
		timeInterval = interval;
	}

	/** The run ended: its input is dropped. */
	public void finishRun()
	{
		precipitation = Double.NaN;
	}

	private Attribute2 attribute( Object key, ParamRange range )
	{
		Attribute2 attribute = new Attribute2( key, range );
		attribute.setParentIndex( id );
		attribute.setOwnerName( ownerName );
		return attribute;
	}

	/** The band's parameters, with their values now. */
	public List<Attribute2> getVariables()
	{
		List<Attribute2> list = new ArrayList<>();
		ParamRange[] ranges = ranges();
		for ( int i = 0; i < ranges.length; i++ )
			list.add( attribute( SnowMethod.LumpedSnow.KEYWORDS[i], ranges[i] ) );
		return list;
	}

	/** The band's parameters a trial varies (setVariable). */
	public List<Parameter2<?>> getSeries()
	{
		return series;
	}

	/** The band's figures of the last step: the water released, the loss, the excess and the pack. */
	public List<Attribute2> getOutputs()
	{
		return List.of( attribute( "Outflow", new ParamRange( outflow ) ), attribute( "Loss", new ParamRange( lossDepth ) ),
			attribute( "Excess", new ParamRange( excess ) ), attribute( "SWE", new ParamRange( getSwe() ) ) );
	}

	private boolean owns( Parameter2<?> parameter )
	{
		return parameter instanceof Attribute2 a && a.getElementId() == id && indexOf( a.getKey() ) >= 0;
	}

	/** Whether a trial varies the band's parameter. */
	public void setVariable( Attribute2 parameter, boolean varied )
	{
		if ( !owns( parameter ) )
			return;
		series.removeIf( p -> p.getKey().equals( parameter.getKey() ) );
		if ( varied )
			series.add( parameter );
	}

	/** Adds the value to the band's parameter: the parameter's status (0 for another's). */
	public int addValue( Parameter2<?> parameter, HecDouble value )
	{
		if ( !owns( parameter ) )
			return 0;
		ParamRange range = ranges()[indexOf( parameter.getKey() )];
		return range.setValue( range.doubleValue() + value.value() );
	}

	/** The band's parameters are its own: the band for one of them, null for another's. */
	@Override
	public Model createChild( Attribute2 attribute )
	{
		return owns( attribute ) ? this : null;
	}

	public Model lookupSeries( Attribute2 attribute )
	{
		return createChild( attribute );
	}
}
