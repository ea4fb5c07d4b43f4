package hms.model.optimization;

/**
 * An optimization trial as the 002 code sees it (animation toolbar, Markov tables): its name,
 * its search method, whether it has computed, and the store its results went to. Trial is the one
 * class behind it.
 */
public interface OptimizationEvent {
	String getName();

	OptimizationType getMethod();

	boolean isComplete();

	String getResultsPath();
}
