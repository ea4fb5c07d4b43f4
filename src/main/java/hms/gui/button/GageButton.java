package hms.gui.button;

import hms.gui.chooser.ChooserButton;

import java.awt.Component;

/** The browse button beside a gage combo (see {@link ChooserButton}). */
public class GageButton extends ChooserButton {

    public GageButton(Component selector) {
        super(selector, "DIALOG_GageChooser");
    }
}
