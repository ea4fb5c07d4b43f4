package hms.model.basin.greenampt;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.basin.BasinLink;
import hms.model.basin.ParameterBlock;
import hms.model.basin.loss.CapillaryMode;
import hms.model.basin.loss.LossParameters;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The Green and Ampt infiltration loss of one subbasin. The soil takes water at the capacity
 * f = K (1 + psi dTheta / F), F being the depth infiltrated so far, K the hydraulic conductivity,
 * psi the wetting front suction and dTheta the moisture deficit (the initial deficit, or the
 * saturated less the initial content). With the sorptivity method psi dTheta follows from the
 * sorptivity Sp as Sp^2 / (2 K). Over a step the depth the soil can take is found from the
 * integrated form F1 - F0 - psi dTheta ln((F1 + psi dTheta) / (F0 + psi dTheta)) = K dt, from the
 * ponding time (Mein and Larson) when the soil ponds within the step; the soil
 * takes the step's water up to that depth, and what it cannot take on the pervious area, with all
 * the water on the impervious area, is excess. Depths are in the unit system the parameters are
 * given in (millimetres and mm/hr, or inches and in/hr).
 */
public class GreenAmptLoss extends LossModel
{
	/** Scale factors a gridded input multiplies its cell values by (1 unless set). */
	double moistureDeficitScale = 1.0;
	double initialContentScale = 1.0;
	double saturatedContentScale = 1.0;
	double hydraulicConductivityScale = 1.0;
	double wettingFrontSuctionScale = 1.0;

