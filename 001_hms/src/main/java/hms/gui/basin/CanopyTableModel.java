/*
 * Maps each CanopyElement row to eight string columns, reading and writing values through the
 * element and reporting each column's modified and editable state. The element's data method type
 * drives columns 4 and 5: each is shown and editable only while the type is time series or
 * variable grid, respectively. The column indices are fixed, so they must stay in the order set by
 * buildColumns, which DynamicCanopyPanel also relies on when it passes 4 and 5 to populateCombo.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.canopy.CanopyCapacityParam;
import hms.model.basin.canopy.CanopyDataMethod;
import hms.model.basin.canopy.CanopyStorageParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The CanopyTableModel class controls the access to the table data model
 * for the {@link DynamicCanopyPanel} component.  All changes to the data model are governed by this class.
 */
public class CanopyTableModel extends ElementTableBase
{
  CanopyTableModel(final TableOwner o)
  {
    super(o);
  }

  /**
   * Unit system 1 picks the English canopy store header; any other value picks SI.
   */
  @Override
  public void buildColumns()
  {
    // 1 is the English unit system
    if (owner.getUnitSystem() == 1) {
      this.columnNames = new String[] {
          Messages.getString("Global_DynamicCanopy_Subbasin"),
          Messages.getString("Global_DynamicCanopy_InitialCanopy"),
          Messages.getString("Global_DynamicCanopy_CanopyStore_En"),
          Messages.getString("Global_DynamicCanopy_DataMethod"),
          Messages.getString("Global_DynamicCanopy_MethodGage"),
          Messages.getString("Global_DynamicCanopy_MethodGrid"),
          Messages.getString("CSM_Simultaneous_L"),
          Messages.getString("Global_SimpleCanopy_Uptake") };
    }
    else {
      this.columnNames = new String[] {
          Messages.getString("Global_DynamicCanopy_Subbasin"),
          Messages.getString("Global_DynamicCanopy_InitialCanopy"),
          Messages.getString("Global_DynamicCanopy_CanopyStore_SI"),
          Messages.getString("Global_DynamicCanopy_DataMethod"),
          Messages.getString("Global_DynamicCanopy_MethodGage"),
          Messages.getString("Global_DynamicCanopy_MethodGrid"),
          Messages.getString("CSM_Simultaneous_L"),
          Messages.getString("Global_SimpleCanopy_Uptake")
		  };
	  }
    // Every column reports String.class, and the array length follows columnNames, so adding a
    // header keeps both arrays the same size; super.buildColumns runs only after both are filled.
    this.columnClasses = new Class[this.columnNames.length];
    Arrays.fill(this.columnClasses, String.class);
    super.buildColumns();
  }

  @Override
  public List<String> getParameterKeys()
  {
    // The keys are the initial storage and storage capacity names from getName(false), returned in
    // a new mutable list on each call.
    return new ArrayList<>(
      Arrays.asList(CanopyStorageParam.INITIAL_STORAGE.getName(false),
        CanopyCapacityParam.STORAGE_CAPACITY.getName(false)));
  }

  /**
   * Returns the value for the cell at columnIndex and rowIndex.
   *
   * @param row int
   * @param col int
   * @return Object
   */
  @Override
  public Object getValueAt(final int row, final int col)
  {
    // The row must be in range and hold a CanopyElement, or the get or the cast throws.
    final CanopyElement t = (CanopyElement) rows.get(row);

    // return the value for the requested column
    if (0 == col)
      return t.getName();  // name
    if (1 == col)
      return t.getInitialCanopy();  // initial canopy
    if (2 == col)
      return t.getCanopyStore(); // canopy store
    if (3 == col)
      return t.getDataMethod(); // data method
    if (4 == col)
    {
      // Shows the gage name only when the method type is time series; for any other type it
      // returns "", which populateCombo later treats as an unknown name.
      if (t.getDataMethodType().equals(CanopyDataMethod.TIME_SERIES)) {
        return t.getGageName(); // data gage name
      }
      return "";
    }
    if (5 == col)
    {
      if (t.getDataMethodType().equals(CanopyDataMethod.VARIABLE_GRID))
        return t.getGridName(); // data grid name
      return "";
    }
    if (6 == col) // Simultaneous computations
      return t.getSimultaneous();
    if (7 == col) // Canopy Uptake
      return t.getUptake();
    // Any column outside 0 to 7 yields null.
    return null;
  }

  /**
   * Sets the value for the cell at columnIndex and rowIndex.
   *
   * @param aValue Object
   * @param row int
   * @param col int
   */
  @Override
  public void setValueAt(final Object aValue, final int row, final int col)
  {
    // Column 0, the name, and unknown columns are ignored; the other columns cast to String, so a
    // non-null value of another type throws ClassCastException, except in column 6.
    final CanopyElement t = (CanopyElement) rows.get(row);

    // set the new value for the column being edited
    if (1 == col)
      t.setInitialCanopy((String) aValue);
    else if (2 == col)
      t.setCanopyStore((String) aValue); // canopy store
    else if (3 == col)
      t.setDataMethod((String) aValue); // data method
    else if (4 == col)
      t.setGageName((String) aValue); // data gage reference
    else if (5 == col)
      t.setGridName((String) aValue); // data grid reference
    else if (6 == col)
    {
      // A Boolean from a checkbox editor goes to the Boolean overload; anything else is cast to
      // String.
      if(aValue instanceof Boolean)
        t.setSimultaneous((Boolean)aValue);
      else
        t.setSimultaneous((String)aValue);
    }
	else if (7 == col) // Canopy Uptake
      t.setUptake((String) aValue);
  }

  /**
   * Returns whether the value of the cell for the current row/column combination
   * has been changed.
   *
   * @param row int
   * @param col int
   */
  @Override
  public boolean isModified(final int row, final int col)
  {
    // Reads the element's change flags; the name column and unknown columns never report a change.
    final CanopyElement t = (CanopyElement) rows.get(row);

    if (0 == col)
      return false;
    if (1 == col)
      return t.isInitialCanopyChanged();
    if (2 == col)
      return t.isCanopyStoreChanged();
    if (3 == col)
      return t.isDataMethodChanged();
    if (4 == col)
      return t.isGageNameChanged();
    if (5 == col)
      return t.isGridNameChanged();
    if (6 == col)
      return t.isSimultaneousChanged();
	if (7 == col)
      return t.isUptakeChanged();
    return false;
  }

  /**
   * Column 4 is editable only for time series and column 5 only for variable grid; every other
   * column except the name is editable. For example, after column 3 switches a row to grid, column
   * 5 unlocks and column 4 locks.
   */
  @Override
  public boolean isCellEditable(final int row,final int column)
  {
    final CanopyElement t = (CanopyElement) rows.get(row);
    if (column == 4) {
      return CanopyDataMethod.TIME_SERIES.equals(t.getDataMethodType());
    }
    if (column == 5) {
      return CanopyDataMethod.VARIABLE_GRID.equals(t.getDataMethodType());
    }
    return column != 0;
  }
}
