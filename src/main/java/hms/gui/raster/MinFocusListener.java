package hms.gui.raster;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Shows the min row's Apply and Reset buttons of a {@link RasterSymbologyPanel} while its min
 * field has the focus, and hides them again when the field is left with no edit to apply.
 */
class MinFocusListener implements FocusListener {

    private final RasterSymbologyPanel owner;

    MinFocusListener(RasterSymbologyPanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.minButtonPanel.setExpanded(true);
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (!MaxValueField.hasPendingEdit(owner.minButtonPanel)) {
            owner.minButtonPanel.setExpanded(false);
        }
    }
}
