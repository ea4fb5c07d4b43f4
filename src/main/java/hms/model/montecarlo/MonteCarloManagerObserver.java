package hms.model.montecarlo;

import hms.model.ManagerObserver;

/**
 * Told when an analysis is added to or removed from a Monte Carlo manager; it registers itself with the manager it
 * is made for, and unregister takes it off again.
 */
public abstract class MonteCarloManagerObserver implements ManagerObserver {
	protected final MonteCarloManager manager;

	protected MonteCarloManagerObserver(MonteCarloManager manager) {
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

	public abstract void specificationAdded(EnsembleSpecification spec);

	/** The analysis of that name was removed; nothing by default. */
	public void specificationRemoved(String name) {
	}
}
