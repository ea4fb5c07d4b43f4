/*
 * Listens to the subbasin's network for renames and, when the new name matches the watched
 * subbasin's name, queues a title update for the given collector panel on the Swing event thread.
 */
package hms.gui.basin;

import hms.model.basin.Subbasin2;

import javax.swing.SwingUtilities;

/** Shows the subbasin's new name on a collector tab when the subbasin is renamed. */
class BasinListener extends hms.model.basin.BasinListener {

    final BasinCollectPanel owner;
    private BasinCollectPanel panel;
    private final Subbasin2 subbasin;

    BasinListener(BasinCollectPanel owner, BasinCollectPanel panel, Subbasin2 subbasin) {
        super(subbasin.getNetwork());
        this.owner = owner;
        this.panel = panel;
        this.subbasin = subbasin;
    }

    @Override
    public void release() {
        super.release();
        // With panel cleared, later rename events skip the update.
        panel = null;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        BasinCollectPanel target = panel;
        if (target != null && newName != null && newName.equals(subbasin.getName())) {
            SwingUtilities.invokeLater(() -> {
                // Checked again on the event thread, since the panel may be released after the
                // task was queued.
                if (!target.released) {
                    target.titleLabel.setText(newName);
                }
            });
        }
    }
}
