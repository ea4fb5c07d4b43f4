package hms.gui.button;

import hms.gui.chooser.ChooserButton;

import java.awt.Component;

/** The browse button beside a gage selector (see {@link ChooserButton}). */
public class GageChooserButton extends ChooserButton {

    public GageChooserButton(Component selector) {
        super(selector, "DIALOG_GageChooser");
    }
}
