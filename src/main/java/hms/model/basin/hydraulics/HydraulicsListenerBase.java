package hms.model.basin.hydraulics;

import hec.heclib.util.HecTime;
import hms.ParamRange;

/**
 * Base of the listeners on a hydraulic control (HydraulicsElement): it registers itself with the
 * control when made and dispose takes it off again. The handlers do nothing here; a subclass
 * overrides those it needs.
 */
public class HydraulicsListenerBase {

    private HydraulicsElement control;

    public HydraulicsListenerBase(HydraulicsElement control) {
        this.control = control;
        if (control != null) {
            control.addHydraulicsListener(this);
        }
    }

    /** Takes the listener off its control; later calls do nothing. */
    public void dispose() {
        if (control != null) {
            control.removeHydraulicsListener(this);
            control = null;
        }
    }

    /** The control was switched on (true) or off. */
    public void onStateChanged(boolean newState) {
    }

    /** A part was added to the control. */
    public void onElementAdded(ParamRange e) {
    }

    /** A part was removed from the control. */
    public void onElementRemoved(ParamRange e) {
    }

    /** A part of the control changed. */
    public void onElementUpdated(ParamRange e) {
    }

    /** A part of the control moved to another place among its parts. */
    public void onElementMoved(ParamRange e) {
    }

    public void onElementEnabled(ParamRange e) {
    }

    public void onElementDisabled(ParamRange e) {
    }

    public void onElementLocked(ParamRange e) {
    }

    /** A part of the control was set back to its defaults. */
    public void onElementReset(ParamRange e) {
    }

    /** The control was renamed. */
    public void onNameChanged(String newName) {
    }

    public void onParameterChanged(HydraulicsParameterEvent event) {
    }

    public void onStructureChanged(HydraulicsStructureEvent event) {
    }

    /** The time of the control's data changed. */
    public void onTimeChanged(HecTime time) {
    }
}
