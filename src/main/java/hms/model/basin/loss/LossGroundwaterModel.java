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
 * The gridded soil moisture accounting loss of a subbasin as its loss and groundwater tab edits
 * it. Each gridded parameter (maximum infiltration, soil and tension storage, soil percolation,
 * and for each of the two groundwater layers its storage, percolation and storage coefficient)
 * takes its values from a state grid or from values specified for the element, and names its
 * grid; the initial soil and groundwater storages are percents of their maximum. A setter that
 * changes a setting marks the basin modified and tells the LossGroundwaterModelListeners.
 */
public class LossGroundwaterModel
{
	/** One gridded parameter: its value source and grid name. */
	private static final class Item
	{
		ValueSource source = ValueSource.STATE_GRID;
		String grid = "";
	}

	private final BasinLink element;
	private final List<LossGroundwaterModelListener> listeners = new ArrayList<>();
	/** The maximum infiltration rate. */
	private final Item maxInfil = new Item();
	/** The soil storage. */
	private final Item maxSoil = new Item();
	/** The tension storage. */
	private final Item tension = new Item();
	/** The soil percolation rate. */
	private final Item soilPerc = new Item();
	/** The groundwater 1 storage. */
	private final Item maxGw1 = new Item();
	/** The groundwater 1 percolation rate. */
	private final Item percGw1 = new Item();
	/** The groundwater 1 storage coefficient. */
	private final Item resGw1 = new Item();
	/** The groundwater 2 storage. */
	private final Item maxGw2 = new Item();
	/** The groundwater 2 percolation rate. */
	private final Item percGw2 = new Item();
	/** The groundwater 2 storage coefficient. */
	private final Item resGw2 = new Item();
	/** The initial soil storage, percent of its maximum. */
	private final ParamRange soil = percent();
	/** The initial groundwater 1 storage, percent of its maximum. */
	private final ParamRange gw1 = percent();
	/** The initial groundwater 2 storage, percent of its maximum. */
	private final ParamRange gw2 = percent();

	public LossGroundwaterModel( BasinLink element )
	{
		this.element = element;
	}

