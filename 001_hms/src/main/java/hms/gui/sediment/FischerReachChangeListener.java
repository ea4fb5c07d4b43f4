/*
 * Refreshes rows of the Fischer reach panel when a selection is applied, choosing elements by the
 * owner's selection mode: either the initial selection or all elements, each filtered to Fischer
 * reaches. The name passed in is not consulted; every element in the chosen set has its row
 * refreshed on the target.
 */
package hms.gui.sediment;

import hms.model.basin.ReachElement;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.sediment2.ElementListener;
import hms.model.basin.sediment2.ElementListenerAdapter;

import java.util.List;

class FischerReachChangeListener extends ElementListenerAdapter { 
    protected FischerReachPanel target;
    final FischerReachPanel owner;

    public FischerReachChangeListener(final FischerReachPanel owner, final FischerReachPanel target, final ElementListener listener) {
        super(listener);
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void release() {
        super.release();
        target = null;
    }
    
    @Override
    public void applySelection(String name) {

        try { // to handle NullPointer

            List elements = null;
            // Any other mode leaves elements null. The NullPointerException at size() is then
            // caught, as is the one a released null target raises, and in either case no row is
            // refreshed.
            if (owner.selectionMode.equals(SelectionMode.INITIAL_SELECTION)) {
                elements = owner.basin.getElements(owner.initialSelection, SedimentRouteMethod.FISCHER);
            } else if (owner.selectionMode.equals(SelectionMode.ALL_ELEMENTS)) {
                elements = owner.basin.getAllElements(SedimentRouteMethod.FISCHER);
            }

            final int size = elements.size();

            for (int index = 0; index < size; index++) {
                ReachElement currentElement = (ReachElement) elements.get(index);
                target.refreshRow(currentElement.getName());

            }   
        } catch (NullPointerException e) {
        }
    }      
}
