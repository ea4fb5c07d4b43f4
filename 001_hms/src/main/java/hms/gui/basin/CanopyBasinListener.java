/*
 * Does for gages what CanopyDataListener does for grids. Adding, removing or renaming a gage in
 * the store reloads the gage combo and fixes column 4. Renames pass the old and new names so
 * existing cells follow the rename.
 */
package hms.gui.basin;

import hms.model.data.DataGage;
import hms.model.data.DataListenerAdapter;
import hms.model.data.GageManager;

class CanopyBasinListener extends DataListenerAdapter
{
  final DynamicCanopyPanel owner;

  CanopyBasinListener(final DynamicCanopyPanel owner,final GageManager store)
  {
    super(store);
    this.owner = owner;
  }

  @Override
  public void onRecordAdded(final DataGage record) {
    owner.populateCombo(owner.gageMethodCombo, owner::loadGageMethods, 4, null, null);
  }

  @Override
  public void onNameChanged(final String oldName,final DataGage record) {
    owner.populateCombo(owner.gageMethodCombo, owner::loadGageMethods, 4, oldName, record.getName());
  }

  @Override
  public void onRecordRemoved(final DataGage gage) {
    owner.populateCombo(owner.gageMethodCombo, owner::loadGageMethods, 4, null, null);
  }
}
