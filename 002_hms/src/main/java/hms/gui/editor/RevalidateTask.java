package hms.gui.editor;

/** Revalidates the owner panel in the event thread. */
class RevalidateTask
  implements Runnable {

  /** Owner. */
  final TempGridPanel owner;

  /** Construct helper with owner. */
  RevalidateTask(TempGridPanel owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // The task may run after the panel has closed.
    if (this.owner.closed) {
      return;
    }
    // Revalidates after layout changes made outside construction.
    this.owner.invalidate();
    this.owner.validate();
    this.owner.repaint();
  }

}