	private InitialVariable initialVariable = InitialVariable.MOISTURE_DEFICIT;
	private CapillarityMethod capillarityMethod = CapillarityMethod.SUCTION;
	private final ParamRange initialContent = fraction();
	private final ParamRange saturatedContent = fraction();
	private final ParamRange initialDeficit = fraction();
	private final ParamRange wettingFrontSuction = new ParamRange( 0.0, 10000.0, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );
	private final ParamRange sorptivity = new ParamRange( 0.0, 10000.0, 3, Dimension2.LENGTH_SHORT, "MM/HR^0.5",
		"IN/HR^0.5" );
	private final ParamRange conductivity = new ParamRange( 0.0, 10000.0, 3, Dimension2.LENGTH_SHORT, "MM/HR",
		"IN/HR" );
	private final ParamRange imperviousArea = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );

	private double infiltrated;
	/** The loss parameters this loss was made from (what the basin file keeps); null when made otherwise. */
	private LossParameters lossParameters;

	private static ParamRange fraction()
	{
		return new ParamRange( 0.0, 1.0, 3, Dimension2.NON_DIMENSIONAL, "", "" );
	}

	public GreenAmptLoss( BasinLink owner )
	{
		super( owner );
	}

	/** The subbasin whose loss this is. */
	public BasinLink getSubbasin()
	{
		return owner;
	}

	/** A computing copy of the source's parameters for the owner. */
	public GreenAmptLoss( GreenAmptLoss source, BasinLink owner )
	{
		super( source, owner );
		update( source );
	}

	@Override
	public LossMethodType getMethodType()
	{
		return LossMethodType.GREEN_AMPT;
	}

	@Override
	public void createAccumulator()
	{
		accumulator = new LossAccumulator( this );
	}

	@Override
	public List<? extends Parameter2<?>> getAllParameters()
	{
		List<Parameter2<?>> list = new ArrayList<>();
		if ( imperviousParam != null )
			list.add( imperviousParam );
		return list;
	}

	/** Takes the source's parameters; the infiltrated depth of the run so far is kept. */
	public synchronized void update( GreenAmptLoss source )
	{
		initialVariable = source.initialVariable;
		capillarityMethod = source.capillarityMethod;
		initialContent.set( source.initialContent );
		saturatedContent.set( source.saturatedContent );
		initialDeficit.set( source.initialDeficit );
		wettingFrontSuction.set( source.wettingFrontSuction );
		sorptivity.set( source.sorptivity );
		conductivity.set( source.conductivity );
		imperviousArea.set( source.imperviousArea );
		moistureDeficitScale = source.moistureDeficitScale;
		initialContentScale = source.initialContentScale;
		saturatedContentScale = source.saturatedContentScale;
		hydraulicConductivityScale = source.hydraulicConductivityScale;
		wettingFrontSuctionScale = source.wettingFrontSuctionScale;
	}

	/** Takes the parameters the subbasin's loss component read from the basin file. */
	public void setParameters( LossParameters p )
	{
		lossParameters = p;
		String variable = p.getText( "Initial Variable" );
		if ( variable != null )
			initialVariable = InitialVariable.fromName( variable );
		else if ( p.getText( LossParameters.INITIAL_CONTENT ) != null )
			initialVariable = InitialVariable.WATER_CONTENT;
		set( initialContent, p.getText( LossParameters.INITIAL_CONTENT ) );
		set( saturatedContent, p.getText( LossParameters.SATURATED_CONTENT ) );
		set( initialDeficit, p.getText( LossParameters.MOISTURE_DEFICIT ) );
		set( wettingFrontSuction, p.getText( LossParameters.WETTING_FRONT_SUCTION ) );
		capillarityMethod = p.getCapillaryMode() == CapillaryMode.SORPTIVITY ? CapillarityMethod.SORPTIVITY : CapillarityMethod.SUCTION;
		set( sorptivity, p.getText( LossParameters.SOIL_SORPTIVITY ) );
		set( conductivity, p.getText( LossParameters.HYDRAULIC_CONDUCTIVITY ) );
		set( imperviousArea, p.getText( LossParameters.PERCENT_IMPERVIOUS ) );
	}

	/** The loss parameters this loss was made from; null when made otherwise. */
	public LossParameters getLossParameters()
	{
		return lossParameters;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	// -- Parameters, as the editor reads and sets them -- //

	public InitialVariable getInitialVariable()
	{
		return initialVariable;
	}

	public void setInitialVariable( InitialVariable variable )
	{
		if ( variable != initialVariable )
		{
			initialVariable = variable;
			markModified();
			fire( l -> l.onInitialVariableChanged( variable ) );
		}
	}

	public CapillarityMethod getCapillarityMethod()
	{
		return capillarityMethod;
	}

	public void setCapillarityMethod( CapillarityMethod method )
	{
		if ( method != capillarityMethod )
		{
			capillarityMethod = method;
			markModified();
			fire( l -> l.onCapillarityMethodChanged( method ) );
		}
	}

	public ParamRange getInitialContent()
	{
		return initialContent;
	}

	public ParamRange getSaturatedContent()
	{
		return saturatedContent;
	}

	public ParamRange getInitialDeficit()
	{
		return initialDeficit;
	}

	public ParamRange getWettingFrontSuction()
	{
		return wettingFrontSuction;
	}

	public ParamRange getSorptivity()
	{
		return sorptivity;
	}

	public ParamRange getConductivity()
	{
		return conductivity;
	}

	public ParamRange getImperviousArea()
	{
		return imperviousArea;
	}

	public void setInitialContent( String text )
	{
		change( initialContent, text, l -> l.onParameterChanged( initialContent ) );
	}

	public void setSaturatedContent( String text )
	{
		change( saturatedContent, text, l -> l.onSaturatedContentChanged( saturatedContent ) );
	}

	public void setInitialDeficit( String text )
	{
		change( initialDeficit, text, l -> l.onInitialDeficitChanged( initialDeficit ) );
	}

	public void setWettingFrontSuction( String text )
	{
		change( wettingFrontSuction, text, l -> l.onWettingFrontSuctionChanged( wettingFrontSuction ) );
	}

	public void setSorptivity( String text )
	{
		change( sorptivity, text, l -> l.onSorptivityChanged( sorptivity ) );
	}

	public void setConductivity( String text )
	{
		change( conductivity, text, l -> l.onConductivityChanged( conductivity ) );
	}

	public void setImperviousArea( String text )
	{
		change( imperviousArea, text, l -> l.onImperviousAreaChanged( imperviousArea ) );
	}

	/** Sets the value from the text; a change is marked and sent to the listeners. */
	private void change( ParamRange range, String text, Consumer<LossParameterAdapter> event )
	{
		String before = range.toString();
		range.parse( text );
		if ( !before.equals( range.toString() ) )
		{
			markModified();
			fire( event );
		}
	}

	private void fire( Consumer<LossParameterAdapter> event )
	{
		List<LossParameterListener> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		for ( LossParameterListener l : copy )
		{
			if ( l instanceof LossParameterAdapter )
				event.accept( (LossParameterAdapter)l );
		}
	}

	// -- Values a computing copy is given (gridded input: cell values times their scales) -- //

	public void setMoistureDeficit( double value )
	{
		initialDeficit.setValue( value );
	}

	public void setInitialContent( double value )
	{
		initialContent.setValue( value );
	}

	public void setSaturatedContent( double value )
	{
		saturatedContent.setValue( value );
	}

	public void setHydraulicConductivity( double value )
	{
		conductivity.setValue( value );
	}

	public void setWettingFrontSuction( double value )
	{
		wettingFrontSuction.setValue( value );
	}

	public void setImpervious( double percent )
	{
		imperviousArea.setValue( percent );
	}

	/** The moisture deficit: the initial deficit, or the saturated less the initial content. */
	public double getMoistureDeficit()
	{
		if ( initialVariable == InitialVariable.WATER_CONTENT )
			return Math.max( valueOf( saturatedContent ) - valueOf( initialContent ), 0.0 );
		return valueOf( initialDeficit );
	}

	/** psi dTheta: the suction times the deficit, or Sp^2 / (2 K) with the sorptivity method. */
	private double suctionDeficit()
	{
		if ( capillarityMethod == CapillarityMethod.SORPTIVITY )
		{
			double k = valueOf( conductivity );
			double sp = valueOf( sorptivity );
			return k > 0.0 ? sp * sp / ( 2.0 * k ) : 0.0;
		}
		return valueOf( wettingFrontSuction ) * getMoistureDeficit();
	}

	/**
	 * The depth infiltrated at the end of a step of the hours when the soil is ponded all the
	 * step, starting from f0 infiltrated: the root of
	 * F - f0 - s ln((F + s) / (f0 + s)) = K dt by Newton's method.
	 */
	static double pondedDepth( double f0, double k, double s, double hours )
	{
		double kdt = k * hours;
		if ( s <= 0.0 )
			return f0 + kdt;
		double f = f0 + kdt + Math.sqrt( 2.0 * s * kdt );
		for ( int i = 0; i < 50; i++ )
		{
			double g = f - f0 - s * Math.log( ( f + s ) / ( f0 + s ) ) - kdt;
			double dg = f / ( f + s );
			double next = f - g / dg;
			if ( next <= f0 )
				next = ( f + f0 ) / 2.0;
			if ( Math.abs( next - f ) < 1e-12 )
				return next;
			f = next;
		}
		return f;
	}

	/**
	 * Each parameter the loss computes with (the moisture deficit, or the initial and saturated
	 * content; the suction, or the sorptivity; the conductivity and the percent impervious area)
	 * not given or out of its range is reported; the number of such errors.
	 */
	@Override
	public int countErrors()
	{
		int count = initialVariable == InitialVariable.WATER_CONTENT ? reportInvalid( LossParameters.INITIAL_CONTENT, initialContent )
			+ reportInvalid( LossParameters.SATURATED_CONTENT, saturatedContent ) : reportInvalid( LossParameters.MOISTURE_DEFICIT, initialDeficit );
		count += capillarityMethod == CapillarityMethod.SORPTIVITY ? reportInvalid( LossParameters.SOIL_SORPTIVITY, sorptivity )
			: reportInvalid( LossParameters.WETTING_FRONT_SUCTION, wettingFrontSuction );
		return count + reportInvalid( LossParameters.HYDRAULIC_CONDUCTIVITY, conductivity ) + reportInvalid( LossParameters.PERCENT_IMPERVIOUS, imperviousArea );
	}

	/**
	 * The step's water is its precipitation plus the storage released to the soil in the step.
	 * The step's length is the time since the previous step's time, or the interval when the
	 * times do not give it. -1 when the conductivity is not positive.
	 */
	@Override
	public int computeLoss( LocalDateTime time, double precipitation, double storage )
	{
		double k = valueOf( conductivity );
		if ( k <= 0.0 )
			return -1;
		double hours = intervalMinutes / 60.0;
		if ( time != null && lastTime != null && time.isAfter( lastTime ) )
			hours = Duration.between( lastTime, time ).toSeconds() / 3600.0;
		lastTime = time;

		double water = Math.max( precipitation, 0.0 ) + Math.max( storage, 0.0 );
		// Mein and Larson: the water soaks in until the rate K (1 + psi dTheta / F) falls to the
		// water's rate, at F = K psi dTheta / (i - K); the soil is ponded for the rest of the step
		double s = suctionDeficit();
		double ponding = water > k * hours ? k * s / ( water / hours - k ) : Double.POSITIVE_INFINITY;
		capacity = ponding > infiltrated && ponding - infiltrated < water
			? pondedDepth( ponding, k, s, hours * ( 1.0 - ( ponding - infiltrated ) / water ) ) - infiltrated
			: pondedDepth( infiltrated, k, s, hours ) - infiltrated;
		double taken = Math.min( water, capacity );
		infiltrated += taken;
		double impervious = valueOf( imperviousArea ) / 100.0;
		excess = impervious * water + ( 1.0 - impervious ) * ( water - taken );
		loss = water - excess;
		alpha = water > 0.0 ? excess / water : 0.0;
		return 0;
	}

	/** The depth the soil could take in the last step. */
	@Override
	public double getCapacity()
	{
		return capacity;
	}

	/** The depth infiltrated since the run started. */
	public double getInfiltrated()
	{
		return infiltrated;
	}

	/** The run ended: the next run starts with dry-start soil (nothing infiltrated). */
	public void finish()
	{
		infiltrated = 0.0;
		lastTime = null;
		excess = 0.0;
		loss = 0.0;
		alpha = 0.0;
		capacity = 0.0;
	}

	/** Takes the parameters the loss entry's block gives; 0 when one was read, -1 otherwise. */
	public int applyLossRecords( String value, List<PropertyEntry> entries )
	{
		LossParameters p = new LossParameters( LossMethodType.GREEN_AMPT );
		if ( !p.read( entries ) )
			return -1;
		setParameters( p );
		return 0;
	}

	@Override
	public boolean applyLossRecords( List<PropertyEntry> entries )
	{
		return applyLossRecords( "", entries ) == 0;
	}

	@Override
	public int readProperties( String name, List<PropertyEntry> entries )
	{
		return applyLossRecords( name, entries ) == 0 ? 1 : 0;
	}

	@Override
	public synchronized int writeReport( PrintWriter out )
	{
		out.println( "Initial Variable: " + initialVariable );
		if ( initialVariable == InitialVariable.WATER_CONTENT )
		{
			out.println( LossParameters.INITIAL_CONTENT + ": " + initialContent );
			out.println( LossParameters.SATURATED_CONTENT + ": " + saturatedContent );
		}
		else
		{
			out.println( LossParameters.MOISTURE_DEFICIT + ": " + initialDeficit );
		}
		if ( capillarityMethod == CapillarityMethod.SORPTIVITY )
			out.println( LossParameters.SOIL_SORPTIVITY + ": " + sorptivity );
		else
			out.println( LossParameters.WETTING_FRONT_SUCTION + ": " + wettingFrontSuction );
		out.println( LossParameters.HYDRAULIC_CONDUCTIVITY + ": " + conductivity );
		out.println( LossParameters.PERCENT_IMPERVIOUS + ": " + imperviousArea );
		return 0;
	}

	@Override
	public ParamRange getParameterRange( Parameter2<?> parameter )
	{
		return parameter instanceof DoubleParameter ? ( (DoubleParameter)parameter ).getRange() : null;
	}
}
