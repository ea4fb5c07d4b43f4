package hms.model.optimization;

/**
 * How a trial's local search moves its parameters: the univariate gradient (one parameter at a
 * time, a Newton step from the objective's first and second differences) or the Nelder and Mead
 * simplex.
 */
public enum SearchMethod {
	UNIVARIATE_GRADIENT,
	NELDER_MEAD
}
