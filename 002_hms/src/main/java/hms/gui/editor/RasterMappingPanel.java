package hms.gui.editor;

import hms.ModelEvent;
import hms.Messages;
import hms.a.e.raster.RasterSource;
import hms.gui.components.table.BasinTable;
import hms.gui.components.table.DataTableModel;
import hms.model.data.ModelRegistry;
import hms.model.data.GridManager;
import hms.model.data.grid.FileGrid;
import hms.model.data.grid.IndexValueMapper;
import hms.model.data.grid.ValueMapper;

import hec.heclib.dss.DSSPathname;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Panel for editing the mapping of raster grid values to mapped values. Depending on the mode
 * it shows one of two tables:
 * <ul>
 *   <li><strong>Ranges:</strong> a table mapping ranges
 *       of values in the grid to numbers.</li>
 *   <li><strong>Indexed:</strong> an exact index-to-number mapping.</li>
 * </ul>
 */
public class RasterMappingPanel extends AbstractEditorPanel {

  /**
   * The mode names are localized strings, so a caller must pass the same Messages value for a
   * table to be built.
   */
  private String indexedModeName = Messages.getString("Grid_Mapping_Indexed");

  private String rangeModeName = Messages.getString("Grid_Mapping_Ranges");

  private JTable mappingTable; //editable table

  private GridManager gridData;
  private FileGrid gridEntry;

  private static Logger log = Logger.getLogger(RasterMappingPanel.class.getName());

  public RasterMappingPanel(String modeName, GridManager gridData, FileGrid gridEntry) {
    super();

    this.setLayout(new BorderLayout());
    this.gridData = gridData;
    this.gridEntry = gridEntry;

    // Any other mode name leaves mappingTable null, and the panel then shows nothing.
    if (modeName.equals(indexedModeName)) {
      mappingTable = this.createIndexedTable();
    } else if (modeName.equals(rangeModeName)) {
      mappingTable = this.createRangeTable();
    } else {
      mappingTable = null;
    }

    if (mappingTable != null) {
      JScrollPane sp = new JScrollPane(this.mappingTable);
      // Scrolls 15 pixels per wheel or arrow step.
      sp.getVerticalScrollBar().setUnitIncrement(15);
      this.add(sp, BorderLayout.CENTER);
    }
  }

  @Override
  public void reset() {
    // Unused
  }

  @Override
  public void close() {
    // Unused
  }

  @Override
  public boolean shouldApply(ModelEvent e) {
    // Every event is accepted, so each apply rebuilds and stores the grid entry.
    return true;
  }

  @Override
  public boolean apply() {
    // Rows are read from the table as it is now; keys are raster values and values are mapped
    // values.
    Map updatedValueMap = readMapping();
    String basePath = ModelRegistry.getProject().projectDSSFileName();
    String pathname = buildPathname(this.gridEntry);

    IndexValueMapper valueMapper = IndexValueMapper.builder()
      .setValueMap(updatedValueMap)
      .setDssFilename(basePath)
      .setDssPathname(pathname)
      .build();


    // Every field of the edited entry is copied except the value mapper, so the stored grid
    // differs only in its mapping.
    FileGrid newGrid = FileGrid.builder()
      .setName(this.gridEntry.getName())
      .setDescription(this.gridEntry.getDescription())
      .setGridType(this.gridEntry.getGridType())
      .setUnits(this.gridEntry.getMetadata())
      .setDataSource(this.gridEntry.getFileReference())
      .setValueMapper(valueMapper)
      .build();

    // The new entry carries the same name as the edited one.
    this.gridData.putEntry(newGrid);

    return true;
  }

  /**
   * Derive the DSS pathname of the mapping from the given grid entry.
   */
  private String buildPathname(FileGrid gridEntry) {
    // A part is the grid type label, B part the grid name, C part fixed text; the other parts keep
    // the DSSPathname defaults.
    DSSPathname pathname = new DSSPathname();
    pathname.setAPart(gridEntry.getGridType().getLabel());  //A-part
    pathname.setBPart(gridEntry.getName());      //B-part
    pathname.setCPart("Mapped Value-Raster Value");//C-part (conditional)
    return pathname.getPathname();
  }

  private Map readMapping() {
    TableModel tmrt = this.mappingTable.getModel();
    // Columns are found by header text, so the table needs columns titled exactly "Raster Value"
    // and "Mapped Value"; JTable.getColumn throws IllegalArgumentException otherwise.
    int mapI = this.mappingTable.getColumn("Raster Value").getModelIndex();
    int mapV = this.mappingTable.getColumn("Mapped Value").getModelIndex();
    // A HashMap, so row order is not kept, and a repeated raster value keeps only the mapped value
    // from the last such row.
    Map eMap = new HashMap();
    for (int i = 0; i < tmrt.getRowCount(); i++) {
      Object ntt = tmrt.getValueAt(i, mapI);

      // Explicitly check that the raster value is an integer
      Integer rasterValue = Integer.MIN_VALUE;
      // A cell that is not an Integer keeps the Integer.MIN_VALUE key, so all such rows share one
      // entry.
      if (ntt instanceof Integer) {
        rasterValue = (Integer) ntt;
      } else {
        log.log(Level.WARNING, "Raster Value not Found, or Invalid");
      }

      // Explicitly check that the mapped value is a double
      Double mappedValue;
      Object ttn = tmrt.getValueAt(i, mapV);
      if (ttn instanceof Double) {
        mappedValue = (Double) ttn;
      } else {
        // Edited cells hold strings and are parsed here; an empty cell gives "null", which fails
        // to parse.
        try {
          mappedValue = Double.parseDouble(String.valueOf(ttn));
        } catch (NumberFormatException e) {
          // -Float.MAX_VALUE marks "no mapped value"; createIndexedTable turns it back into an
          // empty cell.
          mappedValue = (double) -Float.MAX_VALUE;
        }
      }

      // Default behavior for nulls is -Float.Max_Value
      eMap.put(rasterValue, mappedValue);
    }

    return eMap;
  }

