/*
 * Sets up the JTable that shows and edits the blend rows of one forecast entry. The constructor
 * creates a ForeBlendTableModel, installs it, and then configures columns, selection and widths in
 * that order. Column setup fetches columns by index, so the model must expose a name column, a
 * method column, two value columns and a checkbox column at SelectAllHeaderRenderer.SELECT_COLUMN.
 * The checkbox column's header and cell renderers share this model, so the header state and the
 * enabling of row checkboxes both follow the model.
 */
package hms.gui.calib;

import hms.Messages;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.table.common.BaseTable;
import hms.gui.table.common.CellEditorAdapter;
import hms.gui.components.table.HeaderRenderer;
import hms.gui.widgets.table.TextCellEditor;
import hms.model.forecast.ForecastEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * For configuring how each blend target is to be combined into the forecast.
 *
 */
public class ForeBlendTable extends BaseTable {

  private final ForeBlendTableModel model;

  /**
   * Creates an instance
   *
   * @param entry link to parent entry
   */
  public ForeBlendTable(ForecastEntry entry) {
    this.model = new ForeBlendTableModel(entry);
    // The model must be installed before setupTable, because the column model it produces is what
    // setupColumns and setupColumnWidths read by index.
    setModel(model);
    setupTable();
  }

  private void setupTable() {
    setupColumns();
    setupCellSelection();
    setupColumnWidths();
  }

  private void setupColumns() {
    JTableHeader tableHeader = getTableHeader();
    tableHeader.setDefaultRenderer(new HeaderRenderer());
    tableHeader.setReorderingAllowed(false);

    TableColumnModel colModel = getColumnModel();

    // Name
    TableColumn nameColumn = colModel.getColumn(0);
    AlignedCellRenderer nameRenderer = new AlignedCellRenderer();
    nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
    nameRenderer.setShadeReadOnly(true);
    nameColumn.setCellRenderer(nameRenderer);
    nameColumn.setHeaderRenderer(new HeaderRenderer());
    TextCellEditor nameEditor = new TextCellEditor();
    nameColumn.setCellEditor(new CellEditorAdapter(nameEditor));


    // Blend method selection
    TableColumn methodColumn = colModel.getColumn(1);
    AlignedCellRenderer methodRenderer = new AlignedCellRenderer();
    methodRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
    methodRenderer.setShadeReadOnly(true);
    methodColumn.setCellRenderer(methodRenderer);
    methodColumn.setHeaderRenderer(new HeaderRenderer());

    // These combo entries are the same localized labels that ForeBlendRow.getBlendType compares
    // against, which keeps an edited cell value convertible to a BlendType. A label added here but
    // not there would be saved as no blend.
    List<String> keys = new ArrayList<>();
    keys.add(Messages.getString("ForeBlendEditor_BlendMethod_None"));
    keys.add(Messages.getString("ForeBlendEditor_BlendMethod_Step"));
    keys.add(Messages.getString("ForeBlendEditor_BlendMethod_Taper"));
    DefaultComboBoxModel<String> blendModel = new DefaultComboBoxModel<>(
        keys.toArray(keys.toArray(new String[0])));
    JComboBox<String> methodCombo = new JComboBox<>(blendModel);
    methodColumn.setCellEditor(new CellEditorAdapter(methodCombo));

    // First value
    TableColumn firstValueColumn = colModel.getColumn(2);
    AlignedCellRenderer firstValueRenderer = new AlignedCellRenderer();
    firstValueRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
    firstValueRenderer.setShadeReadOnly(true);
    firstValueColumn.setCellRenderer(firstValueRenderer);
    firstValueColumn.setHeaderRenderer(new HeaderRenderer());
    TextCellEditor firstValueEditor = new TextCellEditor();
    firstValueColumn.setCellEditor(new CellEditorAdapter(firstValueEditor));

    // Second value
    TableColumn secondValueColumn = colModel.getColumn(3);
    AlignedCellRenderer secondValueRenderer = new AlignedCellRenderer();
    secondValueRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
    secondValueRenderer.setShadeReadOnly(true);
    secondValueColumn.setCellRenderer(secondValueRenderer);
    secondValueColumn.setHeaderRenderer(new HeaderRenderer());
    TextCellEditor secondValueEditor = new TextCellEditor();
    secondValueColumn.setCellEditor(new CellEditorAdapter(secondValueEditor));

    // Check box
    TableColumn checkBoxColumn = colModel.getColumn(SelectAllHeaderRenderer.SELECT_COLUMN);
    // This column's header is drawn by a checkbox rather than by the shared HeaderRenderer, so the
    // header is given the look-and-feel's table header cell border.
    JTableHeader header = this.getTableHeader();
    header.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    // On construction this renderer adds its own mouse listener to the header and a listener to
    // the model, so a header click toggles the rows and row changes update the header box.
    TableCellRenderer renderer = new SelectAllHeaderRenderer(this.model, header);
    checkBoxColumn.setHeaderRenderer(renderer);
    // The cell renderer disables the checkbox in any row whose cell the model reports as not
    // editable.
    checkBoxColumn.setCellRenderer(new EditableCellRenderer(this.model));

  }

  private void setupCellSelection() {
    setCellSelectionEnabled(true);
    setRowSelectionOnly(false);
    setColumnSelectionOnly(false);
    setSelectAllOnFocus(false);
  }

  private void setupColumnWidths() {
    setFrozenColumnCount(0);
    setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

    // Restricts selection to one contiguous block of cells.
    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

    TableColumnModel colModel = getColumnModel();
    for (int idx = 0; idx < colModel.getColumnCount(); ++idx) {
      TableColumn column = colModel.getColumn(idx);
      // Every column gets the same limits of 50 minimum, 110 preferred and 200 maximum pixels; a
      // table with five columns therefore prefers 550 pixels within the dialog's 720-pixel width.
      column.setMinWidth(50);
      column.setPreferredWidth(110);
      column.setMaxWidth(200);
    }
  }

  ForeBlendTableModel getBlendModel() {
    // Reads the installed model back from the table rather than using the field.
    return (ForeBlendTableModel) getModel();
  }

}
