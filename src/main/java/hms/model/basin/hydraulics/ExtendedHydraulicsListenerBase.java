package hms.model.basin.hydraulics;

import hms.ParamRange;

/**
 * Base of the listeners on an ExtendedHydraulicsElement: those of HydraulicsListenerBase and the
 * activation and deactivation of the control's parts. The handlers do nothing here.
 */
public class ExtendedHydraulicsListenerBase extends HydraulicsListenerBase {

    public ExtendedHydraulicsListenerBase(ExtendedHydraulicsElement control) {
        super(control);
    }

    public void onElementActivated(ParamRange e) {
    }

    public void onElementDeactivated(ParamRange e) {
    }
}
