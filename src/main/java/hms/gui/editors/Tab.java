package hms.gui.editors;

import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;

import java.awt.Component;

/**
 * An editor tab of the element and grid editors: row components, a modified check, reset or
 * refresh from the model, save or apply to it.
 */
public interface Tab extends ComponentProvider, Editable {

    /** The tab's row components (the same as getComponents). */
    default Component[] components() {
        return getComponents();
    }
}
