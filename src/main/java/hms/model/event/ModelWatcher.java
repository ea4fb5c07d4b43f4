package hms.model.event;

import hms.model.Parameter2;

/**
 * Follows the parameter changes of an observable model: it adds itself to the model when made and
 * removes itself on dispose; onModelChange hears each changed parameter.
 */
public abstract class ModelWatcher {
	private final ObservableModel model;

	protected ModelWatcher(ObservableModel model) {
		this.model = model;
		model.addWatcher(this);
	}

	/** A parameter of the model changed. */
	public abstract void onModelChange(Parameter2<?> parameter);

	/** Stops following the model. */
	public void dispose() {
		model.removeWatcher(this);
	}
}
