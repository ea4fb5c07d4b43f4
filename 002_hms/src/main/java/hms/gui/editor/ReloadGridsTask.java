package hms.gui.editor;

import hms.Messages;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;
import hms.model.data.grid.DataItem;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/** Asserts state of grid combo box when data manager changes. */
class ReloadGridsTask
  implements Runnable {

  /** Used for synchronization. */
  final TempGridPanel owner;

  /** Constructor. */
  ReloadGridsTask(TempGridPanel owner) {
    this.owner = owner;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void run() {
    // The task may run after the panel has closed.
    if (this.owner.closed) {
      return; //closed
    }
    try {
      // The selection and untranslated name are saved first because setModel replaces both.
      String curSel = (String) this.owner.gridCombo.getSelectedItem();
      String untranslatedGridName = this.owner.gridCombo.getUntranslatedName();
      // read in data from data manager
      List entryList = ModelRegistry.listRecords(GridType.TEMPERATURE);
      // strip out the (expected) names.
      Vector nameList = new Vector();
      for (int i = 0; i < entryList.size(); i++) {
        DataItem aEntry = (DataItem) entryList.get(i);
        nameList.add(aEntry.getName());
      }
      // sorted list
      Collections.sort(nameList, DataComparators.nameComparator());
      // add the 'none' entry
      nameList.add(0, Messages.getString("GridTempIndex_NoGrid"));
      // set it
      this.owner.gridCombo.setModel(
        new DefaultComboBoxModel(nameList));

      if (
        (curSel != null) &&
        (curSel.length() > 0)
      ) {
        this.owner.gridCombo.setSelectedItem(curSel);
        // A previous selection no longer in the list falls back to "none".
        if (this.owner.gridCombo.getSelectedItem() == null) {
          this.owner.gridCombo.setSelectedItem(Messages.getString("GridTempIndex_NoGrid"));
          this.owner.gridCombo.setUntranslatedName(Messages.getString("GridTempIndex_NoGrid"));
        }
      } else {
        this.owner.gridCombo.setSelectedItem(Messages.getString("GridTempIndex_NoGrid"));
        this.owner.gridCombo.setUntranslatedName(Messages.getString("GridTempIndex_NoGrid"));
      }
      // Runs after the selection is restored, so a saved untranslated name is kept only while
      // the previous selection is still present.
      if (
          (untranslatedGridName != null) &&
          (untranslatedGridName.length() > 0) &&
          ((curSel == null) || (curSel.length() == 0) || curSel.equals(this.owner.gridCombo.getSelectedItem()))
      ) {
        this.owner.gridCombo.setUntranslatedName(untranslatedGridName);
      }
      // Entry count may have changed, which decides whether the grid controls are enabled.
      this.owner.updateEnabledState();
    } catch (java.lang.NullPointerException npe) {
      // ignored
    }
  }

} // end class ReloadGridsTask
