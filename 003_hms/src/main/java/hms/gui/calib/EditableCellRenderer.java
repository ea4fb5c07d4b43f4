package hms.gui.calib;

import hms.gui.table.common.BaseCellRenderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Creates a renderer for checkbox cells in editable tables.
 */
public class EditableCellRenderer extends BaseCellRenderer {

  private final ForeBlendTableModel model;

  /**
   * Creates an instance.
   *
   * @param model backing model
   */
  EditableCellRenderer(ForeBlendTableModel model) {
    this.model = model;
  }

  /**
   * Creates a component tied to a particular cell.
   *
   * @param table table whose cell needs a component
   * @param value unused
   * @param isSelected unused
   * @param hasFocus unused
   * @param row row containing cell
   * @param column column of cell
   * @return a component to display in table render area
   */
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    // Enables the checkbox only when the model says this cell is editable, so rows that cannot
    // change look disabled. The cast expects the base renderer to return a JCheckBox for these
    // cells.
    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
        row, column);
    component.setEnabled(model.isCellEditable(row, column));
    ((JCheckBox) component).setHorizontalAlignment(SwingConstants.CENTER);
    return component;
  }
}
