package hms.model.basin.erosion;

import hec.heclib.util.HecTime;

import hms.ParamRange;
import hms.model.ModelListener;

/**
 * Receives change notifications from a USGS long-term erosion method.
 */
public class LongTermErosionListener extends ModelListener {

    /**
     * Every hook does nothing by default; subclasses override the ones they need. Each receives
     * the changed object itself.
     */
    public LongTermErosionListener(LongTermErosion bsc) {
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

    /**
     * Receives the stored burn date, with its time already set to 1200.
     */
    public void onBurnDateChanged(HecTime burnDate) {

    }

    public void onFlowRateThresholdChanged(ParamRange param) {

    }

}
