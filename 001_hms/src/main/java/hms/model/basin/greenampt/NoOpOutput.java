/*
 * Listener for gridded Green-Ampt input whose text, pattern and variable callbacks all have empty
 * bodies and record nothing.
 */
package hms.model.basin.greenampt;

import hms.SeriesType;

public class NoOpOutput extends LossParameterListener {

    public NoOpOutput(GriddedGreenAmptInput i) {
        super(i);
    }

    public void onTitleSet(String n) {}

    public void onSubtitleSet(String n) {}

    public void onCommentSet(String n) {}

    public void onFooterSet(String n) {}

    public void onNoteSet(String n) {}

    public void onRemarkSet(String n) {}

    public void onPatternSet(SeriesType r) {}

    public void onTagSet(String n) {}

    /**
     * Ignores the variable as well, leaving no trace of any event.
     */
    public void onVariableSet(InitialVariable ivt) {}

}
