package hms.model.data;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.element.ComputeResult;
import hms.terrain.TerrainData;

import java.util.Set;

/**
 * Told by ModelRegistry when one of the current selections changes: the compute, the terrain
 * data, the basin selection, the basin model, the meteorology, the basin id, the met name or the
 * selected elements. Each call gets the new value and the class that made the change (the
 * meteorology call only the value). The selection and the meteorology are passed as the objects
 * the registry holds.
 */
public interface RegistryListener {
	void onComputeSpecificationChanged(ComputeResult compute, Class<?> from);

	void onDataSourceChanged(TerrainData dataSource, Class<?> from);

	void onSelectionChanged(Object selection, Class<?> from);

	void onBasinChanged(BasinModel basin, Class<?> from);

	void onMeteorologyChanged(Object meteorology);

	void onBasinIdChanged(String basinId, Class<?> from);

	void onMetNameChanged(String metName, Class<?> from);

	void onSelectedItemsChanged(Set<BasinElement> items, Class<?> from);
}
