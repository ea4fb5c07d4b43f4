/*
 * Holds the five factors of a subbasin's 2-D sediment transport method as ParamRange values. Each
 * setter parses text and tells the registered SedimentParameterListeners of a change.
 * applyParameters reads the factors from property entries by name, and writeSummary writes them
 * back under labels that map to the same keys. Both then hand on to the subbasin's sediment model
 * and the base element.
 */
package hms.model.basin.erosion;

import hms.ParamRange;
import hms.model.basin.SubbasinElement;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The 2-D sediment transport method of a subbasin ("2D Sediment Transport"): the factors of the
 * transport over the subbasin's 2-D mesh (total load scaling, mobility, erodibility, total
 * roughness and the non-equilibrium adaptation coefficient). The subbasin's 2-D model (TwoDModel)
 * computes the transport with them; the lumped erosion compute has no events of its own.
 */
public class SedimentParameters extends BasinElement
{
	/**
	 * All five factors are built alike; writeSummary leaves out any factor that is not yet
	 * defined.
	 */
	private final ParamRange totalLoadScaling = new ParamRange( 0.0, 100.0, 3, null, "", "" );
	private final ParamRange mobility = new ParamRange( 0.0, 100.0, 3, null, "", "" );
	private final ParamRange erodibility = new ParamRange( 0.0, 100.0, 3, null, "", "" );
	private final ParamRange roughness = new ParamRange( 0.0, 100.0, 3, null, "", "" );
	private final ParamRange adaptation = new ParamRange( 0.0, 100.0, 3, null, "", "" );

	public SedimentParameters( SubbasinElement sub )
	{
		super( sub );
	}

	@Override
	public ErosionMethod getType()
	{
		return ErosionMethod.TWO_D_ST;
	}

	public ParamRange getTotalLoadScaling()
	{
		return totalLoadScaling;
	}

	public ParamRange getMobility()
	{
		return mobility;
	}

	public ParamRange getErodibility()
	{
		return erodibility;
	}

	public ParamRange getRoughness()
	{
		return roughness;
	}

	public ParamRange getAdaptation()
	{
		return adaptation;
	}

	public int setTotalLoadScaling( String text )
	{
		return set( totalLoadScaling, text, SedimentParameterListener::onTotalLoadScalingChanged );
	}

	public int setMobility( String text )
	{
		return set( mobility, text, SedimentParameterListener::onMobilityChanged );
	}

	public int setErodibility( String text )
	{
		return set( erodibility, text, SedimentParameterListener::onErodibilityChanged );
	}

	public int setRoughness( String text )
	{
		return set( roughness, text, SedimentParameterListener::onRoughnessChanged );
	}

	public int setAdaptation( String text )
	{
		return set( adaptation, text, SedimentParameterListener::onAdaptationChanged );
	}

	/**
	 * Text equal to the current value, ignoring case, returns 0 without marking the element
	 * modified or firing events. Otherwise the value is parsed, the element is marked modified and
	 * every SedimentParameterListener is told, whatever status parsing gave; that status is the
	 * result.
	 */
	private int set( ParamRange parameter, String text, BiConsumer<SedimentParameterListener, ParamRange> event )
	{
		if ( parameter.toString().equalsIgnoreCase( text ) )
			return 0;
		int status = parameter.parseValue( text );
		setModified();
		List<SedimentParameterListener> list;
		// The matching listeners are copied under the lock and called after it is released, so
		// callbacks run against the copy rather than the shared list.
		synchronized ( listeners )
		{
			list = listeners.stream().filter( SedimentParameterListener.class::isInstance )
				.map( SedimentParameterListener.class::cast ).toList();
		}
		for ( SedimentParameterListener listener : list )
			event.accept( listener, parameter );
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

	/** The 2-D model computes the transport over the mesh; nothing is computed here. */
	@Override
	public int computeErosion()
	{
		return 0;
	}

	@Override
	public void applyParameters( List parameters )
	{
		for ( Object o : parameters )
		{
			// Entries of other types, or ones an earlier reader already marked processed, are
			// skipped.
			if ( !( o instanceof PropertyEntry entry ) || entry.processed )
				continue;
			// Names are matched without spaces or case, so "Mobility Factor" becomes
			// "mobilityfactor"; unmatched names stay unprocessed.
			ParamRange parameter = switch ( entry.name.replace( " ", "" ).toLowerCase() )
			{
				case "totalloadscalingfactor" -> totalLoadScaling;
				case "mobilityfactor" -> mobility;
				case "erodibilitycoefficient" -> erodibility;
				case "sedimenttotalroughnessfactor" -> roughness;
				case "adaptationcoefficient" -> adaptation;
				default -> null;
			};
			if ( parameter != null )
			{
				// The entry is marked before parsing, so it counts as taken even when its value
				// does not parse.
				entry.processed = true;
				parameter.parseValue( entry.value );
			}
		}
		// The same list then goes to the subbasin's sediment model and to the base element, which
		// see the processed flags set here.
		getSubbasin().getSedimentModel().readProperties( parameters );
		super.applyParameters( parameters );
	}

	@Override
	public synchronized void writeSummary( PrintWriter out )
	{
		// Each label, with spaces removed and lower-cased, is a key applyParameters matches, so a
		// written summary reads back in.
		write( out, "Total Load Scaling Factor", totalLoadScaling );
		write( out, "Mobility Factor", mobility );
		write( out, "Erodibility Coefficient", erodibility );
		write( out, "Sediment Total Roughness Factor", roughness );
		write( out, "Adaptation Coefficient", adaptation );
		getSubbasin().getSedimentModel().writeSummary( out );
		super.writeSummary( out );
		// The closing line follows the sediment model's and the base element's lines.
		out.println( "     End Erosion:" );
	}

	private static void write( PrintWriter out, String name, ParamRange parameter )
	{
		if ( parameter.isDefined() )
			out.println( "     " + name + ": " + parameter );
	}
}
