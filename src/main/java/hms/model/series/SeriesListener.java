package hms.model.series;

import hms.model.montecarlo.EnsembleSpecification;
import hms.model.montecarlo.MonteCarloManager;
import hms.model.montecarlo.MonteCarloManagerObserver;

/**
 * Follows one series: an analysis added is told as a change of that analysis. Making one
 * registers it with the series; unregister takes it off again.
 */
public abstract class SeriesListener extends MonteCarloManagerObserver {
	protected SeriesListener(Series series) {
		super((MonteCarloManager) series);
	}

	@Override
	public void specificationAdded(EnsembleSpecification spec) {
		onSeriesChanged(spec instanceof SeriesEvent event ? event : null);
	}

	/** An analysis was added or changed; nothing by default. */
	public void onSeriesChanged(SeriesEvent event) {
	}

	/** The analysis of that old name took a new name; nothing by default. */
	public void onSeriesNameChanged(String oldName) {
	}

	/** The analysis given was the one of that old name; nothing by default. */
	public void onSeriesNamed(SeriesEvent event, String oldName) {
	}
}
