package hms.gui.button;

import hms.gui.chooser.ChooserButton;

import java.awt.Component;

/** The browse button beside a frequency grid selector (see {@link ChooserButton}). */
public class FrequencyChooserButton extends ChooserButton {

    public FrequencyChooserButton(Component selector) {
        super(selector, "DIALOG_GridChooser");
    }
}
