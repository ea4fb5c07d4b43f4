package hms.model.basin.erosion;

/**
 * The erosion settings of a subbasin (Subbasin2.getErosionProperties): the erosion method, the
 * sediment classes of the basin's computation and the elements the erosion settings apply to.
 */
public interface ErosionProperties
{
	ErosionMethod getMethod();

	ComputeSettings getComputeSettings();

	ElementSelectionContext getSelectionContext();
}
