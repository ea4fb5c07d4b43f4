/*
 * Table model for structured discretization rows, with four text columns: subbasin name, file
 * path, projection and cell size, in that order. Reads and writes go straight to the
 * StructuredBasinRow at the requested index. Only projection and cell size can be edited.
 * Modification flags come from each row's comparison with the subbasin's saved discretization.
 */
package hms.gui.basin.discretization;

import hms.Messages;

import java.util.Collections;
import java.util.List;

public class StructuredBasinTableModel extends BasinTableModel {
  StructuredBasinTableModel(BasinTableModelBuilder builder) {
    super(builder);
    columnClasses = new Class[]{
            String.class,
            String.class,
            String.class,
            String.class};
    columnNames = new String[]{
            Messages.getString("Global_Discretization_Subbasin"),
            Messages.getString("Global_Discretization_File"),
            Messages.getString("Global_Structured_Projection"),
            Messages.getString("Global_Structured_CellSize")};
  }

  @Override
  public List getDefaultRows() {
    return Collections.emptyList();
  }

  /**
   * Edits to columns 0 and 1 are ignored, matching isCellEditable.
   */
  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    StructuredBasinRow rowObj = (StructuredBasinRow) rows.get(rowIndex);
    if (2 == columnIndex) {
      rowObj.setEpsg((String) aValue);
    } else if (3 == columnIndex) {
      try {
        rowObj.setCellSize((String) aValue);
      } catch (NumberFormatException e) {
        // Text that is not a number leaves the cell size unchanged.
      }
    }
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    StructuredBasinRow rowObj = (StructuredBasinRow) rows.get(rowIndex);
    if (0 == columnIndex) {
      return rowObj.getName();
    } else if (1 == columnIndex) {
      return rowObj.getPath();
    } else if (2 == columnIndex) {
      return rowObj.getEpsgText();
    } else if (3 == columnIndex) {
      return rowObj.getCellSizeText();
    }
    return null;
  }

  /**
   * Name and path never show as modified, because this model never changes them.
   */
  @Override
  public boolean isModified(int rowIndex, int columnIndex) {
    StructuredBasinRow rowObj = (StructuredBasinRow) rows.get(rowIndex);
    if (0 == columnIndex || 1 == columnIndex) {
      return false;
    } else if (2 == columnIndex) {
      return rowObj.isEpsgChanged();
    } else if (3 == columnIndex) {
      return rowObj.isCellSizeChanged();
    }
    return true;
  }

  /**
   * With the four columns defined here, this allows edits only in columns 2 and 3, which use the
   * projection combo box and the cell-size field as editors.
   */
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return ((columnIndex != 0) && (columnIndex != 1));
  }
}
