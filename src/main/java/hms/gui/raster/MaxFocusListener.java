package hms.gui.raster;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Shows the max row's Apply and Reset buttons of a {@link RasterSymbologyPanel} while its max
 * field has the focus, and hides them again when the field is left with no edit to apply.
 */
class MaxFocusListener implements FocusListener {

    private final RasterSymbologyPanel owner;

    MaxFocusListener(RasterSymbologyPanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.maxButtonPanel.setExpanded(true);
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (!MaxValueField.hasPendingEdit(owner.maxButtonPanel)) {
            owner.maxButtonPanel.setExpanded(false);
        }
    }
}
