package hms.model.basin.erosion;

import java.util.List;

/**
 * The elements a subbasin's erosion settings are chosen for (ErosionProperties.getSelectionContext);
 * the erosion editors' element listeners watch it, and sediment routing is given it with the load
 * it routes. It finds the basin's elements by name and by erosion method and tells its listeners
 * (ElementListener) when an element's erosion settings change.
 */
public interface ElementSelectionContext
{
	/** The element of the name; null when the basin has none. */
	Object getElement( String name );

	/** The subbasins of the names given that use the erosion method, in the order of the names. */
	List getSelectedElements( List<String> names, ErosionMethod method );

	/** The basin's subbasins that use the erosion method, in creation order. */
	List getAllElements( ErosionMethod method );

	void addElementListener( ElementListener listener );

	void removeElementListener( ElementListener listener );
}
