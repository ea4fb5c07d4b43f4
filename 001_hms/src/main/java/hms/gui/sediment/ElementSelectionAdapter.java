/*
 * On every selection change, collects the SWAT-filtered elements chosen by owner.driver, taken
 * either from owner.initialSelection or from all elements. Each one is cast to ReachElement, and
 * the panel is notified once per element by name.
 */
package hms.gui.sediment;

import hms.model.basin.ReachElement;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.sediment2.ElementListener;
import hms.model.basin.sediment2.ElementListenerAdapter;

import java.util.List;

class ElementSelectionAdapter extends ElementListenerAdapter {
  protected SwatReachSedimentPanel panel;
  final SwatReachSedimentPanel owner;
  
  public ElementSelectionAdapter(SwatReachSedimentPanel owner,SwatReachSedimentPanel panel,ElementListener el) {
    super(el);
    this.owner = owner;
    this.panel = panel;
  }

  @Override
  public void dispose() {
	super.dispose();
	panel = null;
  }
  
  @Override
  public void onSelectionChanged(String name) {
	try {
	  List swatElements = null;
      // When driver is neither INITIAL_SELECTION nor ALL_ELEMENTS, the list stays null, so size
      // throws NullPointerException and the catch ends the call with no notification sent.
      if (owner.driver.equals(SelectionMode.INITIAL_SELECTION)) {
        swatElements = owner.elementManager.getElements(owner.initialSelection,SedimentRouteMethod.SWAT);        
      } else if (owner.driver.equals(SelectionMode.ALL_ELEMENTS)) {
        swatElements = owner.elementManager.getAllElements(SedimentRouteMethod.SWAT);
      }

	  int i_count = swatElements.size();
      for (int m=0; m < i_count; m++) {
        ReachElement select = (ReachElement)swatElements.get(m);
		panel.notifyReachChanged(select.getName());
      }    
	}
	catch (NullPointerException n) {}
	
  }
}
