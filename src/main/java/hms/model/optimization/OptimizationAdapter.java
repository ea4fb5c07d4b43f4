package hms.model.optimization;

/**
 * An optimization manager observer that takes no note of added trials, for listeners that only
 * follow changes and renames.
 */
public abstract class OptimizationAdapter extends OptimizationManagerObserver {
	protected OptimizationAdapter(OptimizationManager manager) {
		super(manager);
	}

	@Override
	public void optimizationAdded(Optimization optimization) {
	}
}
