package hms.gui.sediment;

import hms.Messages;
import hms.gui.table.model.SedimentTableModel;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.GriddedSmaLoss;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.DataItem;
import hms.util.PropertyEntry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The table of the gridded soil moisture accounting loss of a basin model: a row per subbasin
 * that uses it (those selected when the editor was opened, or all), with its maximum infiltration
 * grid, the initial storage (percent full) and the grids of the soil and of groundwater layers 1
 * and 2 (GriddedSmaRowRefresher fills a row from the subbasin's loss). The grid columns choose
 * among the project's grids of their type, which GriddedSmaChangeListener keeps in step with the
 * grid store. Apply writes the rows to each subbasin's loss parameters and its gridded loss.
 */
public class GriddedSmaPanel extends JPanel {

    /**
     * The parameter each column 1 to 13 edits, as the loss block names it (the grid columns add
     * " Grid").
     */
    private static final String[] NAMES = {null, "Maximum Infiltration Grid", "Initial Soil Storage Percent",
            "Soil Storage Grid", "Tension Storage Grid", "Soil Percolation Grid", "Initial Gw1 Storage Percent",
            "Gw1 Storage Grid", "Gw1 Percolation Grid", "Gw1 Coefficient Grid", "Initial Gw2 Storage Percent",
            "Gw2 Storage Grid", "Gw2 Percolation Grid", "Gw2 Coefficient Grid"};
    private static final int[] STORAGE_COLUMNS = {3, 4, 7, 11};
    private static final int[] PERCOLATION_COLUMNS = {1, 5, 8, 12};
    private static final int[] COEFFICIENT_COLUMNS = {9, 13};

    final Basin basin;
    final JTable table;
    volatile boolean disposed;

    private final JComboBox<String> storageChoices = new JComboBox<>();
    private final JComboBox<String> percolationChoices = new JComboBox<>();
    private final JComboBox<String> coefficientChoices = new JComboBox<>();
    private final GriddedSmaChangeListener gridListener;

    public GriddedSmaPanel(BasinModel basinModel, List<String> selectedElements) {
        super(new BorderLayout());
        basin = basinModel.acquire();
        List<BasinElement4> elements = selectedElements.isEmpty()
                ? basin.getElements(LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT)
                : basin.getElements(selectedElements, LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT);
        Object[] headers = new Object[NAMES.length];
        headers[0] = Messages.get("Global_Element");
        for (int c = 1; c < NAMES.length; c++) {
            headers[c] = Messages.get("GriddedSMA_" + NAMES[c].replace(" ", ""));
        }
        Object[][] rows = new Object[elements.size()][NAMES.length];
        for (int r = 0; r < rows.length; r++) {
            rows[r][0] = elements.get(r).getName();
            for (int c = 1; c < NAMES.length; c++) {
                rows[r][c] = "";
            }
        }
        SedimentTableModel model = new SedimentTableModel(rows, headers);
        model.setColumnEditable(false, 0);
        table = new JTable(model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        refreshStorageCapacityGrids();
        refreshPercolationRateGrids();
        refreshStorageCoefficientGrids();
        setEditors(STORAGE_COLUMNS, storageChoices);
        setEditors(PERCOLATION_COLUMNS, percolationChoices);
        setEditors(COEFFICIENT_COLUMNS, coefficientChoices);
        for (BasinElement4 element : elements) {
            new GriddedSmaRowRefresher(this, element.getName()).run();
        }
        add(new JScrollPane(table), BorderLayout.CENTER);
        JButton apply = new JButton(Messages.get("Global_Apply"));
        apply.addActionListener(e -> applyRows());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(apply);
        add(buttons, BorderLayout.SOUTH);
        gridListener = new GriddedSmaChangeListener(this, this, ModelRegistry.getRecordStore());
    }

    private void setEditors(int[] columns, JComboBox<String> choices) {
        for (int column : columns) {
            table.getColumnModel().getColumn(column).setCellEditor(new DefaultCellEditor(choices));
        }
    }

    /** The choices of a grid column: the no-name text and the project's grids of the type. */
    private static void fillGrids(JComboBox<String> choices, GridType type, String noName) {
        choices.removeAllItems();
        choices.addItem(Messages.getString(noName));
        List<DataItem> grids = ModelRegistry.listRecords(type);
        if (grids != null) {
            for (DataItem grid : grids) {
                choices.addItem(grid.getName());
            }
        }
    }

    public void refreshStorageCapacityGrids() {
        fillGrids(storageChoices, GridType.STORAGE_CAPACITY, "Global_GriddedSMA_TableNoName");
    }

    public void refreshPercolationRateGrids() {
        fillGrids(percolationChoices, GridType.PERCOLATION_RATE, "Global_GriddedSMA_TableNoName");
    }

    public void refreshStorageCoefficientGrids() {
        fillGrids(coefficientChoices, GridType.STORAGE_COEFFICIENT, "Global_GriddedDefCon_TableNoName");
    }

    /** Cells of the column that name the old grid name the new one. */
    private void rename(int column, String oldName, String newName) {
        SedimentTableModel model = (SedimentTableModel) table.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            if (oldName != null && oldName.equals(model.getValueAt(row, column))) {
                model.setValueAt(newName, row, column);
            }
        }
    }

    public void renameMaxInfiltrationGrid(String oldName, String newName) {
        rename(1, oldName, newName);
    }

    public void renameSoilStorageGrid(String oldName, String newName) {
        rename(3, oldName, newName);
    }

    public void renameTensionStorageGrid(String oldName, String newName) {
        rename(4, oldName, newName);
    }

    public void renameSoilPercolationGrid(String oldName, String newName) {
        rename(5, oldName, newName);
    }

    public void renameGroundwater1StorageGrid(String oldName, String newName) {
        rename(7, oldName, newName);
    }

    public void renameGroundwater1PercolationGrid(String oldName, String newName) {
        rename(8, oldName, newName);
    }

    public void renameGroundwater1CoefficientGrid(String oldName, String newName) {
        rename(9, oldName, newName);
    }

    public void renameGroundwater2StorageGrid(String oldName, String newName) {
        rename(11, oldName, newName);
    }

    public void renameGroundwater2PercolationGrid(String oldName, String newName) {
        rename(12, oldName, newName);
    }

    public void renameGroundwater2CoefficientGrid(String oldName, String newName) {
        rename(13, oldName, newName);
    }

    /**
     * Writes each row to its subbasin: the loss parameters the basin file keeps and the gridded
     * loss the run computes with; a no-name grid clears the grid.
     */
    public void applyRows() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        SedimentTableModel model = (SedimentTableModel) table.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            String name = (String) model.getValueAt(row, 0);
            if (!(basin.getElement(name) instanceof SubbasinElement subbasin)
                    || !(subbasin.getGriddedLoss() instanceof GriddedSmaLoss loss)) {
                continue;
            }
            List<PropertyEntry> entries = new ArrayList<>();
            for (int column = 1; column < NAMES.length; column++) {
                Object value = model.getValueAt(row, column);
                String text = value == null ? "" : value.toString().trim();
                if (text.equals(Messages.getString("Global_GriddedSMA_TableNoName"))
                        || text.equals(Messages.getString("Global_GriddedDefCon_TableNoName"))) {
                    text = "";
                }
                if (!NAMES[column].endsWith(" Grid") && text.isEmpty()) {
                    continue;
                }
                subbasin.getLossComponent().getParameters().setText(NAMES[column], text);
                entries.add(new PropertyEntry(NAMES[column], text));
            }
            loss.applyLossRecords(entries);
            subbasin.componentChanged();
            new GriddedSmaRowRefresher(this, name).run();
        }
    }

    /** Stops following the grid store; a refresh queued before does nothing. */
    public void dispose() {
        disposed = true;
        gridListener.release();
    }
}
