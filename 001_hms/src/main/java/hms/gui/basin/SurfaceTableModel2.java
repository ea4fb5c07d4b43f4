/*
 * Presents SubbasinStorage rows as four string columns: subbasin name, initial storage, storage
 * capacity and boundary method, with the capacity header picked by unit system. Reads and writes
 * go straight to the wrapper's strings. They reach the surface element only when the wrapper's
 * applyChanges runs. NONE is the default boundary method returned to the base class.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.surface.BoundaryType;
import hms.model.basin.surface.SurfaceStorageParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurfaceTableModel2 extends SurfaceTableBase
{
  SurfaceTableModel2(final TableOwner o)
  {
    super(o);
  }

  @Override
  BoundaryType getDefaultMethod()
  {
    return BoundaryType.NONE;
  }

  @Override
  void initColumns()
  {
    // 1 is the English unit system
    if (owner.getUnitSystem() == 1) {
      this.columnNames = new String[] {
        Messages.getString("Global_DynamicSurface_Subbasin"),
        Messages.getString("Global_DynamicSurface_InitialSurface"),
        Messages.getString("Global_DynamicSurface_SurfaceStore_En"),
        Messages.getString("USD_InfiltrationMethod_L")
      };
    }
    else {
      this.columnNames = new String[] {
        Messages.getString("Global_DynamicSurface_Subbasin"),
        Messages.getString("Global_DynamicSurface_InitialSurface"),
        Messages.getString("Global_DynamicSurface_SurfaceStore_SI"),
        Messages.getString("USD_InfiltrationMethod_L")
      };
    }

    // Every column is typed as String, and the class array always matches the header count.
    this.columnClasses = new Class[this.columnNames.length];
    Arrays.fill(this.columnClasses, String.class);
  }

  /**
   * The name column is never modified; any index past 3 reports true, so column 4, for example,
   * would show as modified.
   */
  @Override
  public boolean isModified(final int row, final int col)
  {
    final SubbasinStorage t = (SubbasinStorage) rows.get(row);

    if(0 == col)
      return false;
    if(1 == col)
      return t.isInitialStorageChanged();
    if(2 == col)
      return t.isMaximumStorageChanged();
    if(3 == col)
      return t.isSourceChanged();
    return true;
  }

  /**
   * Every column except the name is editable, including the boundary method column.
   */
  @Override
  public boolean isCellEditable(final int row,final int column)
  {
    return column != 0;
  }

  /**
   * These are exactly the keys SubbasinStorage.setParameter accepts, so setting a parameter by one
   * of them does not throw.
   */
  @Override
  public List<String> getParameterKeys()
  {
    return new ArrayList<>(
      Arrays.asList(SurfaceStorageParam.INITIAL_STORAGE.getName(false),
        SurfaceStorageParam.STORAGE_CAPACITY.getName(false)));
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
    final SubbasinStorage t = (SubbasinStorage) rows.get(row);

    // get requested data based on column index
    if(0 == col)
      return t.getName();  // name
    if(1 == col)
      return t.getInitialStorage();
    if(2 == col)
      return t.getMaximumStorage();
    // The method column shows the wrapper's source key rather than a value read from the element.
    if(3 == col)
      return t.getSource();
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
    // The storage columns cast to String. The method column uses toString, so a combo item of any
    // type works, but a null value there throws NullPointerException. The name column and unknown
    // columns are ignored.
    final SubbasinStorage t = (SubbasinStorage) rows.get(row);

    // set the new value for the column being edited
    if(1 == col)
    {
      t.setInitialStorage((String)aValue);
    }
    else if(2 == col)
    {
      t.setMaximumStorage((String)aValue);
    }
    else if(3 == col)
    {
      t.setSource(aValue.toString());
    }
  }

  
}
