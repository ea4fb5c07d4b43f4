/*
 * Builds a set of the selected elements plus everything upstream of them and makes it the
 * registry's selection, with the main window class as source; without a basin proxy nothing
 * changes.
 */
package hms.gui.actions2;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Edit > Select Upstream: the selection grows by every element upstream of the selected ones.
 */
class SelectUpstreamListener implements ActionListener {
	final MainFrame mainFrame;

	SelectUpstreamListener(MainFrame mainFrame) {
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
			// The set keeps an element reached from two selected ones only once, ordered by the
			// elements' natural ordering.
			SortedSet upstream = new TreeSet();
			for (String name : ModelRegistry.getSelectedNames()) {
				BasinElement4 element = basin.getElement(name);
				// Selected names not found in the basin are skipped; a found element is added
				// itself before its upstream elements.
				if (element != null) {
					upstream.add(element);
					element.collectUpstream(upstream, false, false);
				}
			}
			ModelRegistry.setSelection(upstream, MainFrame.class);
		} finally {
			proxy.release();
		}
	}
}
