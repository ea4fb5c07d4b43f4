/*
 * Gathers the current basin's elements by looking up each element name, then hands the list to the
 * model registry as the new selection, with the main window class as its source; without a basin
 * proxy nothing changes.
 */
package hms.gui.actions2;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit > Select All: selects every element of the current basin.
 */
class SelectAllListener implements ActionListener {
	final MainFrame mainFrame;

	SelectAllListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		BasinModel proxy = ModelRegistry.getBasinProxy();
		if (proxy == null) {
			return;
		}
		try {
			Basin basin = proxy.getModel();
			List<BasinElement> all = new ArrayList<>();
			for (String name : basin.getElementNames()) {
				BasinElement element = basin.getElementByName(name);
				// A name that resolves to no element is skipped rather than added as null.
				if (element != null) {
					all.add(element);
				}
			}
			ModelRegistry.setSelection(all, MainFrame.class);
		} finally {
			// Released in finally so a failing lookup still frees the proxy.
			proxy.release();
		}
	}
}
