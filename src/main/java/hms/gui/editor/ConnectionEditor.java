package hms.gui.editor;

import hec.surface.MeshBoundaryType;

import hms.ParamRange;
import hms.model.basin.ConnectionLink;
import hms.model.basin.mesh.PairedDataListener;
import hms.model.basin.mesh.TwoDConnection;

import java.util.List;

/**
 * Listens to the 2D connection a {@link TwoDConnectionPanel} edits and shows its changes there:
 * a new name in the name row, new links in the downstream row, any other setting by reloading
 * the panel. The panel takes it off while it applies its own edits.
 */
class ConnectionEditor extends PairedDataListener {

    /** Owning panel; null once disposed, so later calls fail and are ignored. */
    private TwoDConnectionPanel owner;

    final TwoDConnectionPanel panel;

    public ConnectionEditor(TwoDConnectionPanel panel, TwoDConnectionPanel owner, TwoDConnection connection) {
        super(connection);
        this.panel = panel;
        this.owner = owner;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.owner = null;
    }

    @Override
    public void nameChanged(String newName) {
        try {
            this.owner.setConnectionName(newName);
        } catch (NullPointerException npe) {
            // closed
        }
    }

    @Override
    public void inputsChanged(List inputs) {
        refreshDownstream();
    }

    @Override
    public void downstreamLinkChanged(ConnectionLink link) {
        refreshDownstream();
    }

    @Override
    public void connectionTypeChanged(MeshBoundaryType type) {
        refresh();
    }

    @Override
    public void stageHydrographChanged(String gageName) {
        refresh();
    }

    @Override
    public void useInitialStageChanged(Boolean useInitialStage) {
        refresh();
    }

    @Override
    public void flowHydrographChanged(String gageName) {
        refresh();
    }

    @Override
    public void flowSlopeChanged(ParamRange slope) {
        refresh();
    }

    @Override
    public void ratingCurveChanged(String curveName) {
        refresh();
    }

    @Override
    public void normalDepthSlopeChanged(ParamRange slope) {
        refresh();
    }

    @Override
    public void baseflowRatioChanged(ParamRange ratio) {
        refresh();
    }

    private void refreshDownstream() {
        try {
            this.owner.populateDownstreamChoices();
            this.owner.refreshDownstream(false);
        } catch (NullPointerException npe) {
            // closed
        }
    }

    private void refresh() {
        try {
            this.owner.refreshAll();
        } catch (NullPointerException npe) {
            // closed
        }
    }
}
