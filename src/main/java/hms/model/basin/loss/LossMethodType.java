package hms.model.basin.loss;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.Value;
import hms.model.Attribute2;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.routing.MethodParameters;
import hms.model.data.DataListener;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesTag;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The channel loss/gain method of a reach (003 names its base LossMethodType; it is not the
 * loss-rate enum greenampt.LossMethodType): takes water out of the flow the reach's route moves to
 * its downstream end (applyLoss). Its parameters are read from and written to the reach's block
 * as "Name: value" records, after a "Channel Loss: method" record.
 */
public abstract class LossMethodType
{
	/** The listener on the project's data the reach hands its loss; null when none. */
	private DataListener dataListener;
	protected final ReachElement reach;
	private final MethodParameters parameters = new MethodParameters();
	private int index;
	private TimeStep timeStep;
	private LocalDateTime periodStart;
	private LocalDateTime periodEnd;

	protected LossMethodType( ReachElement reach )
	{
		this.reach = reach;
	}

	/** A copy of the source method, with its parameter values, for the reach. */
	protected LossMethodType( LossMethodType source, ReachElement reach )
	{
		this( reach );
		index = source.index;
	}

	public abstract ChannelLossGainComponent getType();

	/** The flow left of the flow after the loss over a period of that many minutes. */
	public abstract double applyLoss( double flow, int minutes );

	protected Attribute2 addParameter( String key, double minimum, double maximum, int digits, String units )
	{
		Attribute2 parameter = parameters.add( key, minimum, maximum, digits, units );
		parameter.setIndex( index );
		parameter.setComponent( getType() );
		return parameter;
	}

	protected static double valueOf( Attribute2 parameter )
	{
		return MethodParameters.valueOf( parameter );
	}

	public void dispose()
	{
	}

	public void setIndex( int index )
	{
		this.index = index;
		parameters.setIndex( index );
	}

	public int getIndex()
	{
		return index;
	}

	/** The method names no other element: renaming one leaves it as it is. */
	public void renameElement( String oldName, String ownerName, String newName )
	{
	}

	public void setPeriod( LocalDateTime start, LocalDateTime end, int count )
	{
		periodStart = start;
		periodEnd = end;
	}

	public LocalDateTime getPeriodStart()
	{
		return periodStart;
	}

	public LocalDateTime getPeriodEnd()
	{
		return periodEnd;
	}

	public void setTimeStep( TimeStep timeStep )
	{
		this.timeStep = timeStep;
	}

	public TimeStep getTimeStep()
	{
		return timeStep;
	}

	/** Readies the method for a run. */
	public void prepare()
	{
	}

	/** The method's own series: none beyond the reach's. */
	public List< HmsTimeSeries > getTimeSeries()
	{
		return new ArrayList<>();
	}

	/** The tags of the series the loss adds to the reach's results: none beyond the reach's own. */
	public List< SeriesTag > getDescriptors()
	{
		return new ArrayList<>();
	}

	public void setDataListener( DataListener listener )
	{
		dataListener = listener;
	}

	public DataListener getDataListener()
	{
		return dataListener;
	}

	/** The number of the method's parameters that are not set. */
	public int countErrors()
	{
		return parameters.countUnset();
	}

	public void readProperties( List< PropertyEntry > records )
	{
		parameters.read( records );
	}

	/** Writes "Channel Loss: method" and the parameters that are set. */
	public void writeSummary( PrintWriter writer )
	{
		writer.println( "     Channel Loss: " + getType() );
		parameters.write( writer );
	}

	public void setFrom( LossMethodType source )
	{
		parameters.copyFrom( source.parameters );
	}

	public int loadValue( Parameter2< ? > parameter, HecDouble value )
	{
		return parameters.setValue( parameter, value );
	}

	public ParamRange getQuantity( Parameter2< ? > parameter )
	{
		return parameters.getQuantity( parameter );
	}

	public List< Attribute2 > getAttributes()
	{
		return parameters.list();
	}

	/** The parameters of the category: the method's for the channel loss/gain category, else none. */
	public List< Attribute2 > getAttributes( ModelCategory category )
	{
		if ( category != null && category.getCategory() == MethodCategory.CHANNEL_LOSS_GAIN )
		{
			return getAttributes();
		}
		return new ArrayList<>();
	}

	public List< Parameter2< ? > > getParameters()
	{
		return new ArrayList<>( parameters.list() );
	}

	/** The method's own results: none beyond the reach's outflow. */
	public List< Attribute2 > getOutputAttributes()
	{
		return new ArrayList<>();
	}

	public Value getValue( Attribute2 attribute )
	{
		return parameters.getValue( attribute );
	}
}