  @SuppressWarnings("unchecked")
  private BasinTable createIndexedTable() {
    // An existing index mapping is shown as it stands; otherwise the raster file is scanned for
    // its distinct values.
    ValueMapper vMapper = this.gridEntry.getValueMapper();

    List rasterValues;
    List mappedValues;

    /*
     * use the existing index mapping if there is one; otherwise the raster values
     * are read from the file and left unmapped.
     */
    if (vMapper instanceof IndexValueMapper) {
      IndexValueMapper iMapper = (IndexValueMapper) vMapper;
      Map valMap = iMapper.getValueMap();

      rasterValues = new ArrayList(valMap.keySet());
      // Raster values are listed in ascending order, so the keys must be mutually comparable.
      Collections.sort(rasterValues);
      mappedValues = (List) rasterValues.stream().map(v -> {
        Double value = (Double) valMap.get(v);
        // Compares as doubles; the float sentinel widens exactly, so it matches what readMapping
        // stored.
        if (value == -Float.MAX_VALUE) {
          return null;
        }
        return String.valueOf(value);
      }).collect(Collectors.toList());
    } else {
      // find the discrete values in the file
      Set<Integer> values = new LinkedHashSet<Integer>();
      // On an IOException nothing is added, so the table has no rows.
      try (RasterSource source = RasterSource.open(this.gridEntry.getFileReference().getPath())) {
        double[] nums = source.readDoubles();
        for (double num : nums) {
          // The cast truncates toward zero (2.9 -> 2, -1.5 -> -1); the set keeps one of each value
          // in first-seen order.
          values.add((int) num);
        }
      } catch (IOException e) {
        log.log(Level.SEVERE, e, e::getMessage);
      }

      // turn the set into a list
      rasterValues = new ArrayList(values);
      Collections.sort(rasterValues);
      // create the list of null values
      mappedValues = new ArrayList(Collections.nCopies(rasterValues.size(), null));
    }

    // set up the user interface components
    DataTableModel basinTableModel = new DataTableModel();
    basinTableModel.addColumn("Raster Value", new Vector(rasterValues));
    basinTableModel.addColumn("Mapped Value", new Vector(mappedValues));
    // Only mapped values can be edited; raster values come from the mapping or the file.
    basinTableModel.setColumnEditable(false, 0);

    BasinTable bt = new BasinTable(basinTableModel);

    DefaultTableCellRenderer br_left = new DefaultTableCellRenderer();
    // The read-only raster column takes the header background, with light gray as the fallback.
    try {
      br_left.setBackground(UIManager.getColor("TableHeader.background"));
    } catch (java.lang.NullPointerException e) {
      br_left.setBackground(Color.lightGray);
    }

    TableColumn idcol = bt.getColumnModel().getColumn(0);
    idcol.setCellRenderer(br_left);

    /*
     * define a cell renderer for the mapped values table.  This
     * prevents values that are within the double precision range
     * from being rendered with exponents.
     */
    DefaultTableCellRenderer br_right =
      new RasterValueRenderer( this );
    // Mapped values are right-aligned and rounded by RasterValueRenderer.
    br_right.setHorizontalAlignment(JLabel.RIGHT);

    TableColumn menucol = bt.getColumnModel().getColumn(1);
    menucol.setCellRenderer(br_right);

    bt.setRowHeight(20);

    idcol.setMinWidth(75);
    idcol.setPreferredWidth(250);
    idcol.setMaxWidth(600);
    menucol.setMinWidth(75);
    menucol.setPreferredWidth(250);
    menucol.setMaxWidth(600);

    bt.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    return bt;
  }

  @SuppressWarnings("unchecked")
  private JTable createRangeTable() {
    // set up the table
    DefaultTableModel loweredTM = new DefaultTableModel();
    // Prefills 100 rows of strings from "1000" to "20800" in steps of 200; the same list fills all
    // three columns.
    List comboVector = IntStream.iterate(1000, value -> value + 200)
      .limit(100)
      .mapToObj(Integer::toString)
      .collect(Collectors.toList());

    // This table is not built from the grid entry's mapping.
    loweredTM.addColumn("Raster Value > or =", new Vector(comboVector));
    loweredTM.addColumn("Raster Value <", new Vector(comboVector));
    loweredTM.addColumn("Mapped Value", new Vector(comboVector));

    return new JTable(loweredTM);
  }
}
