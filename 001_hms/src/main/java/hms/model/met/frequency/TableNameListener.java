/*
 * Base listener for table-name changes from a TableAreaReduction; its callback does nothing unless
 * overridden.
 */
package hms.model.met.frequency;

/**
 * This class listens for name changes from the reduction parameters.
 */
public class TableNameListener extends ReductionChild
{
  public TableNameListener(final TableAreaReduction parent)
  {
    super(parent);
  }

  public void onTableNameChanged(String name)
  {

  }
}
