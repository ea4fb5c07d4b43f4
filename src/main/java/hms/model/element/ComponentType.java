package hms.model.element;

/**
 * The kind of a compute: a simulation run, an optimization trial, a forecast, a depth-area
 * analysis, an uncertainty (Monte Carlo) analysis, a frequency or an ensemble analysis.
 * 003 calls this type ComputeKind, 001 AnalysisType (both in hms.model.project).
 */
public enum ComponentType {
	RUN,
	TRIAL,
	FORECAST,
	DEPTH_AREA,
	MONTE_CARLO,
	FREQUENCY_ANALYSIS,
	ENSEMBLE_ANALYSIS
}