	private static ParamRange percent()
	{
		return new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );
	}

	/** The subbasin whose loss this is. */
	public BasinLink getBasinModel()
	{
		return element;
	}

	/** The name of the subbasin. */
	public String getElement()
	{
		return element == null ? "" : element.getName();
	}

	public ValueSource getMaxInfilType()
	{
		return maxInfil.source;
	}

	public void setMaxInfilType( ValueSource source )
	{
		if ( setSource( maxInfil, source ) )
			changed( l -> l.onMaxInfilTypeChanged( source ) );
	}

	public String getMaxInfilGrid()
	{
		return maxInfil.grid;
	}

	public void setMaxInfilGrid( String name )
	{
		if ( setGrid( maxInfil, name ) )
			changed( l -> l.onMaxInfilGridChanged( maxInfil.grid ) );
	}

	public ValueSource getMaxSoilType()
	{
		return maxSoil.source;
	}

	public void setMaxSoilType( ValueSource source )
	{
		if ( setSource( maxSoil, source ) )
			changed( l -> l.onMaxSoilTypeChanged( source ) );
	}

	public String getMaxSoilGrid()
	{
		return maxSoil.grid;
	}

	public void setMaxSoilGrid( String name )
	{
		if ( setGrid( maxSoil, name ) )
			changed( l -> l.onMaxSoilGridChanged( maxSoil.grid ) );
	}

	public ValueSource getTensionType()
	{
		return tension.source;
	}

	public void setTensionType( ValueSource source )
	{
		if ( setSource( tension, source ) )
			changed( l -> l.onTensionTypeChanged( source ) );
	}

	public String getTensionGrid()
	{
		return tension.grid;
	}

	public void setTensionGrid( String name )
	{
		if ( setGrid( tension, name ) )
			changed( l -> l.onTensionGridChanged( tension.grid ) );
	}

	public ValueSource getSoilPercType()
	{
		return soilPerc.source;
	}

	public void setSoilPercType( ValueSource source )
	{
		if ( setSource( soilPerc, source ) )
			changed( l -> l.onSoilPercTypeChanged( source ) );
	}

	public String getSoilPercGrid()
	{
		return soilPerc.grid;
	}

	public void setSoilPercGrid( String name )
	{
		if ( setGrid( soilPerc, name ) )
			changed( l -> l.onSoilPercGridChanged( soilPerc.grid ) );
	}

	public ValueSource getMaxGw1Type()
	{
		return maxGw1.source;
	}

	public void setMaxGw1Type( ValueSource source )
	{
		if ( setSource( maxGw1, source ) )
			changed( l -> l.onMaxGw1TypeChanged( source ) );
	}

	public String getMaxGw1Grid()
	{
		return maxGw1.grid;
	}

	public void setMaxGw1Grid( String name )
	{
		if ( setGrid( maxGw1, name ) )
			changed( l -> l.onMaxGw1GridChanged( maxGw1.grid ) );
	}

	public ValueSource getPercGw1Type()
	{
		return percGw1.source;
	}

	public void setPercGw1Type( ValueSource source )
	{
		if ( setSource( percGw1, source ) )
			changed( l -> l.onPercGw1TypeChanged( source ) );
	}

	public String getPercGw1Grid()
	{
		return percGw1.grid;
	}

	public void setPercGw1Grid( String name )
	{
		if ( setGrid( percGw1, name ) )
			changed( l -> l.onPercGw1GridChanged( percGw1.grid ) );
	}

	public ValueSource getResGw1Type()
	{
		return resGw1.source;
	}

	public void setResGw1Type( ValueSource source )
	{
		if ( setSource( resGw1, source ) )
			changed( l -> l.onResGw1TypeChanged( source ) );
	}

	public String getResGw1Grid()
	{
		return resGw1.grid;
	}

	public void setResGw1Grid( String name )
	{
		if ( setGrid( resGw1, name ) )
			changed( l -> l.onResGw1GridChanged( resGw1.grid ) );
	}

	public ValueSource getMaxGw2Type()
	{
		return maxGw2.source;
	}

	public void setMaxGw2Type( ValueSource source )
	{
		if ( setSource( maxGw2, source ) )
			changed( l -> l.onMaxGw2TypeChanged( source ) );
	}

	public String getMaxGw2Grid()
	{
		return maxGw2.grid;
	}

	public void setMaxGw2Grid( String name )
	{
		if ( setGrid( maxGw2, name ) )
			changed( l -> l.onMaxGw2GridChanged( maxGw2.grid ) );
	}

	public ValueSource getPercGw2Type()
	{
		return percGw2.source;
	}

	public void setPercGw2Type( ValueSource source )
	{
		if ( setSource( percGw2, source ) )
			changed( l -> l.onPercGw2TypeChanged( source ) );
	}

	public String getPercGw2Grid()
	{
		return percGw2.grid;
	}

	public void setPercGw2Grid( String name )
	{
		if ( setGrid( percGw2, name ) )
			changed( l -> l.onPercGw2GridChanged( percGw2.grid ) );
	}

	public ValueSource getResGw2Type()
	{
		return resGw2.source;
	}

	public void setResGw2Type( ValueSource source )
	{
		if ( setSource( resGw2, source ) )
			changed( l -> l.onResGw2TypeChanged( source ) );
	}

	public String getResGw2Grid()
	{
		return resGw2.grid;
	}

	public void setResGw2Grid( String name )
	{
		if ( setGrid( resGw2, name ) )
			changed( l -> l.onResGw2GridChanged( resGw2.grid ) );
	}

	public ParamRange getSoil()
	{
		return soil;
	}

	/** Sets the initial soil storage from its text; -1 (and no change) when the text is no number. */
	public int setSoil( String text )
	{
		return setRange( soil, text, l -> l.onSoilChanged( soil ) );
	}

	public ParamRange getGw1()
	{
		return gw1;
	}

	/** Sets the initial groundwater 1 storage from its text; -1 (and no change) when the text is no number. */
	public int setGw1( String text )
	{
		return setRange( gw1, text, l -> l.onGw1Changed( gw1 ) );
	}

	public ParamRange getGw2()
	{
		return gw2;
	}

	/** Sets the initial groundwater 2 storage from its text; -1 (and no change) when the text is no number. */
	public int setGw2( String text )
	{
		return setRange( gw2, text, l -> l.onGw2Changed( gw2 ) );
	}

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

	private int setRange( ParamRange range, String text, Consumer<LossGroundwaterModelListener> callback )
	{
		String before = range.toString();
		int status = range.parse( text );
		if ( status != -1 && !before.equals( range.toString() ) )
			changed( callback );
		return status;
	}

	void addListener( LossGroundwaterModelListener listener )
	{
		synchronized ( listeners )
		{
			listeners.add( listener );
		}
	}

	void removeListener( LossGroundwaterModelListener listener )
	{
		synchronized ( listeners )
		{
			listeners.remove( listener );
		}
	}

	/** Marks the basin modified and tells the listeners. */
	private void changed( Consumer<LossGroundwaterModelListener> callback )
	{
		Basin basin = element == null ? null : element.getBasin();
		if ( basin != null )
			basin.setModified( true );
		List<LossGroundwaterModelListener> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		copy.forEach( callback );
	}
}
