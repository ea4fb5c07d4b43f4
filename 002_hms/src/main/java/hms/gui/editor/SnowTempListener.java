package hms.gui.editor;

import hms.model.met.snow.TemperatureIndexListener;
import hms.model.met.snow.TemperatureIndexModel;

/**
 * Listens for changes in a snow temp model and updates
 * corresponding GUI components.
 */
class SnowTempListener
  extends TemperatureIndexListener {

  /** Owning panel. */
  private TempGridPanel owner;

  /**
   * Kept as given; callbacks go through owner.
   */
  final TempGridPanel panel;

  /** Construct using default snow model. */
  public SnowTempListener(
    TempGridPanel panel,
    TempGridPanel owner,
    TemperatureIndexModel snowModel) {
    super(snowModel);
    this.panel = panel;
    this.owner = owner;
  }

  @Override
  public void close() {
    // Clears owner, so later callbacks fail with NullPointerException and are ignored.
    super.close();
    this.owner = null;
  }

  @Override
  public void shiftChanged(int shiftCount) {
    try {
      // Both updates are queued to the event thread by the panel.
      this.owner.refreshShift();
    } catch (NullPointerException e) {
      // ignored
    }
  }

  @Override
  public void gridNameChanged(String gName) {
    try {
      // Passing false defers the selection to the event thread.
      this.owner.selectCurrentGrid(false);
    } catch (NullPointerException e) {
      // unlikely, but not a problem
    }
  }

}
