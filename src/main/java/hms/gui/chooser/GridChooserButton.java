package hms.gui.chooser;

import java.awt.Component;

/** The browse button beside a grid chooser combo (see {@link ChooserButton}). */
public class GridChooserButton extends ChooserButton {

    public GridChooserButton(Component selector) {
        super(selector, "DIALOG_GridChooser");
    }
}
