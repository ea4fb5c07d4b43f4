package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.basin.SimulationContext;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * An outlet opening of width W with its invert at elevation z, closed from above by a gate raised
 * to an opening a (an orifice: the gate stays at the full height of the opening). With the pool
 * at elevation h and head H = h - z the flow is
 * <ul>
 * <li>0 for H &le; 0 or a closed gate (a = 0);</li>
 * <li>free weir flow over the invert, Q = Cw W H^1.5, while the pool is below the gate lip
 * (H &le; a);</li>
 * <li>once the lip is submerged, flow through the opening of area A = W a under the head over its
 * centre: Q = Co A sqrt(2 g (H - a / 2)) for the full opening (orifice), and Q = Cg A sqrt(2 g H)
 * under a partly raised gate (sluice gate).</li>
 * </ul>
 * Coefficients are in the element's units (Cw in m^0.5/s or ft^0.5/s; Co and Cg dimensionless).
 * <p>
 * A gate control ("Gate Control: Percent Time Series" through "End Gate Control:") sets the gate
 * opening at each step of a run in place of the fixed gate opening.
 */
public class GateOrificeWeir extends HydraulicStructure implements Outlet
{
	private final ParamRange invertElevation = new ParamRange();
	private final ParamRange width = new ParamRange();
	private final ParamRange height = new ParamRange();
	private final ParamRange gateOpening = new ParamRange();
	private final ParamRange gateCoefficient = new ParamRange();
	private final ParamRange orificeCoefficient = new ParamRange();
	private final ParamRange weirCoefficient = new ParamRange();
	/** The units of Cw (as a spillway crest's, OutletParameter.WEIR_COEFFICIENT's). */
	private static final ParamRange.Preset WEIR_COEFFICIENT = () -> new ParamRange.Spec( -Double.MAX_VALUE, Double.MAX_VALUE, 2, Dimension2.OTHER_DIMENSION, "M^0.5/S", "FT^0.5/S" );
	/** What sets the gate opening during a run; null for the fixed gate opening. */
	private GateControl gateControl;
	/** The end of the step being computed; null outside a run. */
	private LocalDateTime stepTime;

	public GateOrificeWeir( StructureType type, BasinElement2 element )
	{
		super( type, element );
	}

	public ParamRange getInvertElevation()
	{
		return withUnits( invertElevation, Dimension2.LENGTH_MEDIUM );
	}

	public int setInvertElevation( String value )
	{
		return set( invertElevation, value, GateOrificeWeirObserver::onInvertElevationChanged );
	}

	public ParamRange getWidth()
	{
		return withUnits( width, Dimension2.LENGTH_MEDIUM );
	}

	public int setWidth( String value )
	{
		return set( width, value, GateOrificeWeirObserver::onWidthChanged );
	}

	/** The full height of the opening. */
	public ParamRange getHeight()
	{
		return withUnits( height, Dimension2.LENGTH_MEDIUM );
	}

	public int setHeight( String value )
	{
		return set( height, value, GateOrificeWeirObserver::onGateChanged );
	}

	/** How far the gate is raised; the full height when no gate opening is given. */
	public ParamRange getGateOpening()
	{
		return withUnits( gateOpening, Dimension2.LENGTH_MEDIUM );
	}

	public int setGateOpening( String value )
	{
		return set( gateOpening, value, GateOrificeWeirObserver::onGateChanged );
	}

	public ParamRange getGateCoefficient()
	{
		return gateCoefficient;
	}

	public int setGateCoefficient( String value )
	{
		return set( gateCoefficient, value, GateOrificeWeirObserver::onGateCoefficientChanged );
	}

	public ParamRange getOrificeCoefficient()
	{
		return orificeCoefficient;
	}

	public int setOrificeCoefficient( String value )
	{
		return set( orificeCoefficient, value, GateOrificeWeirObserver::onOrificeCoefficientChanged );
	}

	public ParamRange getWeirCoefficient()
	{
		return withUnits( weirCoefficient, WEIR_COEFFICIENT );
	}

	public int setWeirCoefficient( String value )
	{
		return set( weirCoefficient, value, GateOrificeWeirObserver::onWeirCoefficientChanged );
	}

	/** The gate of the outlet (its height and opening), which its editors show apart. */
	public GateOrificeWeir getSubElement()
	{
		return this;
	}

	/** Parses the text into the value; a changed value is passed to the outlet's observers. */
	private int set( ParamRange value, String text, BiConsumer< GateOrificeWeirObserver, ParamRange > event )
	{
		String before = value.toString();
		int errors = value.parse( text );
		if ( !before.equals( value.toString() ) )
		{
			ParamRange copy = new ParamRange( value );
			List< Object > copyOf;
			synchronized ( listeners )
			{
				copyOf = new ArrayList<>( listeners );
			}
			copyOf.stream().filter( GateOrificeWeirObserver.class::isInstance ).map( GateOrificeWeirObserver.class::cast )
				.forEach( o -> event.accept( o, copy ) );
		}
		return errors;
	}

	/** The opening the gate leaves: the gate opening, never more than the opening's height. */
	private double opening()
	{
		double full = height.value();
		if ( getType() != StructureType.ORIFICE && gateControl != null && stepTime != null )
		{
			double a = gateControl.getGateOpening( stepTime );
			if ( a != -3.4028234663852886E38 )
			{
				return Math.max( 0.0, Math.min( a, full ) );
			}
		}
		if ( getType() == StructureType.ORIFICE || !gateOpening.hasValue() )
		{
			return full;
		}
		return Math.max( 0.0, Math.min( gateOpening.value(), full ) );
	}

