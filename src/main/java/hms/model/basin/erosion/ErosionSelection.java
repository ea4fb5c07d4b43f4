package hms.model.basin.erosion;

import hms.ParamRange;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.sediment.MusleModel;
import hms.model.basin.sediment.MusleModelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The subbasins of a basin as an erosion editor selects them (by name and by erosion method).
 * It watches the MUSLE parameters of the subbasins it has listed and tells its element listeners
 * the name of a subbasin whose parameters changed.
 */
public class ErosionSelection implements ElementSelectionContext
{
	private final Basin basin;
	private final List<ElementListener> listeners = new ArrayList<>();
	private final List<MusleModelListener> watched = new ArrayList<>();

	public ErosionSelection( Basin basin )
	{
		this.basin = basin;
	}

	@Override
	public Object getElement( String name )
	{
		return basin.getElement( name );
	}

	@Override
	public List getSelectedElements( List<String> names, ErosionMethod method )
	{
		List<Subbasin2> list = new ArrayList<>();
		for ( String name : names )
		{
			if ( basin.getElement( name ) instanceof Subbasin2 sub && sub.getErosionMethod() == method )
				list.add( watch( sub ) );
		}
		return list;
	}

	@Override
	public List getAllElements( ErosionMethod method )
	{
		List<Subbasin2> list = new ArrayList<>();
		for ( Object element : basin.getElements() )
		{
			if ( element instanceof Subbasin2 sub && sub.getErosionMethod() == method )
				list.add( watch( sub ) );
		}
		return list;
	}

	/** Listens to the subbasin's MUSLE parameters (once). */
	private synchronized Subbasin2 watch( Subbasin2 sub )
	{
		if ( sub.getErosionModel() instanceof MusleModel model
			&& watched.stream().noneMatch( l -> l instanceof Watcher w && w.model == model ) )
			watched.add( new Watcher( model, sub.getName() ) );
		return sub;
	}

	@Override
	public void addElementListener( ElementListener listener )
	{
		synchronized ( listeners )
		{
			listeners.add( listener );
		}
	}

	/** Takes the listener off; with the last one gone the subbasins are no longer watched. */
	@Override
	public void removeElementListener( ElementListener listener )
	{
		boolean last;
		synchronized ( listeners )
		{
			listeners.remove( listener );
			last = listeners.isEmpty();
		}
		if ( last )
		{
			synchronized ( this )
			{
				watched.forEach( MusleModelListener::detach );
				watched.clear();
			}
		}
	}

	private void fire( String name )
	{
		List<ElementListener> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		copy.forEach( l -> l.elementChanged( name ) );
	}

	/** Tells the selection's listeners of a change of one subbasin's MUSLE parameters. */
	private final class Watcher extends MusleModelListener
	{
		final MusleModel model;
		final String name;

		Watcher( MusleModel model, String name )
		{
			super( model );
			this.model = model;
			this.name = name;
		}

		@Override
		public void onErodibilityChanged( ParamRange value )
		{
			fire( name );
		}

		@Override
		public void onSlopeChanged( ParamRange value )
		{
			fire( name );
		}

		@Override
		public void onCoverChanged( ParamRange value )
		{
			fire( name );
		}

		@Override
		public void onErosionControlChanged( ParamRange value )
		{
			fire( name );
		}
	}
}
