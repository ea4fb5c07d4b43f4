/*
 * Loss-parameter listener whose callbacks all do nothing, so it can be attached to a gridded
 * deficit-constant input to take every label, series and record event and keep none of them.
 */
package hms.model.basin.greenampt;

import hms.ParamRange;
import hms.SeriesType;

public class NoOpRecorder extends LossParameterListener {

    public NoOpRecorder(GriddedDeficitConstantInput i) {
        super(i);
    }

    /**
     * Every handler below is empty and keeps no state, so calls may come in any order.
     */
    public void onLabelSet(String name) {}

    public void onSourceSet(String source) {}

    public void onNameSet(String name) {}

    public void onUnitsSet(String units) {}

    public void onRecordUpdate(ParamRange interval) {}

    public void onRecordClose(ParamRange interval) {}

    public void onRecordStart(ParamRange interval) {}

    public void onRecordEnd(ParamRange interval) {}

    public void onSeriesStart(SeriesType series) {}

    public void onNoteSet(String note) {}

    public void onSeriesEnd(SeriesType series) {}

    public void onStampSet(String s) {}

    public void onSeriesUpdate(SeriesType series) {}

    public void onTagSet(String tag) {}

}
