package hms.model.series;

import hms.model.montecarlo.MonteCarloManagerObserver;

/**
 * A series of analyses whose additions observers can follow (the project's Monte Carlo manager,
 * as the animation toolbar watches it).
 */
public interface Series {
	void addObserver(MonteCarloManagerObserver observer);

	void removeObserver(MonteCarloManagerObserver observer);
}