	/** What sets the gate opening during a run; null for the fixed gate opening. */
	public GateControl getGateControl()
	{
		return gateControl;
	}

	@Override
	public void startRun( LocalDateTime start, int intervalMinutes )
	{
		super.startRun( start, intervalMinutes );
		stepTime = start;
		if ( gateControl != null )
		{
			Project2 run = getContext().getRun();
			gateControl.startRun( start, run == null ? start : run.getEndTime().getLocalDateTime(), intervalMinutes );
		}
	}

	@Override
	public void beginStep( LocalDateTime time )
	{
		super.beginStep( time );
		stepTime = time;
	}

	@Override
	public int getPrecision()
	{
		return 2;
	}

	@Override
	public int getNumber()
	{
		return getId();
	}

	@Override
	public HydraulicStructure getStructure()
	{
		return this;
	}

	@Override
	public SimulationContext getContext()
	{
		return new ElementContext( this );
	}

	@Override
	public double getFlowAt( double elevation )
	{
		if ( validate() > 0 )
		{
			return 0.0;
		}
		return flowAt( elevation, opening() );
	}

	/** The flow with the pool at the elevation and the gate raised to the opening a. */
	private double flowAt( double elevation, double a )
	{
		double head = elevation - invertElevation.value();
		flowLimited = head > a;
		if ( head <= 0.0 || a <= 0.0 )
		{
			return 0.0;
		}
		double w = width.value();
		if ( head <= a )
		{
			return weirFlow( weirCoefficient.value(), w, head );
		}
		if ( a >= height.value() )
		{
			return orificeFlow( orificeCoefficient.value(), w * a, head - a / 2.0 );
		}
		double gate = gateCoefficient.hasValue() ? gateCoefficient.value() : orificeCoefficient.value();
		return orificeFlow( gate, w * a, head );
	}

	/** Whether the pool stood over the gate lip at the last flow computed. */
	private boolean flowLimited;

	/** The most the gate opens: its adjustable control's maximum opening, never more than the opening's height. */
	private double maximumOpening()
	{
		double full = height.value();
		return gateControl instanceof AdjustableGateControl adjustable
			? Math.min( adjustable.getMaximumGateOpening().getDoubleValue(), full ) : full;
	}

	/** The outlet's flow at the pool elevation with the gate at its maximum opening. */
	@Override
	public double evaluate( double elevation, LocalDateTime time )
	{
		if ( validate() > 0 )
		{
			return 0.0;
		}
		// a trial, not the gate's state: its last flow stays the one it passes
		boolean limited = flowLimited;
		double q = flowAt( elevation, maximumOpening() );
		flowLimited = limited;
		return q;
	}

	/** The percent of the control's maximum opening that raises the gate to the opening's full height (at most 100). */
	@Override
	public double evaluate( double elevation )
	{
		double maximum = gateControl instanceof AdjustableGateControl adjustable
			? adjustable.getMaximumGateOpening().getDoubleValue() : 0.0;
		return maximum <= 0.0 ? 100.0 : Math.min( 100.0, 100.0 * height.value() / maximum );
	}

	@Override
	public boolean isFlowLimited()
	{
		return flowLimited;
	}

	@Override
	public int validate()
	{
		int errors = 0;
		if ( !invertElevation.hasValue() )
		{
			errors++;
		}
		if ( !width.hasValue() || width.value() <= 0.0 )
		{
			errors++;
		}
		if ( !height.hasValue() || height.value() <= 0.0 )
		{
			errors++;
		}
		if ( !orificeCoefficient.hasValue() || !weirCoefficient.hasValue() )
		{
			errors++;
		}
		return errors;
	}

	@Override
	protected String blockName()
	{
		return "Outlet";
	}

	@Override
	protected boolean readRecord( String key, String value )
	{
		if ( key.equalsIgnoreCase( "InvertElevation" ) )
		{
			setInvertElevation( value );
		}
		else if ( key.equalsIgnoreCase( "Width" ) )
		{
			setWidth( value );
		}
		else if ( key.equalsIgnoreCase( "Height" ) )
		{
			setHeight( value );
		}
		else if ( key.equalsIgnoreCase( "GateOpening" ) )
		{
			setGateOpening( value );
		}
		else if ( key.equalsIgnoreCase( "GateCoefficient" ) )
		{
			setGateCoefficient( value );
		}
		else if ( key.equalsIgnoreCase( "OrificeCoefficient" ) )
		{
			setOrificeCoefficient( value );
		}
		else if ( key.equalsIgnoreCase( "WeirCoefficient" ) )
		{
			setWeirCoefficient( value );
		}
		else if ( key.equalsIgnoreCase( "GateControl" ) )
		{
			gateControl = GateControl.create( value, this );
			return gateControl != null;
		}
		else if ( gateControl != null )
		{
			// the records of the gate control's block
			PropertyEntry record = new PropertyEntry( key, value );
			gateControl.readProperties( List.of( record ) );
			return record.used;
		}
		else
		{
			return false;
		}
		return true;
	}

	private static void write( PrintWriter writer, String name, ParamRange value )
	{
		if ( value.hasValue() )
		{
			writer.println( "     " + name + ": " + value.value() );
		}
	}

	@Override
	protected void writeValues( PrintWriter writer )
	{
		write( writer, "Invert Elevation", invertElevation );
		write( writer, "Width", width );
		write( writer, "Height", height );
		write( writer, "Gate Opening", gateOpening );
		write( writer, "Gate Coefficient", gateCoefficient );
		write( writer, "Orifice Coefficient", orificeCoefficient );
		write( writer, "Weir Coefficient", weirCoefficient );
		if ( gateControl != null )
		{
			gateControl.printSummary( writer );
		}
	}
}
