package hms.gui.editor;

import hms.model.data.GageManager;
import hms.model.data.GageType;
import hms.model.data.gage.ChangeSource;
import hms.model.data.gage.GageListener;

/**
 * Listens to the project's gages for the {@link TwoDConnectionPanel}: a flow or stage gage added,
 * removed or renamed reloads the panel's choices of that kind.
 */
class StageEditor extends GageListener {

    /** Owning panel; null once disposed, so later calls fail and are ignored. */
    private TwoDConnectionPanel owner;

    final TwoDConnectionPanel panel;

    public StageEditor(TwoDConnectionPanel panel, TwoDConnectionPanel owner, GageManager gages) {
        super(gages);
        this.panel = panel;
        this.owner = owner;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.owner = null;
    }

    @Override
    public void gageAdded(ChangeSource change) {
        refresh(change);
    }

    @Override
    public void gageRemoved(ChangeSource change) {
        refresh(change);
    }

    @Override
    public void gageRenamed(String oldName, ChangeSource change) {
        refresh(change);
    }

    private void refresh(ChangeSource change) {
        try {
            if (change.getType() == GageType.FLOW_GAGE) {
                this.owner.refreshFlowGageChoices();
            } else if (change.getType() == GageType.STAGE_GAGE) {
                this.owner.refreshStageGageChoices();
            }
        } catch (NullPointerException npe) {
            // closed
        }
    }
}
