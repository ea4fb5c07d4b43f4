package hms.model.optimization;

/** How a trial searches parameters: a local search or a Markov-chain (Monte Carlo) search. */
public enum AnalysisMethod {
	LOCAL,
	MARKOV
}
