/*
 * Reloads the reaches with load(true) on a background thread. Then, on the event thread, it
 * rebuilds the rows from reaches whose names are current reach elements, reapplies sorting, closes
 * the progress dialog and notifies listeners; attachTo starts it.
 */
package hms.gui.basintable;

import app.reach.Environment;
import hms.gui.diameter.DiscretizationItem;
import hms.model.ModelElement;
import hms.model.element.ElementType;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

class ReachLoadWorker extends SwingWorker {
	List reaches;
	final JDialog dialog;
	final ReachTableModel model;

	ReachLoadWorker(final ReachTableModel model, final JDialog dialog) {
		this.model = model;
		this.dialog = dialog;
	}

	@SuppressWarnings("UnusedReturnValue")
	protected Void loadReaches() {
		try {
			reaches = model.basin.getAnalysis().getSummary().load(true);
		} catch (Exception e) {
			ReachTableModel.LOG.log(Level.SEVERE, e, e::getMessage);
		}
		return null;
	}

	@SuppressWarnings("duplicates")
	@Override
	public void done() {
		Set<String> reachNames = model.basin.getElements(ElementType.REACH).stream()
				.map(ModelElement::getName).collect(Collectors.toSet());
		// Loading may have failed, in which case there is nothing to add
		if (reaches != null) {
			reaches.forEach(reach -> {
				if (reachNames.contains(((Environment) reach).getName())) {
					model.rows.add(DiscretizationItem.create((Environment) reach));
				}
			});
		}
		// A stored sort method is reapplied through setSortMethod; without one, the default
		// sortRows order is used.
		if (model.sortMethod != null) {
			model.setSortMethod(model.sortMethod);
		} else {
			model.sortRows();
		}
		dialog.dispose();
		model.changeSupport2.firePropertyChange("entities", null, null);
		model.fireTableDataChanged();
	}

	@Override
	protected Object doInBackground() throws Exception {
		return loadReaches();
	}
}
