/*
 * Keeps the element-name label of an ElementBasinPanel current when the element is renamed.
 */
package hms.gui.reservoir;

import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;

class ElementNameListener extends ElementAdapter {
    final ElementBasinPanel owner;

    ElementNameListener(ElementBasinPanel owner, ReservoirElement element) {
        super(element);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        // Only the new name is used.
        owner.nameValue.updateText(newName);
    }
}
