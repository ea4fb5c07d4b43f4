/*
 * Rebuilds the element list of a SedimentController when the watershed selection changes. Element
 * names come from the controller's element catalog, filtered to linear reservoirs. The
 * controller's selection mode picks between the elements under its initial element and all
 * elements.
 */
package hms.gui.sediment;

import hms.model.basin.ReachElement;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.sediment2.ElementListener;
import hms.model.basin.sediment2.ElementListenerAdapter;

import java.util.List;

/**
 * a class to sync the combo in the panel with changes in the element listener
 *
 */
class LinearReservoirListener extends ElementListenerAdapter {
    final SedimentController owner;
    /**
     * The associated panel
     */
    protected SedimentController panel;

    /**
     * constructor
     */
    public LinearReservoirListener(SedimentController parent, SedimentController
            sentPanel, ElementListener el) {
        super(el);
        this.owner = parent;
        panel = sentPanel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }//end dispose method

    /**
     * whenever the watershed selection has changed,
     * we must refresh the combos, etc of the panel.
     */
    @Override
    public void onSelectionChanged(String element) {
        //the selection changed in the elements, update the combos, etc if necessary
        try {
            // The changed element's name is not used; the list is rebuilt from the selection mode
            // alone.
            List elementList = null;
            // INITIAL_SELECTION limits the search to owner.initialElementName; ALL_ELEMENTS
            // searches the whole catalog.
            if (owner.selectionMode.equals(SelectionMode.INITIAL_SELECTION))
                elementList = owner.elements.getElements(owner.initialElementName, SedimentRouteMethod.LINEAR_RESERVOIR);
            else if (owner.selectionMode.equals(SelectionMode.ALL_ELEMENTS))
                elementList = owner.elements.getElements(SedimentRouteMethod.LINEAR_RESERVOIR);
            // A selection mode matching neither case leaves elementList null, so size() throws and
            // the catch ends the update with nothing added.
            int count = elementList.size();
            for (int i = 0; i < count; i++) {
                ReachElement element1 = (ReachElement) elementList.get(i);
                // Names are only added, never cleared here, so each selection change calls
                // addElement again with every reach name.
                panel.addElement(element1.getName());
            }
        } catch (NullPointerException e) {
        }//sync errors, ignore
    }
}
