/*
 * Relays element renames to a panel: the new name, not the old one, is set on the panel's element
 * value label later, on the Swing event thread.
 */
package hms.gui.editor;

import hms.model.basin.BasinAdapter;
import hms.model.basin.Subbasin2;

import javax.swing.SwingUtilities;

class ElementNameListener extends BasinAdapter {

    final BasinElementPanel panel;

    ElementNameListener(BasinElementPanel panel, Subbasin2 element) {
        super(element);
        this.panel = panel;
    }

    @Override
    public void nameChanged(String oldName, String newName) {
        SwingUtilities.invokeLater(() -> panel.elementValueLabel.setText(newName));
    }

}
