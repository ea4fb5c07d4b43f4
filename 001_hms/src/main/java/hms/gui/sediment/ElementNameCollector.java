/*
 * On any element change, refreshes the table row of every reach the panel covers: either the
 * initial selection or all elements, depending on the owner's selection mode. The changed
 * element's name is not used, so one event redraws all covered rows.
 */
package hms.gui.sediment;

import hms.model.basin.ReachElement;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.sediment2.ElementListener;
import hms.model.basin.sediment2.ElementListenerAdapter;

import java.util.List;

/* Refreshes the rows of all reaches covered by the panel's selection mode. */
class ElementNameCollector extends ElementListenerAdapter {
    protected SedimentReachPanel panel;

    final SedimentReachPanel owner;

    public ElementNameCollector(SedimentReachPanel owner, SedimentReachPanel panel, ElementListener elementListener) {
        super(elementListener);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.panel = null;
    }

    @Override
    public void elementChanged(String str) {
        try {
            List list = null;
            // Any other selection mode leaves the list null, and the size call then throws a
            // NullPointerException that the catch drops, so nothing is refreshed.
            if (this.owner.selectionMode.equals(SelectionMode.INITIAL_SELECTION)) {
                list = this.owner.elements.getElements(this.owner.initialSelection, SedimentRouteMethod.NONE);
            } else if (this.owner.selectionMode.equals(SelectionMode.ALL_ELEMENTS)) {
                list = this.owner.elements.getElements(SedimentRouteMethod.NONE);
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                // Each element is cast to ReachElement, so the lists must hold only reaches.
                this.panel.updateReachRow(((ReachElement) list.get(i)).getName());
            }
        } catch (NullPointerException e) {
        }
    }
}
