/*
 * Keeps the dynamic canopy panel's grid column, column 5, in step with the record store. Adding,
 * removing or replacing a record reloads the grid combo and resets stale cells. A rename also
 * passes the old and new names, so matching cells are renamed rather than reset to the
 * placeholder.
 */
package hms.gui.basin;

import hms.model.ModelComponent;
import hms.model.data.DataListenerBase;
import hms.model.data.grid.DataItem;

class CanopyDataListener extends DataListenerBase
{
  final DynamicCanopyPanel owner;

  /**
   * The model goes to DataListenerBase, which delivers the callbacks below; owner supplies the
   * grid combo, the loader and populateCombo.
   */
  CanopyDataListener(final DynamicCanopyPanel owner,final ModelComponent model)
  {
    super(model);
    this.owner = owner;
  }

  /**
   * Called when a new record has been added to the class.
   *
   * @param record The {@link DataItem} added to the class.
   */
  @Override
  public void onRecordAdded(final DataItem record)
  {
    owner.populateCombo(owner.gridMethodCombo, owner::loadGridMethods, 5, null, null);
  }

  /**
   * Called when a record has been removed from the class.
   *
   * @param record The {@link DataItem} removed from the class.
   */
  @Override
  public void onRecordRemoved(final DataItem record)
  {
    owner.populateCombo(owner.gridMethodCombo, owner::loadGridMethods, 5, null, null);
  }

  /**
   * Called when an existing record's name is changed.
   *
   * @param oldName {@link String} The old name
   * @param record  The {@link DataItem} that was modified.
   */
  @Override
  public void onNameChanged(final String oldName, final DataItem record)
  {
    // record.getName() is the new name; paired with oldName, it makes cells in column 5 that still
    // hold oldName switch to it instead of being reset.
    owner.populateCombo(owner.gridMethodCombo, owner::loadGridMethods, 5, oldName, record.getName3());
  }

  /**
   * Called when a record is replaced.
   *
   * @param oldR {@link DataItem} The DataItem being replaced
   * @param newR {@link DataItem} The replacement DataItem
   */
  @Override
  public void onRecordReplaced(final DataItem oldR, final DataItem newR)
  {
    owner.populateCombo(owner.gridMethodCombo, owner::loadGridMethods, 5, null, null);
  }
}
