package hms.model.basin;

import hms.Dimension2;
import hms.Messages;
import hms.ParamRange;
import hms.gui.met.table.SubbasinRow;
import hms.model.TimeStep;
import hms.model.basin.snow.GriddedSnowModel;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.PatternData2;
import hms.model.met.snow.DryMeltRateMethod;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

/**
 * The snow method of a subbasin (003). UNDEFINED is never offered.
 * The names shown come from the message bundle under SnowMethod_<constant>.
 */
public enum SnowMethod
{
	UNDEFINED,
	NONE( "--None--" ),
	TEMPERATURE_INDEX,
	ENERGY_BUDGET;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	SnowMethod()
	{
		this( null );
	}

	SnowMethod( String text )
	{
		this.text = text;
	}

	public String getDisplayName()
	{
		return text != null ? text : Messages.getString( "SnowMethod_" + name() );
	}

	/** The kind of snow computation a method makes (the explorer offers snow bands for the two kinds). */
	public enum Type
	{
		NONE,
		TEMPERATURE_INDEX,
		ENERGY_BUDGET
	}

	/** The kind of this method: NONE for UNDEFINED and NONE. */
	public Type getType()
	{
		return switch ( this )
		{
			case TEMPERATURE_INDEX -> Type.TEMPERATURE_INDEX;
			case ENERGY_BUDGET -> Type.ENERGY_BUDGET;
			default -> Type.NONE;
		};
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED for any other text. */
	public static SnowMethod fromDisplayName( String text )
	{
		for ( SnowMethod value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}

	/**
	 * An elevation band of a subbasin's snow: its name, its share of the subbasin area, its
	 * elevation and its precipitation index. A setter that changes a value tells the band's
	 * TempIndexSnowControllers.
	 */
	public abstract static class ElementItem implements hms.model.basin.routing.ElementItem
	{
		private final String name;
		private final List<TempIndexSnowController> controllers = new ArrayList<>();

		/** The band's share of the subbasin area. */
		private final ParamRange percent = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );

		/** The band's elevation. */
		private final ParamRange elev = new ParamRange( -Double.MAX_VALUE, Double.MAX_VALUE, 1, Dimension2.LENGTH_MEDIUM, "M", "FT" );

		/** The band's precipitation index (ratio to the subbasin's). */
		private final ParamRange bandPrecip = new ParamRange( 0.0, Double.MAX_VALUE, 3, Dimension2.NON_DIMENSIONAL, "", "" );

		public ParamRange getPercent()
		{
			return percent;
		}

		/** Sets the band's share of the subbasin area from its text; -1 (and no change) when the text is no number. */
		public int setPercent( String text )
		{
			return setRange( percent, text, c -> c.onPercentChanged( percent ) );
		}

		public ParamRange getElev()
		{
			return elev;
		}

		/** Sets the band's elevation from its text; -1 (and no change) when the text is no number. */
		public int setElev( String text )
		{
			return setRange( elev, text, c -> c.onElevChanged( elev ) );
		}

		public ParamRange getBandPrecip()
		{
			return bandPrecip;
		}

		/** Sets the band's precipitation index (ratio to the subbasin's) from its text; -1 (and no change) when the text is no number. */
		public int setBandPrecip( String text )
		{
			return setRange( bandPrecip, text, c -> c.onBandPrecipChanged( bandPrecip ) );
		}

		protected ElementItem( String name )
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		/** The band's elevation (NaN when unset). */
		@Override
		public double getElevation()
		{
			return elev.isDefined() ? elev.doubleValue() : Double.NaN;
		}

		/** The temperature index snow of this band alone (a band with no snow state of its own has none to compute). */
		@Override
		public hms.model.basin.routing.RoutingComponent routingFor( ElementBand band )
		{
			LumpedSnow snow = new LumpedSnow( TEMPERATURE_INDEX );
			snow.getElements().set( 0, this );
			return snow;
		}

		/** Sets the range from the text; a changed value is told to the controllers. */
		protected int setRange( ParamRange range, String text,
			Consumer<TempIndexSnowController> callback )
		{
			String before = range.toString();
			int status = range.parse( text );
			if ( status != -1 && !before.equals( range.toString() ) )
			{
				List<TempIndexSnowController> copy;
				synchronized ( controllers )
				{
					copy = new ArrayList<>( controllers );
				}
				copy.forEach( callback );
			}
			return status;
		}

		void addController( TempIndexSnowController controller )
		{
			synchronized ( controllers )
			{
				controllers.add( controller );
			}
		}

		void removeController( TempIndexSnowController controller )
		{
			synchronized ( controllers )
			{
				controllers.remove( controller );
			}
		}
	}

	/** An elevation band of a snow method that keeps no snow state of its own per band. */
	public static class BandItem extends ElementItem
	{
		public BandItem( String name )
		{
			super( name );
		}
	}

	/**
	 * An elevation band of the temperature index snow method, with the snow state the band starts
	 * the run with: snow water equivalent, cold content, liquid water, and the antecedent
	 * temperature indexes of cold content and melt rate.
	 */
	public static class TempIndexSnow extends ElementItem
	{
		/** Initial snow water equivalent. */
		private final ParamRange initSwe = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );

		/** Initial cold content. */
		private final ParamRange initCc = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );

