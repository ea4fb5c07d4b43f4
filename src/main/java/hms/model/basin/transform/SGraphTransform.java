package hms.model.basin.transform;

/** A subbasin's S-graph transform component: the basin tables split its subbasins by its method. */
public interface SGraphTransform
{
	SGraphMethod getMethod();
}
