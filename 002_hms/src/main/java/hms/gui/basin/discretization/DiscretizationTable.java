/*
 * Sets up a basin table for discretization rows. Both the subbasin and file columns get one shared
 * emphasized cell renderer, and the table is then registered as window-aware.
 */
package hms.gui.basin.discretization;

import hms.gui.WindowAware;
import hms.gui.components.table.AlignedCellRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscretizationTable extends BasinTable {
  private static final Logger LOGGER = Logger.getLogger(DiscretizationTable.class.getName());

  public DiscretizationTable(BasinTableBuilder builder) {
    super(builder);

    List<String> columnNames = new ArrayList<>(Arrays.asList(
        hms.Messages.get("Global_Discretization_Subbasin"),
        hms.Messages.get("Global_Discretization_File")));
    AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
    cellRenderer.setEmphasized(true);
    // Columns are found by their localized header text. A missing header throws
    // IllegalArgumentException, which is logged so the other column still gets the renderer.
    columnNames.forEach(columnName -> {
      try {
        this.getColumn(columnName).setCellRenderer(cellRenderer);
      } catch (IllegalArgumentException exception) {
        LOGGER.log(Level.SEVERE, exception, exception::getMessage);
      }
    });

    WindowAware.register(this);
  }
}
