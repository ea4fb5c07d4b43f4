package hms.model.basin.loss;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.basin.Basin;
import hms.model.basin.BasinLink;
import hms.model.basin.ValueSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * The deficit and constant loss of a subbasin as its deficit grid tab edits it. Each of its four
 * parameters (initial deficit, maximum deficit, constant rate, percent impervious area) takes its
 * values from a state grid or from values specified for the element, and is scaled by a ratio. A
 * setter that changes a setting marks the basin modified and tells the LossModelBase listeners.
 */
public class LossModelData
{
	/** One parameter: its value source, grid name and ratio. */
	private static final class Item
	{
		ValueSource source = ValueSource.STATE_GRID;
		String grid = "";
		final ParamRange ratio = new ParamRange( 0.0, Double.MAX_VALUE, 3, Dimension2.NON_DIMENSIONAL, "", "" );
	}

	private final BasinLink subbasin;
	private final List<LossModelBase> listeners = new ArrayList<>();
	private final Item initialDeficit = new Item();
	private final Item maximumDeficit = new Item();
	private final Item constantRate = new Item();
	private final Item impervious = new Item();

	public LossModelData( BasinLink subbasin )
	{
		this.subbasin = subbasin;
	}

	/** The subbasin whose loss this is. */
	public BasinLink getModel()
	{
		return subbasin;
	}

	/** The name of the subbasin. */
	public String getElement()
	{
		return subbasin == null ? "" : subbasin.getName();
	}

	// -- Initial deficit -- //

	public ValueSource getInitialDeficitSource()
	{
		return initialDeficit.source;
	}

	public String getInitialDeficitGrid()
	{
		return initialDeficit.grid;
	}

	public ParamRange getInitialDeficitRatio()
	{
		return initialDeficit.ratio;
	}

	public void setInitialDeficitSource( ValueSource source )
	{
		if ( setSource( initialDeficit, source ) )
			changed( l -> l.initialDeficitSourceChanged( source ) );
	}

	public void setInitialDeficitGrid( String name )
	{
		if ( setGrid( initialDeficit, name ) )
			changed( l -> l.initialDeficitGridChanged( initialDeficit.grid ) );
	}

	public int setInitialDeficitRatio( String text )
	{
		return setRatio( initialDeficit, text, l -> l.initialDeficitRatioChanged( initialDeficit.ratio ) );
	}

	// -- Maximum deficit -- //

	public ValueSource getMaximumDeficitSource()
	{
		return maximumDeficit.source;
	}

	public String getMaximumDeficitGrid()
	{
		return maximumDeficit.grid;
	}

	public ParamRange getMaximumDeficitRatio()
	{
		return maximumDeficit.ratio;
	}

	public void setMaximumDeficitSource( ValueSource source )
	{
		if ( setSource( maximumDeficit, source ) )
			changed( l -> l.maximumDeficitSourceChanged( source ) );
	}

	public void setMaximumDeficitGrid( String name )
	{
		if ( setGrid( maximumDeficit, name ) )
			changed( l -> l.maximumDeficitGridChanged( maximumDeficit.grid ) );
	}

	public int setMaximumDeficitRatio( String text )
	{
		return setRatio( maximumDeficit, text, l -> l.maximumDeficitRatioChanged( maximumDeficit.ratio ) );
	}

	// -- Constant rate -- //

	public ValueSource getConstantRateSource()
	{
		return constantRate.source;
	}

	public String getConstantRateGrid()
	{
		return constantRate.grid;
	}

	public ParamRange getConstantRateRatio()
	{
		return constantRate.ratio;
	}

	public void setConstantRateSource( ValueSource source )
	{
		if ( setSource( constantRate, source ) )
			changed( l -> l.constantRateSourceChanged( source ) );
	}

	public void setConstantRateGrid( String name )
	{
		if ( setGrid( constantRate, name ) )
			changed( l -> l.constantRateGridChanged( constantRate.grid ) );
	}

	public int setConstantRateRatio( String text )
	{
		return setRatio( constantRate, text, l -> l.constantRateRatioChanged( constantRate.ratio ) );
	}

	// -- Impervious area -- //

	public ValueSource getImperviousSource()
	{
		return impervious.source;
	}

	public String getImperviousGrid()
	{
		return impervious.grid;
	}

	public ParamRange getImperviousRatio()
	{
		return impervious.ratio;
	}

	public void setImperviousSource( ValueSource source )
	{
		if ( setSource( impervious, source ) )
			changed( l -> l.imperviousSourceChanged( source ) );
	}

	public void setImperviousGrid( String name )
	{
		if ( setGrid( impervious, name ) )
			changed( l -> l.imperviousGridChanged( impervious.grid ) );
	}

	public int setImperviousRatio( String text )
	{
		return setRatio( impervious, text, l -> l.imperviousRatioChanged( impervious.ratio ) );
	}

	// -- Changes -- //

	private static boolean setSource( Item item, ValueSource source )
	{
		if ( source == null || source == item.source )
			return false;
		item.source = source;
		return true;
	}

	/** Stores the name (null as empty); true when it changed. */
	private static boolean setGrid( Item item, String name )
	{
		String value = name == null ? "" : name;
		if ( Objects.equals( value, item.grid ) )
			return false;
		item.grid = value;
		return true;
	}

	/** Sets the ratio from its text; -1 (and no change) when the text is no number. */
	private int setRatio( Item item, String text, Consumer<LossModelBase> callback )
	{
		String before = item.ratio.toString();
		int status = item.ratio.parse( text );
		if ( status != -1 && !before.equals( item.ratio.toString() ) )
			changed( callback );
		return status;
	}

	void addListener( LossModelBase listener )
	{
		synchronized ( listeners )
		{
			listeners.add( listener );
		}
	}

	void removeListener( LossModelBase listener )
	{
		synchronized ( listeners )
		{
			listeners.remove( listener );
		}
	}

	/** Marks the basin modified and tells the listeners. */
	private void changed( Consumer<LossModelBase> callback )
	{
		Basin basin = subbasin == null ? null : subbasin.getBasin();
		if ( basin != null )
			basin.setModified( true );
		List<LossModelBase> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		copy.forEach( callback );
	}
}
