/*
 * On each element change, refreshes through the panel field the table row of every reach that the
 * outer panel's selection mode covers; the changed element's name itself is not used.
 */
package hms.gui.diameter;

import hms.model.basin.ReachElement;
import hms.model.basin.erosion.ElementListener;
import hms.model.basin.erosion.ElementSelectionContext;
import hms.model.element.ElementType;
import java.util.List;

class ElementSelectionListener extends ElementListener {
	protected SedimentPanel panel;
	final SedimentPanel outer;
	public ElementSelectionListener( SedimentPanel outer, SedimentPanel panel, ElementSelectionContext context) {
      super(context);
		this.outer = outer;
      this.panel = panel;
   }
   @Override
   public void dispose() {
      super.dispose();
      panel = null;
   }
   @Override
   public void onElementChanged(String elementName) {
      try {
	 List elems = null;
	// INITIAL_SELECTION refreshes only the outer panel's selected elements and ALL_ELEMENTS every
	// basin element; in any other mode elems stays null and the catch ends the call.
	if ( outer.selectionMode.equals( SelectionMode.INITIAL_SELECTION) ) {
		elems = outer.basin.filterElements( outer.selectedElements, ElementType.NONE);
	}
	else if ( outer.selectionMode.equals( SelectionMode.ALL_ELEMENTS) )
		elems = outer.basin.getElements( ElementType.NONE);
	 int num = elems.size();
	 for ( int i=0; i<num; i++ ) {
	 	ReachElement re = (ReachElement)elems.get(i);
	 	panel.updateReachRow( re.getName() );
	 }
      }  catch (NullPointerException poe) {  }
   }
}
