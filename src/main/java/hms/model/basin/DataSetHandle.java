package hms.model.basin;

import hms.model.data.DataGage;
import hms.model.data.DataSetListener;

/**
 * The hold an element's observed-data computation (BasinDataComputation) keeps on the gage it
 * reads: new data in the gage mark the element's results out of date until it computes again.
 */
public class DataSetHandle extends DataSetListener {
    private BasinElement4 element;

    public DataSetHandle(BasinElement4 element, DataGage gage) {
        super(gage);
        this.element = element;
    }

    public DataGage getGageData() {
        return getGage();
    }

    @Override
    public void onDataReset() {
        if (element != null) {
            element.setComputedState(ComputeState.NOT_COMPUTED);
        }
    }

    @Override
    public void release() {
        super.release();
        element = null;
    }
}
