/*
 * Base listener whose empty callbacks receive a ComputationPoint's variable and graph events. The
 * constructor registers it with the point, and detach unregisters it and clears the reference, so
 * a second detach does nothing.
 */
package hms.model.basin;

public class ComputationPointListener {

	private ComputationPoint computationPoint;

	public ComputationPointListener(ComputationPoint computationPoint) {
		this.computationPoint = computationPoint;
    this.computationPoint.addListener(this);
	}

	public void detach() {
    if (computationPoint != null) {
      computationPoint.removeListener(this);
      computationPoint = null;
    }
	}

	/**
	 * Throws NullPointerException after detach, because the point reference is null by then.
	 */
	public String getName() {
		return computationPoint.getElement().getName();
	}

	public void onParameterAdded(CalibrationVariable variable, int parameterSet) {
	}

	public void onParameterRemoved(CalibrationVariable variable, int parameterSet) {
	}

	public void onParameterDetached(CalibrationVariable variable, int parameterSet) {
  }

	public void onGraphAdded(ComputationGraph graph) {
	}

	public void onGraphRemoved(ComputationGraph graph) {
	}

	public void onGraphChanged(ComputationGraph graph) {
	}

}
