package hms.gui.selector;

import hms.gui.chooser.ChooserButton;

import java.awt.Component;

/** The browse button beside a reservoir's auxiliary connection chooser (see {@link ChooserButton}). */
@SuppressWarnings("serial")
public class AuxConnectSelector extends ChooserButton {

    public AuxConnectSelector(Component selector) {
        super(selector, "DIALOG_ElementChooser");
    }
}
