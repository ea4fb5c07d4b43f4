package hms.gui;

import hms.model.forecast.ForecastEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameter adjustments a forecast offers in the explorer's popup: the loss, transform,
 * baseflow and route methods it adjusts (by name) and the reservoirs whose releases it sets,
 * taken from the forecast entry (read from its basin model) when built.
 */
public class ForecastAdjustments {

	private final List<String> lossParameters;
	private final List<String> transformParameters;
	private final List<String> baseflowParameters;
	private final List<String> routeParameters;
	private final List<String> reservoirs;

	private ForecastAdjustments(Builder builder) {
		ForecastEntry entry = builder.entry;
		entry.readAdjustments();
		lossParameters = new ArrayList<>(entry.getLossParameters());
		transformParameters = new ArrayList<>(entry.getTransformParameters());
		baseflowParameters = new ArrayList<>(entry.getBaseflowParameters());
		routeParameters = new ArrayList<>(entry.getRoutingParameters());
		reservoirs = new ArrayList<>(entry.getReservoirs());
	}

	public static Builder builder() {
		return new Builder();
	}

	public List<String> getLossParameters() {
		return lossParameters;
	}

	public List<String> getTransformParameters() {
		return transformParameters;
	}

	public List<String> getBaseflowParameters() {
		return baseflowParameters;
	}

	public List<String> getRouteParameters() {
		return routeParameters;
	}

	public List<String> getReservoirs() {
		return reservoirs;
	}

	/** Whether any group, reservoirs included, has something to adjust. */
	public boolean hasParameters() {
		return !lossParameters.isEmpty() || !transformParameters.isEmpty() || !baseflowParameters.isEmpty()
				|| !routeParameters.isEmpty() || !reservoirs.isEmpty();
	}

	/** Builds the adjustments of one forecast entry. */
	public static class Builder {
		private ForecastEntry entry;

		public Builder forEntry(ForecastEntry entry) {
			this.entry = entry;
			return this;
		}

		public ForecastAdjustments build() {
			return new ForecastAdjustments(this);
		}
	}
}
