/*
 * Builds the table editor for dynamic canopy values across subbasins. configureColumns finds
 * columns by their localized header text and attaches renderers and editors to them. Some of those
 * editors are combo boxes holding fixed choices, and two of them hold the names of crop
 * coefficient gages and grids. The constructor creates two listeners, one on the record store and
 * one on the series store. When grids or gages change, those listeners call populateCombo, which
 * reloads a combo's choices and then, on the Swing event thread, rewrites table cells that hold a
 * renamed or vanished name; refresh re-syncs the base panel and both listeners.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.ColumnStyler;
import hms.gui.widget.SearchableComboBox;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.CellEditorFactory;
import hms.model.data.DataComparators;
import hms.model.data.DataGage;
import hms.model.data.DataListenerAdapter;
import hms.model.data.DataListenerBase;
import hms.model.data.GageType;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * The DynamicCanopyPanel class displays and edits the Dynamic Canopy information for
 *  every subbasin.
 */
public class DynamicCanopyPanel extends BasinTablePanel
{
  private static final Logger logger = Logger.getLogger(DynamicCanopyPanel.class.getName());
  /**
   * Package-visible so the two listeners can pass these combos back into populateCombo; both stay
   * null until configureColumns assigns them.
   */
  SearchableComboBox<String> gridMethodCombo, gageMethodCombo;

  /**
   * Kept so that refresh can forward to them; they are created in initModels, after super(o)
   * returns.
   */
  private transient DataListenerBase canopyDataListener;
  private transient DataListenerAdapter canopyBasinListener;

  /**
   * Class constructor.
   *
   * @param o   PanelOwner
   */
  public DynamicCanopyPanel(final PanelOwner o)
  {
    super(o);
    initModels();
  }

  @Override
  void configureColumns()
  {
    // Only the subbasin name column gets this modified-highlighting renderer; a header that
    // getColumn cannot find raises IllegalArgumentException, which is logged so the rest of the
    // setup still runs.
    final List<String> subbasins = new ArrayList<>(Collections.singletonList(Messages.getString("Global_DynamicCanopy_Subbasin")));
    final AlignedCellRenderer rend2 = new AlignedCellRenderer();
    rend2.setHighlightModified(true);
    subbasins.forEach(sub -> {
      try
      {
        getColumn(sub).setCellRenderer(rend2);
      }
      catch(final IllegalArgumentException e)
      {
        logger.log(Level.SEVERE, e, e::getMessage);
      }
    });

    final List<String> storage;
    // 1 is the English unit system
    if (dataContext.getUnitSystem() == 1) {
      storage = new ArrayList<>(Arrays.asList(Messages.getString("Global_DynamicCanopy_InitialCanopy"),
        Messages.getString("Global_DynamicCanopy_CanopyStore_En"), Messages.getString("Global_DynamicCanopy_DataMethod"),
        Messages.getString("Global_DynamicCanopy_MethodGage"), Messages.getString("Global_DynamicCanopy_MethodGrid"),
        Messages.getString("CSM_Simultaneous_L"), Messages.getString("Global_SimpleCanopy_Uptake")));
    }
    else {
      storage = new ArrayList<>(Arrays.asList(Messages.getString("Global_DynamicCanopy_InitialCanopy"),
        Messages.getString("Global_DynamicCanopy_CanopyStore_SI"), Messages.getString("Global_DynamicCanopy_DataMethod"),
        Messages.getString("Global_DynamicCanopy_MethodGage"), Messages.getString("Global_DynamicCanopy_MethodGrid"),
        Messages.getString("CSM_Simultaneous_L"), Messages.getString("Global_SimpleCanopy_Uptake")));
    }
    final AlignedCellRenderer rend = new AlignedCellRenderer();
    rend.setHighlightModified(true);
    rend.setHorizontalAlignment(SwingConstants.RIGHT);
    // Every listed column, including the method, gage, grid, simultaneous and uptake columns,
    // first gets a right-aligned number editor and the shared right-aligned renderer; the combo
    // editors set further down then replace the editors of the choice columns, so they must come
    // after this loop.
    storage.forEach(col -> {
      final TableColumn column = this.getColumn(col);
      // general number editor
      final CellEditorFactory editor = new CellEditorFactory();
      editor.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new CellEditor(editor));
      column.setCellRenderer(rend);
    });

    ColumnStyler.apply(this);

    // Choices are none, gage or grid; CanopyTableModel.setValueAt hands the chosen string to
    // setDataMethod, and the element's resulting method type decides whether column 4 or column 5
    // is shown and editable.
    final String[] methods = new String[] { Messages.getString("CDY_CropMethod_None"), Messages.getString("Global_DynamicCanopy_DataMethod_Gage"),
      Messages.getString("Global_DynamicCanopy_DataMethod_Grid") };
    final SearchableComboBox<String> method = new SearchableComboBox<>();
    method.setModel(new DefaultComboBoxModel<>(methods));
    getColumn(Messages.getString("Global_DynamicCanopy_DataMethod")).setCellEditor(new CellEditor(method));

    gageMethodCombo = new SearchableComboBox<>();
    getColumn(Messages.getString("Global_DynamicCanopy_MethodGage")).setCellEditor(new CellEditor(gageMethodCombo));
    // Column 4 is the gage column in CanopyTableModel. With no rename given, this first fill only
    // resets cells that are null or not among the loaded names. For example, a row whose method is
    // not time series shows "" in column 4, so the placeholder gets written as its gage name.
    populateCombo(gageMethodCombo, this::loadGageMethods, 4, null, null);

