/*
 * Read-only model for unstructured rows with three text columns: subbasin name, file path and
 * connection count. Each value is read from the UnstructuredBasinRow at the given index, and any
 * other column index yields null.
 */
package hms.gui.basin.discretization;

import hms.Messages;

import java.util.Collections;
import java.util.List;

public class UnstructuredBasinTableModel extends BasinTableModel {
  UnstructuredBasinTableModel(BasinTableModelBuilder builder) {
    super(builder);
    columnClasses = new Class[]{
            String.class,
            String.class,
            String.class};
    columnNames = new String[]{
            Messages.getString("Global_Discretization_Subbasin"),
            Messages.getString("Global_Discretization_File"),
            Messages.getString("Global_Unstructured_Connections")};
  }

  @Override
  public List getDefaultRows() {
    return Collections.emptyList();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    UnstructuredBasinRow rowObj = (UnstructuredBasinRow) rows.get(rowIndex);
    if (0 == columnIndex) {
      return rowObj.getName();
    } else if (1 == columnIndex) {
      return rowObj.getPathToFile();
    } else if (2 == columnIndex) {
      return rowObj.getConnectionsText();
    }
    return null;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  /**
   * Always returns false, so the highlighting renderers never mark a cell in this table.
   */
  @Override
  public boolean isModified(int rowIndex, int columnIndex) {
    return false;
  }
}
