package hms.model.montecarlo;

/**
 * A Monte Carlo uncertainty analysis as the 001 code sees it (compute combo, data-source table):
 * its name. MonteCarloAnalysis is the one class behind it.
 */
public interface EnsembleSpecification {
	String getName();
}
