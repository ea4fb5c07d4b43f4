package hms.gui.button;

import hms.gui.chooser.ChooserButton;

import java.awt.Component;

/** The browse button beside a downstream control selector (see {@link ChooserButton}). */
public class DownstreamBinding extends ChooserButton {

    public DownstreamBinding(Component selector) {
        super(selector, "DIALOG_PairedDataChooser");
    }
}
