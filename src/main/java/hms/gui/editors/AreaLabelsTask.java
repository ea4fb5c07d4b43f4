package hms.gui.editors;

import javax.swing.table.TableColumnModel;

/**
 * Event-thread task that shows new headers (area with its units, pattern) over the hypothetical
 * storm editor's area-dependent table. It does nothing once the editor is disposed.
 */
class AreaLabelsTask implements Runnable {
	final HypotheticalStormPanel panel;
	final String[] labels;

	AreaLabelsTask(HypotheticalStormPanel panel, String[] labels) {
		this.panel = panel;
		this.labels = labels;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		TableColumnModel columns = panel.ratioTable.getColumnModel();
		for (int i = 0; i < labels.length && i < columns.getColumnCount(); i++) {
			columns.getColumn(i).setHeaderValue(labels[i]);
		}
		if (panel.ratioTable.getTableHeader() != null) {
			panel.ratioTable.getTableHeader().repaint();
		}
	}
}
