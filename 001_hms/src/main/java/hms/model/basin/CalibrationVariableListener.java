/*
 * Base listener whose callbacks for a CalibrationVariable's initial and limit changes are empty;
 * the constructor registers it with the variable, and detach unregisters it once and clears owner.
 */
package hms.model.basin;

public class CalibrationVariableListener {

	private CalibrationVariable owner;

	public CalibrationVariableListener(CalibrationVariable owner) {
		this.owner = owner;
		this.owner.addListener(this);
	}

  public void detach() {
    if (this.owner != null) {
      this.owner.removeListener(this);
      this.owner = null;
    }
  }

	public CalibrationVariable getOwner() {
		return owner;
	}

	public void onInitialChanged(hms.ParameterValue initial) {
	}

	public void onMaximumChanged(hms.ParameterValue maximum) {
	}

	public void onMinimumChanged(hms.ParameterValue minimum) {
	}

}
