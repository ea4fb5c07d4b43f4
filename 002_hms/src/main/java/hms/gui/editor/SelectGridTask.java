package hms.gui.editor;

import hms.Messages;

/** Selects a grid in the combo box in the event thread. */
class SelectGridTask
  implements Runnable {

  /** Name to select in combo box. */
  final String gridName;

  /** GridPanel leading to this task. */
  final TempGridPanel owner;

  /** Synchronization data. */
  SelectGridTask(TempGridPanel owner, String gridName) {
    this.owner = owner;
    this.gridName = gridName;
  }

  @Override
  public void run() {
    // The task may run after the panel has closed.
    if (this.owner.closed) {
      return;
    }
    try {
      // A null or empty name selects "none".
      if (
          (this.gridName != null) &&
          (this.gridName.length() > 0)
      ) {
        this.owner.gridCombo.setSelectedItem(this.gridName);
        this.owner.gridCombo.setUntranslatedName(this.gridName);
        // A name not in the list falls back to "none".
        if (this.owner.gridCombo.getSelectedItem() == null) {
          this.owner.gridCombo.setSelectedItem(Messages.getString("GridTempIndex_NoGrid"));
          this.owner.gridCombo.setUntranslatedName(Messages.getString("GridTempIndex_NoGrid"));
        }
      } else {
        this.owner.gridCombo.setSelectedItem(Messages.getString("GridTempIndex_NoGrid"));
        this.owner.gridCombo.setUntranslatedName(Messages.getString("GridTempIndex_NoGrid"));
      }
    } catch (NullPointerException npe) {
      // component closed, ignore
    }
  }

} // end class SelectGridTask
