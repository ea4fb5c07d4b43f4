package hms.gui.chooser;

import java.awt.Component;

/** The browse button beside a paired data combo (see {@link ChooserButton}). */
public class PairedDataChooserButton extends ChooserButton {

    public PairedDataChooserButton(Component selector) {
        super(selector, "DIALOG_PairedDataChooser");
    }
}
