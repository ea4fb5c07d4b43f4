package hms.gui.button;

import hms.gui.chooser.ChooserButton;

import java.awt.Component;

/** The browse button beside a paired data table selector (see {@link ChooserButton}). */
public class TableBinding extends ChooserButton {

    public TableBinding(Component selector) {
        super(selector, "DIALOG_PairedDataChooser");
    }
}
