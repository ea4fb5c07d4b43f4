package hms.gui.results.animation;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.element.ComputeResult;
import hms.model.element.DataSelection;
import hms.model.data.DataListener2;
import hms.model.data.ModelRegistry;

import javax.swing.SwingUtilities;

class BasinChangeListener extends DataListener2 {
    final AnimationToolbar owner;

    BasinChangeListener(AnimationToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void onBasinProxyChanged(BasinModel bp, Class eventSource) {
        if (bp != null) {
            Basin m = bp.getBasinModel();

            final AnimationToolbar owner2 = this.owner;
            SwingUtilities.invokeLater(() -> owner2.updateEnabledState());

            // The tile listener is replaced only when the basin name differs. This keeps one
            // listener per basin and avoids rebuilding for the same basin.
            if (m != null && (this.owner.basinModel == null || !this.owner.basinModel.name().equals(m.name()))) {
                this.owner.basinModel = m;

                if (this.owner.basinTiles != null) {
                    // The old listener is detached first so tile deletions fire from one basin
                    // model only.
                    this.owner.basinTiles.detach();
                }
                this.owner.basinTiles = new BasinSelectionListener(this.owner, this.owner.basinModel);
            }
        }
        else {
            this.owner.basinModel = null;
            SwingUtilities.invokeLater(() -> {
                this.owner.variableCombo.setSelectedItem(Messages.getString("MainFrame_CurrentCompute_None"));
                this.owner.updateEnabledState();
                this.owner.setEnabled(false);
            });
        }
    }

    @Override
    public void onComputeChanged(ComputeResult r, Class eventSource) {
        // Delete the existing compute state listener
        if (this.owner.uiSync != null) {
            this.owner.uiSync.detach();
            this.owner.uiSync = null;
        }

        // Handle null (no compute selected) case
        if (r != null) {
            // Create a new compute state listener
            this.owner.uiSync = new ComputeStateListener(this.owner, (DataSelection)r);

            BasinModel bp = ModelRegistry.getInstance().getBasinProxy(r.getBasinName());

            this.owner.basinModel = bp == null ? null : bp.getBasinModel();

            // Update the components based on the new selection
            if (r.hasResults()) {
                // The basin handling and the combo refresh run later on the event thread, only
                // when results exist.
                SwingUtilities.invokeLater(() -> {
                    // the animation is prepared again from the chosen compute's results, not kept from the last one's
                    this.owner.stopAnimation();
                    this.owner.basinModel = null;
                    this.onBasinProxyChanged(bp, this.getClass());
                    this.owner.refreshComboItems();
                });
            }
        }
        else {
            // a deleted compute stops being current: nothing of it is offered or stepped any more
            this.owner.refreshLater();
        }
    }
}
