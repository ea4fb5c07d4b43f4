package hms.map;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.data.ModelRegistry;

import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * The select tool: a click on an element makes it the selection (with Ctrl or Shift it is added to
 * or taken out of the selection); a click on empty map clears the selection.
 */
public class SelectMouseAdapter extends MapMouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		MapView view = getView();
		if (view == null) {
			return;
		}
		BasinElement4 element = view.elementAt(e.getX(), e.getY());
		Set<BasinElement> selection = new HashSet<>();
		if (e.isControlDown() || e.isShiftDown()) {
			Set<BasinElement> current = ModelRegistry.getSelectedItems();
			if (current != null) {
				selection.addAll(current);
			}
			if (element != null && !selection.remove(element)) {
				selection.add(element);
			}
		} else if (element != null) {
			selection.add(element);
		}
		ModelRegistry.setSelection(selection, SelectMouseAdapter.class);
		view.repaint();
	}
}
