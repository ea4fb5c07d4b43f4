package hms.model.basin.erosion;

/**
 * The elements a subbasin's erosion settings are chosen for (ErosionProperties.getSelectionContext);
 * the erosion editors' element listeners watch it, and sediment routing is given it with the load
 * it routes.
 */
public interface ElementSelectionContext
{
}