		/** Initial liquid water in the snow. */
		private final ParamRange initLw = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );

		/** Initial cold content antecedent temperature index. */
		private final ParamRange initCcAti = new ParamRange( -Double.MAX_VALUE, Double.MAX_VALUE, 2, Dimension2.TEMPERATURE_RANGE, "DEG C", "DEG F" );

		/** Initial melt rate antecedent temperature index. */
		private final ParamRange initMelt = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.TEMPERATURE_RANGE, "DEGC-DAY", "DEGF-DAY" );

		public ParamRange getInitSwe()
		{
			return initSwe;
		}

		/** Sets initial snow water equivalent from its text; -1 (and no change) when the text is no number. */
		public int setInitSwe( String text )
		{
			return setRange( initSwe, text, c -> c.onInitSweChanged( initSwe ) );
		}

		public ParamRange getInitCc()
		{
			return initCc;
		}

		/** Sets initial cold content from its text; -1 (and no change) when the text is no number. */
		public int setInitCc( String text )
		{
			return setRange( initCc, text, c -> c.onInitCcChanged( initCc ) );
		}

		public ParamRange getInitLw()
		{
			return initLw;
		}

		/** Sets initial liquid water in the snow from its text; -1 (and no change) when the text is no number. */
		public int setInitLw( String text )
		{
			return setRange( initLw, text, c -> c.onInitLwChanged( initLw ) );
		}

		public ParamRange getInitCcAti()
		{
			return initCcAti;
		}

		/** Sets initial cold content antecedent temperature index from its text; -1 (and no change) when the text is no number. */
		public int setInitCcAti( String text )
		{
			return setRange( initCcAti, text, c -> c.onInitCcAtiChanged( initCcAti ) );
		}

		public ParamRange getInitMelt()
		{
			return initMelt;
		}

		/** Sets initial melt rate antecedent temperature index from its text; -1 (and no change) when the text is no number. */
		public int setInitMelt( String text )
		{
			return setRange( initMelt, text, c -> c.onInitMeltChanged( initMelt ) );
		}

		public TempIndexSnow( String name )
		{
			super( name );
		}

		/** The band's pack during a run (MM): frozen snow water equivalent, liquid water, cold content; and the cold content ATI (DEG C). */
		private double swe;
		private double liquid;
		private double coldContent;
		private double coldContentAti;

		/**
		 * Starts a run from the band's initial state: an unset value is 0, an unset cold content ATI
		 * the freezing point of the degrees given (32 in DEG F).
		 */
		public void startRun( double freezing )
		{
			swe = valueOf( initSwe, 0.0 );
			liquid = valueOf( initLw, 0.0 );
			coldContent = valueOf( initCc, 0.0 );
			coldContentAti = valueOf( initCcAti, freezing );
		}

		static double valueOf( ParamRange range, double otherwise )
		{
			return range.isDefined() ? range.doubleValue() : otherwise;
		}

		static double valueOf( String text, double otherwise )
		{
			try
			{
				return Double.parseDouble( text.trim() );
			}
			catch ( NumberFormatException | NullPointerException e )
			{
				return otherwise;
			}
		}

		/** The band's snow water equivalent (frozen and liquid), MM. */
		public double getSwe()
		{
			return swe + liquid;
		}

		/** The band's liquid water, cold content (in getSwe's units) and cold content ATI (in the degrees of its temperatures). */
		public double getLiquidWater()
		{
			return liquid;
		}

		public double getColdContent()
		{
			return coldContent;
		}

		public double getColdContentAti()
		{
			return coldContentAti;
		}

		/**
		 * One step of the temperature-index method on the band: the precipitation (MM) falls as snow
		 * at or below the PX temperature, as rain above it; the cold content follows the cold content
		 * ATI (reset to the air temperature by a snowfall rate above the snow limit, else moved toward it
		 * by the decay factor) at the dry melt rate; above the base temperature the pack melts by
		 * meltrate x (T - base) x days, the wet (rain) rate when the rain rate passes the dry melt
		 * precipitation limit, the dry rate otherwise; melt first satisfies the cold content; the
		 * pack holds liquid water up to its capacity (percent of the frozen pack) and releases the
		 * rest; the ground melts the pack from below. Rain with no pack passes through. The water
		 * leaving the band, MM.
		 */
		public double computeStep( double precipitation, double temperature, double minutes,
			SubbasinRow p )
		{
			return computeStep( precipitation, temperature, minutes, p, 0.0, null );
		}

		/**
		 * The same with the temperatures in degrees whose freezing point is given (32 in DEG F), and
		 * the step a rate whose method is Annual Pattern takes from its pattern (none: the fixed rates).
		 */
		public double computeStep( double precipitation, double temperature, double minutes,
			SubbasinRow p, double freezing, TimeStep step )
		{
			double days = minutes / 1440.0;
			double base = valueOf( p.getBaseTemperature(), 0.0 );
			boolean snowing = temperature <= valueOf( p.getPxTemperature(), 0.0 );
			double snow = snowing ? precipitation : 0.0;
			double rain = snowing ? 0.0 : precipitation;
			double dryRate = rate( p.getDryMeltMethod(), p.getDryRatePattern(), p.getDryRate(), 0.0, step, freezing );
			// cold content from the ATI of the pack's surface (at most freezing)
			double surface = Math.min( temperature, freezing );
			if ( swe + snow > 0.0 )
				coldContent = Math.max( coldContent + dryRate * ( Math.min( coldContentAti, freezing ) - surface ) * days, 0.0 );
			if ( snow / days > valueOf( p.getSnowLimit(), Double.MAX_VALUE ) )
				coldContentAti = temperature;
			else
				coldContentAti += valueOf( p.getColdDecayFactor(), 0.0 ) * ( temperature - coldContentAti );
			swe += snow;
			if ( swe <= 0.0 )
			{
				double out = rain + liquid;
				liquid = 0.0;
				coldContent = 0.0;
				return out;
			}
			double melt = 0.0;
			if ( temperature > base )
			{
				boolean wet = rain / days > valueOf( p.getDryMeltPrecipLimit(), 0.0 );
				double rate = wet ? rate( p.getWetMeltMethod(), p.getWetRatePattern(), p.getRainMeltRate(), dryRate, step, freezing ) : dryRate;
				melt = Math.min( rate * ( temperature - base ) * days, swe );
				double refrozen = Math.min( melt, coldContent );
				coldContent -= refrozen;
				melt -= refrozen;
			}
			double ground = Math.min( rate( p.getGroundMeltMethod(), p.getGroundPattern(), p.getGroundMeltRate(), 0.0, step, freezing ) * days, swe - melt );
			swe -= melt + ground;
			liquid += melt + rain;
			double out = Math.max( liquid - valueOf( p.getLiquidWaterCapacity(), 0.0 ) / 100.0 * swe, 0.0 );
			liquid -= out;
			return out + ground;
		}

		/**
		 * A rate of the row at the step: where its method is Annual Pattern, the value of the named
		 * parameter value pattern at the step's end (in DEG F units where the freezing point is 32);
		 * otherwise, or with no such pattern, the fixed value (the given one when unset).
		 */
		private static double rate( String method, String pattern, String fixed, double otherwise, TimeStep step,
			double freezing )
		{
			if ( step != null && DryMeltRateMethod.ANNUAL_PATTERN.getDisplayString().equalsIgnoreCase( method )
				&& ModelRegistry.findPoint( pattern, PairedDataType.PARAMETER_VALUE_PATTERN )
					instanceof PatternData2 annual )
				return annual.interpolate( step, freezing > 0.0 ? 1 : 2 );
			return valueOf( fixed, otherwise );
		}
	}

	/**
	 * Told of the changes to an elevation band (ElementItem) and, for a temperature index band,
	 * to its initial snow state. Constructing one registers it with the band; dispose takes it
	 * off. Every callback does nothing here; a subclass overrides the ones it needs.
	 */
	public abstract static class TempIndexSnowController
	{
		private ElementItem band;

		protected TempIndexSnowController( ElementItem band )
		{
			this.band = band;
			if ( band != null )
				band.addController( this );
		}

		/** Stops listening; repeated calls do nothing. */
		public void dispose()
		{
			ElementItem b = band;
			if ( b == null )
				return;
			b.removeController( this );
			band = null;
		}

		public void onPercentChanged( ParamRange value ) {}

		public void onElevChanged( ParamRange value ) {}

		public void onBandPrecipChanged( ParamRange value ) {}

		public void onInitSweChanged( ParamRange value ) {}

		public void onInitCcChanged( ParamRange value ) {}

		public void onInitLwChanged( ParamRange value ) {}

		public void onInitCcAtiChanged( ParamRange value ) {}

		public void onInitMeltChanged( ParamRange value ) {}
	}

	/**
	 * The snow component of a subbasin (its snow tab's model): the snow method it was made for. The
	 * kinds below are the components the snow tab has editors for.
	 */
	public abstract static class RoutingComponent extends hms.model.basin.routing.RoutingComponent
	{
		private final SnowMethod method;

		protected RoutingComponent( SnowMethod method )
		{
			this.method = method;
		}

		public SnowMethod getType()
		{
			return method;
		}

		/** Whether the component takes its settings as text (setValue): a lumped snow kept by band. */
		public boolean isConfigurable()
		{
			return this instanceof hms.model.basin.element.BasinElementSettings;
		}
	}

	/** A snow component kept by elevation band: its bands, in order. */
	public abstract static class BasinElementSettings extends RoutingComponent
		implements hms.model.basin.routing.BasinElementSettings
	{
		private final List<ElementItem> elements = new ArrayList<>();

		/** The bands' elevations are given in M (SI) or FT (English), as each band's getElev. */
		@Override
		public ParamRange getElevationUnits()
		{
			return new ParamRange( -Double.MAX_VALUE, Double.MAX_VALUE, 1, Dimension2.LENGTH_MEDIUM, "M", "FT" );
		}

		protected BasinElementSettings( SnowMethod method )
		{
			super( method );
		}

		public List<ElementItem> getElements()
		{
			return elements;
		}
	}

	/**
	 * The snow of a subbasin taken as one lumped area: its elevation bands, each with the initial
	 * state of its snowpack (a temperature index band); a new one has one band.
	 */
	public static class LumpedSnow extends BasinElementSettings
		implements hms.model.basin.element.BasinElementSettings
	{
		public LumpedSnow( SnowMethod method )
		{
			super( method );
			getElements().add( new TempIndexSnow( MessageFormat.format( Messages.getString( "SnowBand_Name" ), 1 ) ) );
		}

		/** Starts a run: each temperature index band from its initial state (freezing, as TempIndexSnow.startRun). */
		public void startRun( double freezing )
		{
			for ( ElementItem item : getElements() )
				if ( item instanceof TempIndexSnow band )
					band.startRun( freezing );
		}

		/**
		 * The water (MM or IN) the subbasin's snow releases over a step: each temperature index band
		 * computes on its share of the area (its percent; equal shares when none is set) with the
		 * precipitation times its precipitation index (1 when unset) and the air temperature moved by
		 * the lapse rate (degrees per 1000 M or FT) from the bands' mean elevation.
		 */
		public double computeStep( double precipitation, double temperature, double minutes,
			SubbasinRow p, double freezing, TimeStep step )
		{
			List<TempIndexSnow> bands = new ArrayList<>();
			double total = 0.0;
			for ( ElementItem item : getElements() )
				if ( item instanceof TempIndexSnow band )
				{
					bands.add( band );
					total += TempIndexSnow.valueOf( band.getPercent(), 0.0 );
				}
			double meanElevation = 0.0;
			for ( TempIndexSnow band : bands )
				meanElevation += share( band, total, bands.size() ) * TempIndexSnow.valueOf( band.getElev(), 0.0 );
			double lapse = TempIndexSnow.valueOf( p.getLapseRate(), 0.0 );
			double out = 0.0;
			for ( TempIndexSnow band : bands )
			{
				double bandTemperature = temperature
					+ lapse * ( TempIndexSnow.valueOf( band.getElev(), 0.0 ) - meanElevation ) / 1000.0;
				double bandPrecipitation = precipitation * TempIndexSnow.valueOf( band.getBandPrecip(), 1.0 );
				out += share( band, total, bands.size() )
					* band.computeStep( bandPrecipitation, bandTemperature, minutes, p, freezing, step );
			}
			return out;
		}

		private static double share( ElementItem band, double total, int count )
		{
			return total > 0.0 ? TempIndexSnow.valueOf( band.getPercent(), 0.0 ) / total : 1.0 / count;
		}

		/** The band keywords of a subbasin's block, after its "Snow" line, in the order written. */
		static final String[] KEYWORDS = { "Percent", "Elevation", "Precipitation Index", "Initial SWE",
			"Initial Cold Content", "Initial Liquid Water", "Initial Cold Content ATI", "Initial Melt Rate ATI" };

		static ParamRange[] ranges( TempIndexSnow band )
		{
			return new ParamRange[] { band.getPercent(), band.getElev(), band.getBandPrecip(), band.getInitSwe(),
				band.getInitCc(), band.getInitLw(), band.getInitCcAti(), band.getInitMelt() };
		}

		/** Takes the bands from their text as the basin file gives it after the "Snow" line (write). */
		@Override
		public void setValue( String value )
		{
			List<PropertyEntry> records = new ArrayList<>();
			DataTimeUtil.readBlock( new BufferedReader( new StringReader(
				"Snow: " + getType().name() + "\n" + value ) ), records, false, false );
			read( records );
		}

		/** Writes the bands: a "Snow Band" line for each, then each of its values that is set. */
		public void write( PrintWriter writer )
		{
			for ( ElementItem item : getElements() )
			{
				if ( !( item instanceof TempIndexSnow band ) )
					continue;
				writer.println( "     Snow Band: " + band.getName() );
				ParamRange[] ranges = ranges( band );
				for ( int i = 0; i < KEYWORDS.length; i++ )
					if ( ranges[i].isDefined() )
						writer.println( "     " + KEYWORDS[i] + ": " + ranges[i] );
			}
		}

		/**
		 * Reads the bands from the records after the "Snow" line (up to the block's end): each
		 * "Snow Band" line starts a band (the bands read replace the new one's), the lines after it
		 * give its values.
		 */
		public void read( List<?> records )
		{
			TempIndexSnow band = null;
			boolean started = false;
			for ( Object o : records )
			{
				if ( !( o instanceof PropertyEntry record ) || record.keyword == null )
					continue;
				if ( !started )
				{
					started = record.keyword.equalsIgnoreCase( "Snow" );
					continue;
				}
				if ( record.processed )
					continue;
				// the reader takes the blanks out of keywords
				String key = record.keyword.replace( " ", "" );
				if ( key.equalsIgnoreCase( "SnowBand" ) )
				{
					if ( band == null )
						getElements().clear();
					band = new TempIndexSnow( record.value == null ? "" : record.value.trim() );
					getElements().add( band );
					record.processed = true;
					continue;
				}
				if ( band == null )
					continue;
				ParamRange[] ranges = ranges( band );
				for ( int i = 0; i < KEYWORDS.length; i++ )
					if ( KEYWORDS[i].replace( " ", "" ).equalsIgnoreCase( key ) )
					{
						ranges[i].parse( record.value );
						record.processed = true;
					}
			}
		}
	}

	/** The snow of a subbasin kept on the cells of its grid. */
	public abstract static class GriddedSnow extends RoutingComponent
	{
		protected GriddedSnow( SnowMethod method )
		{
			super( method );
		}
	}

	/** The snow of a subbasin computed at a point. */
	public abstract static class PointSnow extends RoutingComponent
	{
		protected PointSnow( SnowMethod method )
		{
			super( method );
		}
	}

	/** The snow of a subbasin computed for its region. */
	public abstract static class RegionSnow extends RoutingComponent
	{
		protected RegionSnow( SnowMethod method )
		{
			super( method );
		}
	}

	/**
	 * The snow of a subbasin computed by the gridded hybrid method, as its snow tab edits it: the
	 * eight parameters of the subbasin's gridded hybrid snow model (rain and snow thresholds, base
	 * temperature, melt factor, maximum negative melt factor, ATI decay, wind function and liquid
	 * water capacity). A setter that changes a value tells the component's controllers.
	 */
	public static class GridHybridSnow extends RoutingComponent
	{
		private final GriddedSnowModel model;
		private final GridHybridSnowController controller = new GridHybridSnowController();

		public GridHybridSnow( GriddedSnowModel model )
		{
			super( UNDEFINED );
			this.model = model;
		}

		public GriddedSnowModel getModel()
		{
			return model;
		}

		/** The component's own controller, which the editors' controllers register with. */
		public GridHybridSnowController getController()
		{
			return controller;
		}

		/** Sets a parameter from the text; the controllers are told when its value changed. */
		private int set( ParamRange range, ToIntFunction<String> setter, String text )
		{
			String before = range.toString();
			int status = setter.applyAsInt( text );
			if ( !before.equals( range.toString() ) )
				controller.parameterChanged();
			return status;
		}

		public ParamRange getRainThresh()
		{
			return model.getParameterF();
		}

		public int setRainThresh( String text )
		{
			return set( model.getParameterF(), model::checkParameterF, text );
		}

		public ParamRange getSnowThresh()
		{
			return model.getParameterG();
		}

		public int setSnowThresh( String text )
		{
			return set( model.getParameterG(), model::checkParameterG, text );
		}

		public ParamRange getBaseTemp()
		{
			return model.getParameterH();
		}

		public int setBaseTemp( String text )
		{
			return set( model.getParameterH(), model::checkParameterH, text );
		}

		public ParamRange getMeltFactor()
		{
			return model.getParameterB();
		}

		public int setMeltFactor( String text )
		{
			return set( model.getParameterB(), model::checkParameterB, text );
		}

		public ParamRange getMaxNegMeltFactor()
		{
			return model.getParameterC();
		}

		public int setMaxNegMeltFactor( String text )
		{
			return set( model.getParameterC(), model::checkParameterC, text );
		}

		public ParamRange getWindFunction()
		{
			return model.getParameterD();
		}

		public int setWindFunction( String text )
		{
			return set( model.getParameterD(), model::checkParameterD, text );
		}

		public ParamRange getAtiDecay()
		{
			return model.getParameterE();
		}

		public int setAtiDecay( String text )
		{
			return set( model.getParameterE(), model::checkParameterE, text );
		}

		public ParamRange getLiquid()
		{
			return model.getParameterA();
		}

		public int setLiquid( String text )
		{
			return set( model.getParameterA(), model::checkParameterA, text );
		}
	}

	/**
	 * Told of the changes to a gridded hybrid snow component's parameters. The component keeps
	 * one of its own; an editor's controller made on it registers with it and dispose takes it
	 * off. The callback does nothing here; a subclass overrides it.
	 */
	public static class GridHybridSnowController
	{
		private final List<GridHybridSnowController> registered = new CopyOnWriteArrayList<>();
		private GridHybridSnowController owner;

		public GridHybridSnowController()
		{
		}

		protected GridHybridSnowController( GridHybridSnowController owner )
		{
			this.owner = owner;
			if ( owner != null )
				owner.registered.add( this );
		}

		/** Stops listening; repeated calls do nothing. */
		public void dispose()
		{
			GridHybridSnowController o = owner;
			owner = null;
			if ( o != null )
				o.registered.remove( this );
		}

		/** A parameter changed: the registered controllers are told. */
		public void parameterChanged()
		{
			for ( GridHybridSnowController c : registered )
				c.parameterChanged();
		}
	}
}
