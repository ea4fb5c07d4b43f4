package hms.gui.diameter;

import hms.Messages;
import hms.gui.common.table.ElementTableModel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionMuscleData;
import hms.model.basin.erosion.ErosionSelection;
import hms.model.basin.sediment.MusleModel;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The editor of the MUSLE method of a basin model: a row per subbasin that uses it (those
 * selected when it was opened, or all), with its erodibility, topographic, cover and practice
 * factors, flow threshold, concentration exponent and gradation curve (chosen from the project's
 * diameter-percent tables). Apply writes the edited rows to the subbasins; the rows follow
 * changes of the subbasins' parameters and of the tables.
 */
public class ErosionPanel extends ModelDialog {

	/** The basin's subbasins as the table selects them. */
	final ErosionSelection model;
	final SelectionMode selectionMode;
	final List<String> selectedIds;
	private final Basin basinData;
	private final JComboBox<String> tableChoices = new JComboBox<>();
	private final MuscleElementSelector elementListener;
	private final PairedDataTableListener tableListener;

	public ErosionPanel(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, ErosionMethod.MUSLE);
		basinData = basin.acquire();
		model = new ErosionSelection(basinData);
		selectedIds = new ArrayList<>(selectedElements);
		selectionMode = selectedIds.isEmpty() ? SelectionMode.ALL_ELEMENTS : SelectionMode.INITIAL_SELECTION;
		table.setModel(new ElementTableModel(buildRows(), new Object[] {Messages.get("Global_Element"),
				Messages.get("EMU_Erodibility_L"), Messages.get("EMU_Slope_L"), Messages.get("EMU_Cover_L"),
				Messages.get("EMU_ErosionControl_L"), Messages.get("ELA_FlowThreshold_L"),
				Messages.get("EBW_ConcExponent_L"), Messages.get("ETST_GradeCurve_L")}));
		((ElementTableModel) table.getModel()).setColumnEditable(false, 0);
		reloadTables();
		table.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(tableChoices));
		for (int i = 0; i < table.getRowCount(); i++) {
			refreshElement((String) table.getValueAt(i, 0));
		}
		JButton apply = new JButton(Messages.get("Global_Apply"));
		apply.addActionListener(e -> applyRows());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(apply);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		elementListener = new MuscleElementSelector(this, this, model);
		tableListener = new PairedDataTableListener(this, this, ModelRegistry.getPairedDataManager());
		pack();
	}

	/** The listed subbasins, a row each with its name (the values come with refreshElement). */
	private Object[][] buildRows() {
		List elements = selectionMode == SelectionMode.INITIAL_SELECTION
				? model.getSelectedElements(selectedIds, ErosionMethod.MUSLE)
				: model.getAllElements(ErosionMethod.MUSLE);
		Object[][] rows = new Object[elements.size()][8];
		for (int i = 0; i < rows.length; i++) {
			rows[i][0] = ((Subbasin2) elements.get(i)).getName();
			for (int c = 1; c < 8; c++) {
				rows[i][c] = "";
			}
		}
		return rows;
	}

	/** Reloads the row of the subbasin from its parameters (on the event thread when called off it). */
	void refreshElement(String name) {
		ElementRowRefresher refresher = new ElementRowRefresher(this, name);
		if (SwingUtilities.isEventDispatchThread()) {
			refresher.run();
		} else {
			SwingUtilities.invokeLater(refresher);
		}
	}

	/** The choices of the gradation column: the project's diameter-percent tables. */
	void reloadTables() {
		tableChoices.removeAllItems();
		tableChoices.addItem(Messages.getString("Global_ErosionMuscle_TableNoName"));
		if (ModelRegistry.getPairedDataManager() != null) {
			for (TableData data : ModelRegistry.getPairedDataManager().getTables(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				tableChoices.addItem(data.getName());
			}
		}
	}

	/** Rows naming the old table name the new one. */
	void replaceTableName(String oldName, String newName) {
		ElementTableModel rows = (ElementTableModel) table.getModel();
		for (int i = 0; i < rows.getRowCount(); i++) {
			if (oldName != null && oldName.equals(rows.getValueAt(i, 7))) {
				rows.setValueAt(newName, i, 7);
			}
		}
	}

	/** Writes each row's values to its subbasin's MUSLE parameters. */
	void applyRows() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		ElementTableModel rows = (ElementTableModel) table.getModel();
		String none = Messages.getString("Global_ErosionMuscle_TableNoName");
		// the typed rows are read first: each value set reloads the rows from the subbasins
		String[][] typed = new String[rows.getRowCount()][8];
		for (int i = 0; i < typed.length; i++) {
			for (int c = 0; c < 8; c++) {
				typed[i][c] = text(rows, i, c);
			}
		}
		for (int i = 0; i < typed.length; i++) {
			if (!(model.getElement(typed[i][0]) instanceof Subbasin2 sub)
					|| !(sub.getErosionModel() instanceof MusleModel musle)) {
				continue;
			}
			musle.setErodibility(typed[i][1]);
			musle.setSlope(typed[i][2]);
			musle.setCover(typed[i][3]);
			musle.setErosionControl(typed[i][4]);
			musle.setFlowThreshold(typed[i][5]);
			musle.lookupIndex(typed[i][6]);
			String curve = typed[i][7];
			((ErosionMuscleData) musle).getDiameterTable().setCurveName(curve.equals(none) ? "" : curve);
			refreshElement(sub.getName());
		}
	}

	private static String text(ElementTableModel rows, int row, int column) {
		Object value = rows.getValueAt(row, column);
		return value == null ? "" : value.toString().trim();
	}

	@Override
	public void dispose() {
		if (elementListener != null) {
			elementListener.dispose();
		}
		if (tableListener != null) {
			tableListener.dispose();
		}
		super.dispose();
	}
}
