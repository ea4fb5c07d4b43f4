package hms.model.data;

import hms.model.element.ComputeResult;

/**
 * Hears the current compute of the model registry change, under the name computeChanged (the new
 * compute, null when none, and the class that made the change). Making one adds it to the
 * registry; detach takes it off again.
 */
public class ComputeAdapter extends DataListener2 {
	public ComputeAdapter() {
		super();
	}

	/** The current compute changed; nothing by default. */
	public void computeChanged(ComputeResult compute, Class<?> from) {
	}

	@Override
	public void onComputeChanged(ComputeResult compute, Class eventSource) {
		computeChanged(compute, eventSource);
	}
}
