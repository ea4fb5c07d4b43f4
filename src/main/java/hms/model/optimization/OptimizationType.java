package hms.model.optimization;

/** The search method of a trial as the 002 code names it (OptimizationEvent.getMethod). */
public enum OptimizationType {
	LOCAL,
	MARKOV
}
