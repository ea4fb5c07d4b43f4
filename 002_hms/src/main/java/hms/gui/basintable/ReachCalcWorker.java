/*
 * Reads the basin summary's reaches on a background thread. Then, on the event thread, it adds a
 * row for each reach whose name is still a reach element of the basin, re-sorts, closes the
 * progress dialog and notifies listeners; the model's constructor starts it when the summary is
 * not yet loaded.
 */
package hms.gui.basintable;

import app.reach.Environment;
import hms.gui.diameter.DiscretizationItem;
import hms.model.ModelElement;
import hms.model.element.ElementType;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

class ReachCalcWorker extends SwingWorker {
	List reaches;
	final JDialog dialog;
	final ReachTableModel model;

	ReachCalcWorker(final ReachTableModel model, final JDialog dialog) {
		this.model = model;
		this.dialog = dialog;
	}

	@SuppressWarnings("UnusedReturnValue")
	protected Void loadReaches() {
		try {
			// If getReaches throws, the finally still swaps null for an empty list before the
			// exception leaves doInBackground, so done() iterates an empty list instead of
			// failing.
			reaches = model.dataModel.getSummary().getReaches();
		} finally {
			if (reaches == null) {
				reaches = Collections.emptyList();
			}
		}
		return null;
	}

	@SuppressWarnings("duplicates")
	@Override
	public void done() {
		Set<String> reachNames = model.basin.getElements(ElementType.REACH).stream()
				.map(ModelElement::getName).collect(Collectors.toSet());
		reaches.forEach(reach -> {
			if (reachNames.contains(((Environment) reach).getName())) {
				model.rows.add(DiscretizationItem.create((Environment) reach));
			}
		});
		if (model.sortMethod != null) {
			model.setSortMethod(model.sortMethod);
		} else {
			model.sortRows();
		}
		dialog.dispose();
		// PropertyChangeSupport fires even when both values are null, so this "entities" event
		// always reaches listeners.
		model.changeSupport2.firePropertyChange("entities", null, null);
		model.fireTableDataChanged();
	}

	@Override
	protected Object doInBackground() throws Exception {
		return loadReaches();
	}
}
