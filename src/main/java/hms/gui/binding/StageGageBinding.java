package hms.gui.binding;

import hms.gui.button.GageChooserButton;

import java.awt.Component;

/** The browse button beside a tailwater's stage gage selector (a GageChooserButton). */
@SuppressWarnings("serial")
public class StageGageBinding extends GageChooserButton {

    public StageGageBinding(Component selector) {
        super(selector);
    }
}
