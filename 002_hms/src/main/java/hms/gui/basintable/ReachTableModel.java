/*
 * Table model for editing reach characteristics in five columns: name, length, slope, relief and
 * sinuosity. Rows come straight from an already loaded basin summary or from a background worker
 * shown behind a modal progress dialog, and attachTo always reloads that way. Edits go to the
 * ReachRow setters, and modified and editable flags are answered per column. refresh rebuilds
 * reaches from the rows, writes them into the summary and saves it before the parent refresh.
 */
package hms.gui.basintable;

import app.reach.Environment;
import app.reach.ReachAnalysis;
import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.gui.diameter.DiscretizationItem;
import hms.model.ModelElement;
import hms.model.element.ElementType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ReachTableModel extends FlowpathTableModel {
	static final Logger LOG = Logger.getLogger(ReachTableModel.class.getName());

	/**
	 * Separate from the inherited change support; the workers fire the "entities" event on it
	 * after loading.
	 */
	final PropertyChangeSupport changeSupport2 = new PropertyChangeSupport(this);

	ReachTableModel(final FlowpathTableModelBuilder builder) {
		super(builder);
		// An already loaded summary is turned into rows at once on the calling thread, and a
		// stored sort is reapplied.
		if (dataModel.getSummary().isLoaded()) {
			rebuildRows();
			if (sortMethod != null) {
				setSortMethod(sortMethod);
			}
		} else {
			// Characteristics are not available yet: load them in the background behind a progress dialog
			UIManager.put("ProgressBar.background", Color.ORANGE);
			UIManager.put("ProgressBar.foreground", Color.BLUE);
			final JDialog dialog = new JDialog((Dialog) null, "Calculating Reach Characteristics", true);
			dialog.setIconImage(IconResources.get("PROG_16").getImage());
			final JProgressBar bar = new JProgressBar(0, 100);
			bar.setPreferredSize(new Dimension(400, 24));
			bar.setIndeterminate(true);
			final JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			panel.add(bar);
			dialog.add(BorderLayout.CENTER, panel);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setSize(525, 175);
			dialog.setLocationRelativeTo(Hms.hmsFrame());
			// The first "progress" event from a ReachAnalysis switches the bar from indeterminate
			// to a painted percentage; the new value is cast to int, matching the bar's 0 to 100
			// range.
			final PropertyChangeListener progressListener = evt -> {
				if (evt.getSource() instanceof ReachAnalysis && evt.getPropertyName().equals("progress")) {
					bar.setStringPainted(true);
					bar.setIndeterminate(false);
					bar.setValue((int) evt.getNewValue());
				}
			};
			basin.addPropertyChangeListener(progressListener);
			final ReachCalcWorker worker = new ReachCalcWorker(this, dialog);
			worker.execute();
			// Queued after the worker starts, so if the work has already finished the dialog is
			// never shown. The dialog is modal, so setVisible blocks until done() disposes it or
			// the user closes it, and only then is the progress listener removed.
			SwingUtilities.invokeLater(() -> {
				if (!worker.isDone()) {
					dialog.setVisible(true);
				}
				basin.removePropertyChangeListener(progressListener);
			});
			rows.forEach(item -> item.addPropertyChangeListener(ReachTableModel.this));
		}
		// Unit system 1 gives US customary headers and any other value metric ones; index 0 is
		// always the name, and indexes 1 to 4 match the branches in getValueAt, setValueAt and
		// isCellModified.
		if (basin.getUnits() == 1) {
			columnNames = new String[]{
					Messages.get("GlobalReachName"),
					Messages.get("GlobalReachLengthUsc"),
					Messages.get("GlobalReachSlopeUsc"),
					Messages.get("GlobalReachReliefUsc"),
					Messages.get("GlobalReachSinuosityUsc")
			};
		} else {
			columnNames = new String[]{
					Messages.get("GlobalReachName"),
					Messages.get("GlobalReachLengthMetric"),
					Messages.get("GlobalReachSlopeMetric"),
					Messages.get("GlobalReachReliefMetric"),
					Messages.get("GlobalReachSinuosityMetric")
			};
		}
	}

	/**
	 * The rows again from the basin's reaches (read again after a delete or rename), those whose
	 * name matches a reach element in the basin, so that a filter starts from every reach.
	 */
	@Override
	public void rebuildRows() {
		rows.clear();
		Set<String> reachNames = basin.getElements(ElementType.REACH).stream()
				.map(ModelElement::getName).collect(Collectors.toSet());
		basin.getAnalysis().getSummary().getReaches().forEach(reach -> {
			if (reachNames.contains(reach.getName())) {
				rows.add(DiscretizationItem.create(reach));
			}
		});
		// Listeners are told the whole table changed, but the sort order is not reapplied here,
		// which is why the constructor calls setSortMethod after it.
		fireTableDataChanged();
	}

	@Override
	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		// The value must be a String, since each setter parses it, and non-numeric text throws
		// from Double.parseDouble. Column 0 and any index above 4 fall through and change nothing.
		ReachRow row = (ReachRow) rows.get(rowIndex);
		if (1 == columnIndex) {
			row.setLength((String) value);
		} else if (2 == columnIndex) {
			row.setSlope((String) value);
		} else if (3 == columnIndex) {
			row.setRelief((String) value);
		} else if (4 == columnIndex) {
			row.setSinuosity((String) value);
		}
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		ReachRow row = (ReachRow) rows.get(rowIndex);
		// Any index outside 0 to 4 returns null.
		String value = null;
		if (0 == columnIndex) {
			value = row.getName();
		} else if (1 == columnIndex) {
			value = row.getLength();
		} else if (2 == columnIndex) {
			value = row.getSlope();
		} else if (3 == columnIndex) {
			value = row.getRelief();
		} else if (4 == columnIndex) {
			value = row.getSinuosity();
		}
		return value;
	}

	@Override
	public boolean isCellModified(final int rowIndex, final int columnIndex) {
		boolean value;
		ReachRow row = (ReachRow) rows.get(rowIndex);
		if (0 == columnIndex) {
			value = false;
		} else if (1 == columnIndex) {
			value = row.isLengthModified();
		} else if (2 == columnIndex) {
			value = row.isSlopeModified();
		} else if (3 == columnIndex) {
			value = row.isReliefModified();
		} else if (4 == columnIndex) {
			value = row.isSinuosityModified();
		} else {
			// The name column never reports modified, while any index above 4 reports true.
			value = true;
		}
		return value;
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		boolean value;
		// Only the name column is read-only.
		if (0 == columnIndex) {
			value = false;
		} else {
			value = true;
		}
		return value;
	}

	@SuppressWarnings("duplicates")
	@Override
	void attachTo(final Component component) {
		// Rows are emptied and the table is told at once, so old values are not shown while the
		// reload runs.
		rows.clear();
		fireTableDataChanged();
		UIManager.put("ProgressBar.background", Color.ORANGE);
		UIManager.put("ProgressBar.foreground", Color.BLUE);
		final JDialog dialog = new JDialog((Dialog) null, "Calculating Reach Characteristics", true);
		dialog.setIconImage(IconResources.get("PROG_16").getImage());
		final JProgressBar bar = new JProgressBar(0, 100);
		bar.setPreferredSize(new Dimension(400, 24));
		bar.setIndeterminate(true);
		final JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(bar);
		dialog.add(BorderLayout.CENTER, panel);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(525, 175);
		dialog.setLocationRelativeTo(component);
		final PropertyChangeListener progressListener = evt -> {
			if (evt.getSource() instanceof ReachAnalysis && evt.getPropertyName().equals("progress")) {
				bar.setStringPainted(true);
				bar.setIndeterminate(false);
				bar.setValue((int) evt.getNewValue());
			}
		};
		basin.addPropertyChangeListener(progressListener);
		// Uses ReachLoadWorker, which calls load(true) on the summary, unlike the constructor's
		// ReachCalcWorker, which reads getReaches; here the dialog is centred on the given
		// component.
		final ReachLoadWorker worker = new ReachLoadWorker(this, dialog);
		worker.execute();
		SwingUtilities.invokeLater(() -> {
			if (!worker.isDone()) {
				dialog.setVisible(true);
			}
			basin.removePropertyChangeListener(progressListener);
		});
		rows.forEach(item -> item.addPropertyChangeListener(ReachTableModel.this));
	}

	@SuppressWarnings("duplicates")
	@Override
	public void refresh() {
		// Rebuilds every ReachRow of a reach the basin still holds (its line's FID under its name) into a
		// fresh Environment and puts it in place of the basin's reach of that name (those a filter hides
		// are kept) before saving; a delete or rename made since the table opened has the basin read
		// its reaches again. Rows of any other type are left out.
		List<Environment> held = basin.getAnalysis().getSummary().getReaches();
		List<Environment> reaches = rows.stream().filter(ReachRow.class::isInstance)
				.map(ReachRow.class::cast)
				.map(ReachRow::buildReach).filter(reach -> held.stream().anyMatch(h -> h.getFid() == reach.getFid() && h.getName().equals(reach.getName()))).collect(Collectors.toList());
		// Rebuilt reaches are added before save so the saved summary holds the edits; buildReach
		// also makes each rebuilt reach its row's new baseline for the modified checks.
		basin.getAnalysis().getSummary().addReaches(reaches);
		basin.getAnalysis().getSummary().save();
		super.refresh();
	}

	@Override
	public void addChangeListener(PropertyChangeListener listener) {
		// Registers on changeSupport2, not the inherited support, so the listener hears the
		// "entities" event the workers fire after loading.
		changeSupport2.addPropertyChangeListener(listener);
	}
}
