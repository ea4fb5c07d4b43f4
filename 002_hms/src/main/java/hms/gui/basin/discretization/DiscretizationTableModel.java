/*
 * Table model that shows each DiscretizationRow as two columns: the subbasin name and its
 * discretization file path. Only the path column accepts writes, and these go through the row's
 * setter.
 */
package hms.gui.basin.discretization;

import java.util.Collections;
import java.util.List;

public class DiscretizationTableModel extends BaseTableModel {

  DiscretizationTableModel(TableModelSource source) {
    super(source);

    // The class and name arrays describe the same two columns and must stay the same length.
    columnClasses = new Class[] {String.class, String.class};
    columnNames = new String[] {
        hms.Messages.get("Global_Discretization_Subbasin"),
        hms.Messages.get("Global_Discretization_File")};
  }

  @Override
  public List getRows() {
    // This method reports no rows; cell access below reads the inherited rows list directly.
    return Collections.emptyList();
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // Writes to column 0 are ignored. A column 1 value must be a String, and the row rejects paths
    // that do not exist.
    DiscretizationRow row = (DiscretizationRow) rows.get(rowIndex);

    if (1 == columnIndex) {
      row.setPathToFile((String)value);
    }
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    DiscretizationRow row = (DiscretizationRow) rows.get(rowIndex);

    if (0 == columnIndex) {
      return row.getName();
    } else if (1 == columnIndex) {
      return row.getPathToFile();
    }

    return null;
  }

  @Override
  public boolean isEditable(int rowIndex, int columnIndex) {
    // Column 0 is never editable, column 1 only while the row holds an unsaved path change, and
    // any other index returns true.
    DiscretizationRow row = (DiscretizationRow) rows.get(rowIndex);

    if (0 == columnIndex) {
      return false;
    } else if (1 == columnIndex) {
      return row.isDiscretizationChanged();
    }

    return true;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Swing's cell editing check allows every column except the first, regardless of isEditable.
    return columnIndex != 0;
  }
}
