/*
 * Sets up the subbasin table's columns after the base view is built: the subbasin name column gets
 * a wrapping renderer, and eleven flowpath, slope, relief, ratio and density columns get a shared
 * right-aligned wrapping renderer and a right-aligned text editor each. Columns are found by
 * header text, so the header list must match the table's column names for the active unit system
 * exactly.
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

public class GlobalSubbasinColumns extends BasinTableView {
	private static final Logger LOG = Logger.getLogger(GlobalSubbasinColumns.class.getName());

	@SuppressWarnings("unused")
	public GlobalSubbasinColumns(final BasinTableViewBuilder builder) {
		super(builder);
		List<String> nameColumns = new ArrayList<>(Collections.singletonList(Messages.get("GlobalSubbasinName")));
		AlignedCellRenderer nameRenderer = new AlignedCellRenderer();
		nameRenderer.setWrapping(true);
		// getColumn's IllegalArgumentException for a missing name column is logged, and the
		// constructor carries on.
		nameColumns.forEach(col -> {
			try {
				TableColumn nameColumn = getColumn(col);
				nameColumn.setCellRenderer(nameRenderer);
			} catch (IllegalArgumentException e) {
				LOG.log(Level.SEVERE, e, e::getMessage);
			}
		});
		List<String> unitColumns;
		// Unit system 1 selects the US customary headers and any other value the metric ones; the
		// relief ratio and elongation ratio headers use the same keys in both sets, so those two
		// columns are found whichever system is active.
		if (basin.getUnitSystem() == 1) {
			unitColumns = new ArrayList<>(Arrays.asList(Messages.get("GlobalLongestFlowpathLengthUsc"),
					Messages.get("GlobalLongestFlowpathSlopeUsc"),
					Messages.get("GlobalCentroidalFlowpathLengthUsc"),
					Messages.get("GlobalCentroidalFlowpathSlopeUsc"),
					Messages.get("GlobalTenEightyFiveFlowpathLengthUsc"),
					Messages.get("GlobalTenEightyFiveFlowpathSlopeUsc"),
					Messages.get("GlobalBasinSlopeUsc"),
					Messages.get("GlobalBasinReliefUsc"),
					Messages.get("GlobalReliefRatio"),
					Messages.get("GlobalElongationRatio"),
					Messages.get("GlobalDrainageDensityUsc")));
		} else {
			unitColumns = new ArrayList<>(Arrays.asList(Messages.get("GlobalLongestFlowpathLengthMetric"),
					Messages.get("GlobalLongestFlowpathSlopeMetric"),
					Messages.get("GlobalCentroidalFlowpathLengthMetric"),
					Messages.get("GlobalCentroidalFlowpathSlopeMetric"),
					Messages.get("GlobalTenEightyFiveFlowpathLengthMetric"),
					Messages.get("GlobalTenEightyFiveFlowpathSlopeMetric"),
					Messages.get("GlobalBasinSlopeMetric"),
					Messages.get("GlobalBasinReliefMetric"),
					Messages.get("GlobalReliefRatio"),
					Messages.get("GlobalElongationRatio"),
					Messages.get("GlobalDrainageDensityMetric")));
		}
		AlignedCellRenderer columnRenderer = new AlignedCellRenderer();
		columnRenderer.setWrapping(true);
		columnRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// These lookups are not guarded, so a header absent from the table throws out of the
		// constructor and leaves the later columns unconfigured. The renderer is shared, but the
		// editor is built per column so no two columns edit through one text field.
		unitColumns.forEach(col -> {
			TableColumn column = getColumn(col);
			AlignedTextField textField = new AlignedTextField();
			textField.setHorizontalAlignment(SwingConstants.RIGHT);
			column.setCellEditor(new TextCellEditor(textField));
			column.setCellRenderer(columnRenderer);
		});
	}
}
