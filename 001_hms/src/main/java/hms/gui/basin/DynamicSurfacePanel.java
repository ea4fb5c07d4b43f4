/*
 * Sets up the table for editing subbasin surface storage. configureColumns names the panel and
 * puts a modified-highlighting renderer on the subbasin and method columns. It gives the two
 * storage columns right-aligned number editors and renderers, then applies ColumnStyler. Finally
 * it installs a BoundaryCombo editor on the method column. Columns are found by localized header
 * text, which must match the headers built in SurfaceTableModel2.initColumns.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.ColumnStyler;
import hms.gui.combo.BoundaryCombo;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.CellEditorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * The DynamicSurfacePanel class displays and edits the Dynamic Surface
 * information for every subbasin.
 * 
 */
public class DynamicSurfacePanel extends BasinTablePanel
{
  private static final Logger logger = Logger.getLogger(DynamicSurfacePanel.class.getName());

  /**
   * Class constructor.
   *
   * @param o PanelOwner
   */
  DynamicSurfacePanel(final PanelOwner o)
  {
    super(o);
  }

  @Override
  void configureColumns()
  {
    setName(Messages.getString("Global_DynamicSurface_Title"));

    addRenderers();

    configureEditors();

    ColumnStyler.apply(this);
    
    // method combo
    final BoundaryCombo surfaceCombo = new BoundaryCombo();
    
    getColumn(Messages.getString("USD_InfiltrationMethod_L")).setCellEditor(new CellEditor(surfaceCombo));
  }
  
  /**
   * Both columns share one renderer; a header that cannot be found is logged, and the remaining
   * columns are still configured.
   */
  private void addRenderers()
  {
    // renderer for the subbasin and method columns
    final List<String> centered = new ArrayList<>(Arrays.asList(
      Messages.getString("Global_DynamicSurface_Subbasin"),
      Messages.getString("USD_InfiltrationMethod_L")
    ));
    final AlignedCellRenderer rend = new AlignedCellRenderer();
    rend.setHighlightModified(true);
    centered.forEach(col -> {
      try
      {
        getColumn(col).setCellRenderer(rend);
      }
      catch(final IllegalArgumentException e)
      {
        logger.log(Level.SEVERE, e, e::getMessage);
      }
    });
  }
  
  /**
   * Unit system 1 selects the English surface store header, and any other value selects SI; unlike
   * in addRenderers, a missing header here is not caught, so getColumn's exception leaves
   * configureColumns.
   */
  private void configureEditors()
  {
    final List<String> storage;
    // 1 is the English unit system
    if(dataContext.getUnitSystem() == 1)
    {
      storage = new ArrayList<>(Arrays.asList(
        Messages.getString("Global_DynamicSurface_InitialSurface"),
        Messages.getString("Global_DynamicSurface_SurfaceStore_En")
      ));
    }
    else
    {
      storage = new ArrayList<>(Arrays.asList(
        Messages.getString("Global_DynamicSurface_InitialSurface"),
        Messages.getString("Global_DynamicSurface_SurfaceStore_SI")
      ));
    }
    
    final AlignedCellRenderer rend = new AlignedCellRenderer();
    rend.setHighlightModified(true);
    rend.setHorizontalAlignment(SwingConstants.RIGHT);
    storage.forEach(col -> {
      final TableColumn column = this.getColumn(col);
      // general number editor
      final CellEditorFactory editor = new CellEditorFactory();
      editor.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new CellEditor(editor));
      column.setCellRenderer(rend);
    });
  }
}
