package hms.gui.editor;

import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;
import hms.model.data.paired.PairedDataManager;

/**
 * Listens to the project's paired data for the {@link TwoDConnectionPanel}: a stage-flow table
 * added, removed or renamed reloads the panel's rating curve choices.
 */
class RatingCurveEditor extends PairedDataEditor {

    /** Owning panel; null once disposed, so later calls fail and are ignored. */
    private TwoDConnectionPanel owner;

    final TwoDConnectionPanel panel;

    public RatingCurveEditor(TwoDConnectionPanel panel, TwoDConnectionPanel owner, PairedDataManager manager) {
        super(manager);
        this.panel = panel;
        this.owner = owner;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.owner = null;
    }

    @Override
    public void addPairedData(PairedData pData) {
        refresh(pData);
    }

    @Override
    public void removePairedData(PairedData pData) {
        refresh(pData);
    }

    @Override
    public void replacePairedData(String oldPath, PairedData newData) {
        refresh(newData);
    }

    private void refresh(PairedData data) {
        try {
            // only stage-flow tables are rating curves
            if (data.getType() == PairedDataType.STAGE_FLOW_TABLE) {
                this.owner.refreshRatingCurveChoices();
            }
        } catch (NullPointerException npe) {
            // closed
        }
    }
}
