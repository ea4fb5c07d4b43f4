package hms.gui.editor;

/** Helps in setting the met name in the event thread. */
class SetMetNameTask
  implements Runnable {

  /** Name to set. */
  final String name;

  /** Owner panel. */
  final TempGridPanel owner;

  /** Construct synchronization data. */
  SetMetNameTask(TempGridPanel owner, String name) {
    this.owner = owner;
    this.name = name;
  }

  @Override
  public void run() {
    // The task may run after the panel has closed.
    if (this.owner.closed) {
      return;
    }
    this.owner.metNameLabel.setText(this.name);
  }

}
