package hms.gui.editor;

/** Used in updating shift in event thread. */
class SetShiftTask
  implements Runnable {

  /** Shift value to show. */
  final Integer shiftValue;

  /** Owner. */
  final TempGridPanel owner;

  SetShiftTask(TempGridPanel owner, Integer fiveMinCount) {
    this.owner = owner;
    this.shiftValue = fiveMinCount;
  }

  @Override
  public void run() {
    // The task may run after the panel has closed.
    if (this.owner.closed) {
      return;
    }
    try {
      // Sets the value and the base value together.
      this.owner.shiftSpinner.setValue(this.shiftValue);
      this.owner.shiftSpinner.setBaseValue(this.shiftValue.intValue());
    } catch (NullPointerException e1) {
      return; // closed
    } catch (IllegalArgumentException iae) {
      // An unacceptable value leaves the spinner as it was.
      ; // ignored;
    }

  }

}