    gridMethodCombo = new SearchableComboBox<>();
    getColumn(Messages.getString("Global_DynamicCanopy_MethodGrid")).setCellEditor(new CellEditor(gridMethodCombo));
    populateCombo(gridMethodCombo, this::loadGridMethods, 5, null, null);
    
    // Stored as a string choice; CanopyTableModel.setValueAt also accepts a Boolean for this
    // column.
    final String[] options = new String[] { Messages.getString("CSM_Simultaneous_WetDry"),
                                            Messages.getString("CSM_Simultaneous_DryOnly")};
    final SearchableComboBox<String> simultaneousCombo = new SearchableComboBox<>();
    simultaneousCombo.setModel(new DefaultComboBoxModel<>(options));
    getColumn(Messages.getString("CSM_Simultaneous_L")).setCellEditor(new CellEditor(simultaneousCombo));

    final String[] uptakeOptions = new String[] { Messages.getString("Global_DynamicCanopy_Uptake_None"),
                                            Messages.getString("Global_DynamicCanopy_Uptake_Simple"),
	                                        Messages.getString("Global_DynamicCanopy_Uptake_Tension") };	
    final SearchableComboBox<String> uptakeCombo = new SearchableComboBox<>();
    uptakeCombo.setModel(new DefaultComboBoxModel<>(uptakeOptions));
    getColumn(Messages.getString("Global_SimpleCanopy_Uptake")).setCellEditor(new CellEditor(uptakeCombo));
  }

  /**
   * Grid events come from the record store and gage events from the series store, both taken from
   * ModelRegistry.
   */
  private void initModels()
  {
    // observe changes in the crop coefficient grids and gages
    canopyDataListener = new CanopyDataListener(this, ModelRegistry.getRecordStore());
    canopyBasinListener = new CanopyBasinListener(this, ModelRegistry.getSeriesStore());
  }

  /**
   * Replaces the combo's model with the names from source, then walks every row of the given
   * column later on the event thread. If oldName and newName are both non-null, cells equal to
   * oldName become newName. Otherwise, null cells or cells not found in the new list are reset to
   * its first item. The list must not be empty; both loaders always put a placeholder first. For
   * example, if grid "A" is renamed to "B", the list becomes [placeholder, B] and a cell holding
   * "A" becomes "B".
   */
  final void populateCombo(
    final SearchableComboBox<String> combo,
    final Supplier<List<String>> source,
    final int column,
    final String oldName,
    final String newName)
  {
    final List<String> items = source.get();
    final String[] methods = items.toArray(new String[0]);
    combo.setModel(new DefaultComboBoxModel<>(methods));
    // The cell pass is deferred with invokeLater so it runs on the Swing event thread; it compares
    // against the items list captured now, not a later reload.
    SwingUtilities.invokeLater(() -> {
      for (int i = 0; i < getModel().getRowCount(); ++i) {
        final Object cell = getModel().getValueAt(i, column);
        // The rename test comes first because the old name is no longer in items, so otherwise the
        // cell would fall into the reset branch and lose the renamed reference.
        if (cell != null && oldName != null && newName != null && oldName.equals(cell.toString()))
        {
          // The cast requires the table model to be a CanopyTableModel, or a ClassCastException is
          // thrown; the update event makes the changed cell repaint.
          getModel().setValueAt(newName, i, column);
          ((CanopyTableModel) getModel()).fireTableCellUpdated(i, column);
        }
        else if (null == cell || !items.contains(cell.toString()))
        {
          // items.get(0) is always the no-gage or no-grid placeholder, because both loaders insert
          // it at index 0 after sorting.
          getModel().setValueAt(items.get(0), i, column);
          ((CanopyTableModel) getModel()).fireTableCellUpdated(i, column);
        }
      }
    });
  }

  /**
   * The base panel refreshes first, then the grid listener and the gage listener.
   */
  @Override
  public void refresh()
  {
    super.refresh();
    canopyDataListener.refresh();
    canopyBasinListener.refresh();
  }

  /**
   * Collects the names of crop coefficient gages and sorts them with the name comparator. The
   * placeholder is inserted at index 0 only after sorting, so it always stays first and serves as
   * populateCombo's fallback. Duplicate names are kept as they are.
   */
  protected List<String> loadGageMethods()
  {
    final List<DataGage> gages = ModelRegistry.getSeriesStore().getByType(GageType.CROP_COEFFICIENT);
    final List<String> gageNames = new ArrayList<>();
    gages.forEach(gage -> gageNames.add(gage.getGageName()));
    gageNames.sort(DataComparators.nameComparator());

    gageNames.add(0, Messages.getString("CDY_No_CropGage_Name"));
    return gageNames;
  }

  /**
   * Builds the grid list the same way: crop coefficient grid names, sorted by name, with the
   * no-grid placeholder placed first afterwards.
   */
  protected List<String> loadGridMethods()
  {
    final List<GridRecord> grids = ModelRegistry.getRecordStore().getByType(GridType.CROP_COEFFICIENT);
    final List<String> gridNames = new ArrayList<>();
    grids.forEach(grid -> gridNames.add(grid.getGridName()));
    gridNames.sort(DataComparators.nameComparator());

    gridNames.add(0, Messages.getString("CDY_No_CropGrid_Name"));
    return gridNames;
  }
}
