/*
 * Base listener whose callbacks do nothing, one for each kind of SedimentModel change; subclasses
 * override the ones they need. It registers itself with the model when built and unregisters
 * through detach.
 */
package hms.model.basin;

import hms.model.basin.sediment2.FallVelocityMethod;
import hms.model.basin.sediment2.HinderedSettling;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.TransportPotential;

public class SedimentListener {
	private SedimentModel sediment;

	/**
	 * Registers during construction, so sediment must be non-null, and events reach this object
	 * from then on.
	 */
	public SedimentListener(SedimentModel sediment) {
		this.sediment = sediment;
		this.sediment.addListener(this);
	}

	/**
	 * A second call finds sediment null and does nothing. SedimentModel.dispose calls this for
	 * every listener.
	 */
	public void detach() {
		if (this.sediment != null) {
			this.sediment.removeListener(this);
			this.sediment = null;
		}
	}

	public void onTransportChanged(TransportPotential newValue) {
	}

	public void onQualityRoutingChanged(boolean newValue) {
	}

	public void onCohesiveTransportChanged(TransportPotential newValue) {
	}

	public void onCohesiveOptionChanged(boolean newValue) {
	}

	public void onGradingChanged(ProjectTemperatureMethod newValue) {
	}

	public void onSedimentRoutingChanged(boolean newValue) {
	}

	public void onFallVelocityChanged(FallVelocityMethod newValue) {
	}

	public void onHinderedSettlingChanged(HinderedSettling newValue) {
	}
}
