/*
 * Sets up the reach table's columns after the base view is built: the reach name column gets a
 * wrapping renderer, and the four measurement columns (length, slope, relief and sinuosity) get a
 * right-aligned wrapping renderer and a right-aligned text editor. Columns are found by header
 * text, so the headers picked here must match the table's current column names exactly.
 */
package hms.gui.basintable;

import hms.Messages;
import hms.gui.widgets.table.AlignedTextField;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.widgets.table.TextCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class GlobalReachColumns extends BasinTableView {
	private static final Logger LOG = Logger.getLogger(GlobalReachColumns.class.getName());

	@SuppressWarnings("unused")
	public GlobalReachColumns(final BasinTableViewBuilder builder) {
		super(builder);
		List<String> nameColumns = new ArrayList<>(Collections.singletonList(Messages.get("GlobalReachName")));
		AlignedCellRenderer nameRenderer = new AlignedCellRenderer();
		nameRenderer.setWrapping(true);
		// A missing name column is logged at SEVERE and skipped, so the rest of the setup still
		// runs.
		nameColumns.forEach(col -> {
			try {
				TableColumn nameColumn = getColumn(col);
				nameColumn.setCellRenderer(nameRenderer);
			} catch (IllegalArgumentException e) {
				LOG.log(Level.SEVERE, e, e::getMessage);
			}
		});
		List<String> unitColumns;
		// Unit system 1 picks the US customary headers; any other value picks the metric ones.
		if (basin.getUnitSystem() == 1) {
			unitColumns = new ArrayList<>(Arrays.asList(Messages.get("GlobalReachLengthUsc"),
					Messages.get("GlobalReachSlopeUsc"),
					Messages.get("GlobalReachReliefUsc"),
					Messages.get("GlobalReachSinuosityUsc")));
		} else {
			unitColumns = new ArrayList<>(Arrays.asList(Messages.get("GlobalReachLengthMetric"),
					Messages.get("GlobalReachSlopeMetric"),
					Messages.get("GlobalReachReliefMetric"),
					Messages.get("GlobalReachSinuosityMetric")));
		}
		AlignedCellRenderer columnRenderer = new AlignedCellRenderer();
		columnRenderer.setWrapping(true);
		columnRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// Unlike the name column, a failed lookup here is not caught and ends the constructor. All
		// four columns share one renderer instance, but each column gets its own text field and
		// editor.
		unitColumns.forEach(col -> {
			TableColumn column = getColumn(col);
			AlignedTextField textField = new AlignedTextField();
			textField.setHorizontalAlignment(SwingConstants.RIGHT);
			column.setCellEditor(new TextCellEditor(textField));
			column.setCellRenderer(columnRenderer);
		});
	}
}
