package hms.model.data;

import hms.model.element.ComputeResult;

/**
 * Hears the current compute specification of the model registry change, under the name
 * specificationChanged. Making one adds it to the registry; dispose takes it off again.
 */
public class ComputeSpecificationAdapter extends DataListener2 {
	public ComputeSpecificationAdapter() {
		super();
	}

	public void dispose() {
		detach();
	}

	/** The current compute specification changed; nothing by default. */
	public void specificationChanged(ComputeResult specification, Class<?> from) {
	}

	@Override
	public void onComputeChanged(ComputeResult compute, Class eventSource) {
		specificationChanged(compute, eventSource);
	}
}
