/*
 * Passes each channel change of a kinematic wave route (length, width, side slope, number of
 * subreaches, shape) to a KinematicReachPanel, which reloads the matching fields. After detach,
 * the panel reference is null, so any callback that still arrives does nothing.
 */
package hms.gui.basin;

import hms.ParamRange;
import hms.model.basin.CrossSectionShape;
import hms.model.basin.kwave.KWaveChannelAdapter;
import hms.model.basin.kwave.KinematicWaveRoute;

/**
 * Hands the changes of a kinematic wave reach's channel (length, width, side slope, subreaches,
 * shape) to its panel, which shows the new values.
 */
class RouteObserver extends KWaveChannelAdapter {

    private KinematicReachPanel panel;

    RouteObserver(KinematicReachPanel owner, KinematicReachPanel panel, KinematicWaveRoute route) {
        super(route);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        // Cleared after the adapter detaches, so a late callback finds no panel and skips its
        // update.
        panel = null;
    }

    @Override
    public void onLengthSet(ParamRange value) {
        if (panel != null) {
            panel.updateLengthText();
        }
    }

    @Override
    public void onWidthSet(ParamRange value) {
        if (panel != null) {
            // Width and side slope changes share the same refresh of the dimension fields.
            panel.updateDimensionValues(false);
        }
    }

    @Override
    public void onSideSlopeSet(ParamRange value) {
        if (panel != null) {
            panel.updateDimensionValues(false);
        }
    }

    @Override
    public void onNumberStepsSet(ParamRange value) {
        if (panel != null) {
            panel.updateSubreachSpinner();
        }
    }

    @Override
    public void onShapeSet(CrossSectionShape shape) {
        if (panel != null) {
            panel.syncShape(false);
        }
    }
}
