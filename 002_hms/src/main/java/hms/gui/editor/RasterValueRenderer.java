/*
 * Formats mapped-value cells for the raster mapping table. Each cell value is parsed as a number
 * and rounded to five decimal places before the standard renderer draws it, and null or
 * non-numeric values are drawn as null.
 */
package hms.gui.editor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * {@link RasterMappingPanel} helper class that renders values with the needed precision.
 */
class RasterValueRenderer extends DefaultTableCellRenderer {

  final RasterMappingPanel owner;


  RasterValueRenderer(RasterMappingPanel owner) {
    this.owner = owner;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
    boolean hasFocus, int row, int column) {
    Double dvalue;
    try {
      dvalue = Double.parseDouble(String.valueOf(value));
    } catch (NumberFormatException | NullPointerException ne) {
      dvalue = null;
    }

    if (dvalue != null) {
      // Scaling, rounding and dividing keeps five decimals: 1.2345678 becomes 123456.78, rounds to
      // 123457, and ends as 1.23457.
      dvalue = Math.round(dvalue * 100000) / 100000.0d;
    }

    return super.getTableCellRendererComponent(
      table, dvalue, isSelected, hasFocus, row, column);
  }
}
