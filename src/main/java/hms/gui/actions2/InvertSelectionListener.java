/*
 * Builds the complement of the current selection by walking the basin's element names and keeping
 * those not in the selected set. It then hands that list to the registry as the new selection,
 * with MainFrame as its source. For example, with elements A, B and C and only B selected, the
 * selection becomes A and C.
 */
package hms.gui.actions2;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Edit > Invert Selection: selects the elements of the current basin that are not selected and
 * clears the others.
 */
class InvertSelectionListener implements ActionListener {
	final MainFrame mainFrame;

	InvertSelectionListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Without a current basin there is nothing to invert, so the action does nothing.
		BasinModel proxy = ModelRegistry.getBasinProxy();
		if (proxy == null) {
			return;
		}
		try {
			Basin basin = proxy.getModel();
			// A hash set gives a constant-time lookup for each name, and duplicate selected names
			// collapse into one entry.
			Set<String> selected = new HashSet<>(Arrays.asList(ModelRegistry.getSelectedNames()));
			List<BasinElement> inverse = new ArrayList<>();
			for (String name : basin.getElementNames()) {
				if (!selected.contains(name)) {
					BasinElement element = basin.getElementByName(name);
					// Names that no longer resolve to an element are skipped rather than added as
					// null.
					if (element != null) {
						inverse.add(element);
					}
				}
			}
			ModelRegistry.setSelection(inverse, MainFrame.class);
		} finally {
			proxy.release();
		}
	}
}
