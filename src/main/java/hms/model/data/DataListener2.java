package hms.model.data;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.element.ComputeResult;
import hms.terrain.TerrainData;

import java.util.Set;

/**
 * A registry listener that hears only the basin model and compute selection changes, under the
 * names onBasinProxyChanged and onComputeChanged; making one adds it to the model registry, and
 * detach takes it off again.
 */
public abstract class DataListener2 implements RegistryListener {
	protected DataListener2() {
		ModelRegistry.addListener(this);
	}

	public void detach() {
		ModelRegistry.removeListener(this);
	}

	/** The current basin model changed; nothing by default. */
	public void onBasinProxyChanged(BasinModel basin, Class eventSource) {
	}

	/** The current compute changed; nothing by default. */
	public void onComputeChanged(ComputeResult compute, Class eventSource) {
	}

	@Override
	public void onComputeSpecificationChanged(ComputeResult compute, Class<?> from) {
		onComputeChanged(compute, from);
	}

	@Override
	public void onBasinChanged(BasinModel basin, Class<?> from) {
		onBasinProxyChanged(basin, from);
	}

	@Override
	public void onDataSourceChanged(TerrainData dataSource, Class<?> from) {
	}

	@Override
	public void onSelectionChanged(Object selection, Class<?> from) {
	}

	@Override
	public void onMeteorologyChanged(Object meteorology) {
	}

	@Override
	public void onBasinIdChanged(String basinId, Class<?> from) {
	}

	@Override
	public void onMetNameChanged(String metName, Class<?> from) {
	}

	@Override
	public void onSelectedItemsChanged(Set<BasinElement> items, Class<?> from) {
	}
}
