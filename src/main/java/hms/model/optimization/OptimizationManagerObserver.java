package hms.model.optimization;

import hms.model.ManagerObserver;

/**
 * Told when a trial is added to, removed from or renamed in an optimization manager; it registers itself with the manager it
 * is made for, and unregister takes it off again.
 */
public abstract class OptimizationManagerObserver implements ManagerObserver {
	protected final OptimizationManager manager;

	protected OptimizationManagerObserver(OptimizationManager manager) {
		this.manager = manager;
		if (manager != null) {
			manager.addObserver(this);
		}
	}

	public void unregister() {
		if (manager != null) {
			manager.removeObserver(this);
		}
	}

	/** The same as unregister. */
	@Override
	public void detach() {
		unregister();
	}

	public abstract void optimizationAdded(Optimization optimization);

	/** A trial was removed or changed; nothing by default. */
	public void onOptimizationChanged(OptimizationEvent event) {
	}

	/** The trial of that old name took a new name; nothing by default. */
	public void onOptimizationNameChanged(String oldName) {
	}

	/** The trial given was the one of that old name; nothing by default. */
	public void onOptimizationNamed(OptimizationEvent event, String oldName) {
	}
}
