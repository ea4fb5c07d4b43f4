package hms.gui.editor;

import hms.model.basin.BasinAdapter;
import hms.model.basin.Subbasin2;

/**
 * Follows the subbasin whose 2-D compute settings a {@link ComputeSettingsPanel} edits: a rename
 * of the subbasin is shown on the panel. {@link #detach()} stops it.
 */
class ComputeSettingsWatcher extends BasinAdapter {

    private ComputeSettingsPanel panel;

    ComputeSettingsWatcher(ComputeSettingsPanel owner, ComputeSettingsPanel panel, Subbasin2 subbasin) {
        super(subbasin);
        this.panel = panel;
    }

    @Override
    public void nameChanged(String oldName, String newName) {
        ComputeSettingsPanel p = panel;
        if (p != null) {
            p.elementRenamed(newName);
        }
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }
}
