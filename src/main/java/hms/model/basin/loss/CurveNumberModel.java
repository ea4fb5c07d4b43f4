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
 * The curve-number loss of a subbasin as its loss tab edits it: where the curve numbers come from
 * (a state grid, or values specified for the element), the name of the curve-number grid, and the
 * ratio and factor the curve numbers are scaled by. A setter that changes a setting marks the
 * basin modified and tells the CurveNumberModelListeners.
 */
public class CurveNumberModel
{
	private final BasinLink element;
	private final List<CurveNumberModelListener> listeners = new ArrayList<>();
	private ValueSource curveNumberSource = ValueSource.STATE_GRID;
	private String curveNumberGrid = "";
	private final ParamRange ratio = new ParamRange( 0.0, Double.MAX_VALUE, 3, Dimension2.NON_DIMENSIONAL, "", "" );
	private final ParamRange factor = new ParamRange( 0.0, Double.MAX_VALUE, 3, Dimension2.NON_DIMENSIONAL, "", "" );

	public CurveNumberModel( BasinLink element )
	{
		this.element = element;
	}

	/** The subbasin whose loss this is. */
	public BasinLink getElement()
	{
		return element;
	}

	public String getElementName()
	{
		return element == null ? "" : element.getName();
	}

	public ValueSource getCurveNumberSource()
	{
		return curveNumberSource;
	}

	public void setCurveNumberSource( ValueSource source )
	{
		if ( source == null || source == curveNumberSource )
			return;
		curveNumberSource = source;
		changed( l -> l.curveNumberSourceChanged( source ) );
	}

	public String getCurveNumberGrid()
	{
		return curveNumberGrid;
	}

	public void setCurveNumberGrid( String grid )
	{
		String name = grid == null ? "" : grid;
		if ( Objects.equals( name, curveNumberGrid ) )
			return;
		curveNumberGrid = name;
		changed( l -> l.gridChanged( name ) );
	}

	public ParamRange getRatio()
	{
		return ratio;
	}

	/** Sets the ratio from its text; -1 (and no change) when the text is no number. */
	public int setRatio( String text )
	{
		return setRange( ratio, text, l -> l.ratioChanged( ratio ) );
	}

	public ParamRange getFactor()
	{
		return factor;
	}

	/** Sets the factor from its text; -1 (and no change) when the text is no number. */
	public int setFactor( String text )
	{
		return setRange( factor, text, l -> l.factorChanged( factor ) );
	}

	private int setRange( ParamRange range, String text, Consumer<CurveNumberModelListener> callback )
	{
		String before = range.toString();
		int status = range.parse( text );
		if ( status != -1 && !before.equals( range.toString() ) )
			changed( callback );
		return status;
	}

	void addListener( CurveNumberModelListener listener )
	{
		synchronized ( listeners )
		{
			listeners.add( listener );
		}
	}

	void removeListener( CurveNumberModelListener listener )
	{
		synchronized ( listeners )
		{
			listeners.remove( listener );
		}
	}

	/** Marks the basin modified and tells the listeners. */
	private void changed( Consumer<CurveNumberModelListener> callback )
	{
		Basin basin = element == null ? null : element.getBasin();
		if ( basin != null )
			basin.setModified( true );
		List<CurveNumberModelListener> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		copy.forEach( callback );
	}
}
