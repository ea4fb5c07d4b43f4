package hms.model.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.ModelException;
import hms.model.NumericMethodParameter;
import hms.model.basin.source.SourceSedimentMethod;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * A source element: it has no inputs and puts a flow into the network at its place, by its inflow
 * method (SourceInflowMethod): the mean flow of a discharge gage over each step, a constant flow, or
 * none. Its block of the basin file holds "Flow Method", then "Flow Gage" or "Constant Flow".
 */
public class Source extends SourceElement
{
	private SourceInflowMethod inflowMethod = SourceInflowMethod.ZERO_FLOW;
	private String gageName = "";
	private double constantFlow;
	private SourceSedimentMethod sedimentMethod;

	public Source( String name, int index, int type, Basin network, double x, double y, double width, double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	@Override
	public ElementType getElementType()
	{
		return ElementType.SOURCE;
	}

	public SourceInflowMethod getInflowMethod()
	{
		return inflowMethod;
	}

	public void setInflowMethod( SourceInflowMethod method )
	{
		inflowMethod = method;
		componentChanged();
	}

	public String getGageName()
	{
		return gageName;
	}

	public void setGageName( String name )
	{
		gageName = name == null ? "" : name;
		componentChanged();
	}

	/** The editor's name for the gage of the gage inflow method. */
	public String getFlowGage()
	{
		return getGageName();
	}

	public void setFlowGage( String name )
	{
		setGageName( name == null ? "" : name.trim() );
	}

	public SourceSedimentMethod getSedimentMethod()
	{
		return sedimentMethod;
	}

	public void setSedimentMethod( SourceSedimentType type )
	{
		sedimentMethod = type == null || type == SourceSedimentType.ZERO ? null : new SourceSedimentMethod( type );
	}

	public double getConstantFlow()
	{
		return constantFlow;
	}

	public void setConstantFlow( double flow )
	{
		constantFlow = flow;
		componentChanged();
	}

	/** Takes the element's state and, from a source, its inflow method, gage, constant flow and sediment method. */
	@Override
	public int copyStateFrom( BasinElement4 element )
	{
		super.copyStateFrom( element );
		if ( element instanceof Source from )
		{
			inflowMethod = from.inflowMethod;
			gageName = from.gageName;
			constantFlow = from.constantFlow;
			setSedimentMethod( from.sedimentMethod == null ? null : from.sedimentMethod.getType() );
		}
		return 0;
	}

	// -- Basin file -- //

	@Override
	public int readRecords( List records )
	{
		readCommonProperties( records );
		for ( Object item : records )
		{
			PropertyEntry record = (PropertyEntry)item;
			if ( record.processed )
				continue;
			if ( record.name.equalsIgnoreCase( "FlowMethod" ) )
			{
				inflowMethod = SourceInflowMethod.fromName( record.value );
				// an unknown name (read as zero flow, as with none given) is left a keyword not read
				if ( inflowMethod == SourceInflowMethod.ZERO_FLOW && !record.value.trim().equalsIgnoreCase( "Zero Flow" ) )
					continue;
			}
			else if ( record.name.equalsIgnoreCase( "FlowGage" ) )
				gageName = record.value;
			else if ( record.name.equalsIgnoreCase( "ConstantFlow" ) )
				constantFlow = Double.parseDouble( record.value.trim() );
			else
				continue;
			record.processed = true;
			record.handled = true;
			record.used = true;
		}
		return 0;
	}

	@Override
	public void writeData( PrintWriter writer )
	{
		super.writeData( writer );
		writer.println( "     Flow Method: " + inflowMethod );
		if ( inflowMethod == SourceInflowMethod.GAGE_FLOW )
			writer.println( "     Flow Gage: " + gageName );
		else if ( inflowMethod == SourceInflowMethod.CONSTANT_FLOW )
			writer.println( "     Constant Flow: " + constantFlow );
	}

	// -- Compute -- //

	/** The flow at the window's first time: the gage's mean flow over the step ending there. */
	@Override
	public int computeAt( HecTime time, boolean includeUpstream )
	{
		getOutflow().setValue( 0, flowOver( time, getRun().getIntervalMinutes() ) );
		return 0;
	}

	/** The source's flow of the period: it has no inputs. */
	@Override
	ComputeState computePeriodData( int period, HecTime time, int interval )
	{
		getOutflow().setValue( period, flowOver( time, interval ) );
		// The run finishes the elements it left NOT_COMPUTED (prepareForRun: the residual flow).
		setComputeState( ComputeState.NOT_COMPUTED );
		return ComputeState.PERIOD_COMPUTED;
	}

	/** The flow of the step of that many minutes ending at the time; the run stops without it. */
	private double flowOver( HecTime end, int minutes )
	{
		switch ( inflowMethod )
		{
			case CONSTANT_FLOW:
				return constantFlow;
			case GAGE_FLOW:
				DataGage gage = ModelRegistry.findSeries( gageName, GageType.FLOW_GAGE );
				if ( gage == null )
				{
					Object[] args = { getName(), gageName, getElementType().name() };
					ErrorProcessor.notifyError( 44825, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
					throw new ModelException( ErrorProcessor.getMessage( 44825, args ) );
				}
				HecTime start = new HecTime( end );
				start.addMinutes( -minutes );
				doubleContainer container = new doubleContainer();
				if ( gage.getAccumulatedValue( start.getLocalDateTime(), end.getLocalDateTime(), getUnitSystem(), 0, container ) < 1 || container.value == -Float.MAX_VALUE )
				{
					Object[] args = { gageName, getName() };
					ErrorProcessor.notifyError( 44829, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
					throw new ModelException( ErrorProcessor.getMessage( 44829, args ) );
				}
				return container.value;
			default:
				return 0.0;
		}
	}

	@Override
	public void computeTimeSeries()
	{
	}

	@Override
	public ParamRange getParameterInfo( NumericMethodParameter parameter )
	{
		return new ParamRange();
	}

	@Override
	public int fillParameter( NumericMethodParameter parameter, HecDouble value )
	{
		return 0;
	}

	@Override
	public void setParameter( NumericMethodParameter parameter, boolean locked )
	{
	}
}
