package hms.model.basin.erosion;

import hms.ParamRange;
import hms.model.ModelListener;

/**
 * Receives change notifications from a USGS emergency assessment erosion method.
 */
public class EmergencyErosionListener extends ModelListener {

    /**
     * Every hook does nothing by default; subclasses override only the changes they track. Each
     * hook receives the changed parameter object itself.
     */
    public EmergencyErosionListener(UsgsEmergencyErosion bsc) {
        super(bsc);
    }

    /**
     * Called when the total burn area has changed.
     */
    public void onTotalBurnAreaChanged(ParamRange event) {

    }

    /**
     * Called when the relief has changed.
     */
    public void onReliefChanged(ParamRange param) {

    }

    public void onFlowRateThresholdChanged(ParamRange param) {

    }
}
