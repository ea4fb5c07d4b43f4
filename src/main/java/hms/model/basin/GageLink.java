package hms.model.basin;

import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.reach.ReachIndex;
import hms.model.element.ElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of a basin's elements under the names callers use for it: the network (nodes, hydrologic
 * order), the element registry (find, by kind), the element order (positions) and the notifier
 * (suspend and resume the basin's listener events). Every call reads the basin as it is now.
 */
public class GageLink
{
	private final Basin basin;

	public GageLink( Basin basin )
	{
		this.basin = basin;
	}

	public List<BasinElement4> getNodes()
	{
		return basin.getElements();
	}

	public List<BasinElement4> getElements()
	{
		return basin.getElements();
	}

	public List<BasinElement4> getElements( ElementType type )
	{
		return basin.getElements( type );
	}

	public List<BasinElement4> getElementsOfType( ElementType type )
	{
		return basin.getElements( type );
	}

	public List<String> getElementNames()
	{
		return basin.getElementNames();
	}

	public List<BasinElement4> getHydrologicOrder()
	{
		return basin.getHydrologicOrder();
	}

	public <T extends BasinElement4> T getElement( String name )
	{
		return basin.getElement( name );
	}

	public <T extends BasinElement4> T findElement( String name )
	{
		return basin.getElement( name );
	}

	/** The element's position in basin order; -1 when it is not in the basin. */
	public int positionOf( BasinElement4 element )
	{
		return basin.getElements().indexOf( element );
	}

	/** The stream reaches of the basin's delineation. */
	public ReachIndex getStreams()
	{
		return basin.getDelineation().getIndex();
	}

	public void suspendEvents()
	{
		basin.suspendEvents();
	}

	public void resumeEvents()
	{
		basin.resumeEvents();
	}

	public void suspend()
	{
		basin.suspendEvents();
	}

	public void resume()
	{
		basin.resumeEvents();
	}

	/** Asks the basin's map views to redraw the layer ("Icons" after an element moved). */
	public void refresh( String layer )
	{
		basin.refreshLayer( layer );
	}

	/** The basin's subbasins that use the transform method. */
	public List<Subbasin2> getSubbasins( TransformMethod method )
	{
		List<Subbasin2> subbasins = new ArrayList<>();
		for ( BasinElement4 element : basin.getElements() )
		{
			if ( element instanceof Subbasin2 && method.equals( ( (Subbasin2)element ).getTransformMethod() ) )
				subbasins.add( (Subbasin2)element );
		}
		return subbasins;
	}

	/**
	 * Cleans up a basin that is done with (the output basin of a compute): disposes every
	 * element and empties the network, as the basin does when its model closes.
	 */
	public void cleanup()
	{
		basin.releaseReferences();
	}
}
