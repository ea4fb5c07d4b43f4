/*
 * Holds the state of one indexed cell of a ModelContext: an active flag that starts false, a basin
 * id, and a stream order.
 */
package hms.core;

public class Cell {
  private int index;
  private boolean active;

  private int basinId;
  private int streamOrder;
  final ModelContext owner;

  Cell(ModelContext owner, int index) {
    this.owner = owner;
    this.index = index;
    this.active = false;
    // basinId starts at -1, while streamOrder keeps Java's default of 0.
    this.basinId = -1;
  }

  private void setActive(boolean active) {
    this.active = active;
  }

  public boolean isActive() {
    return this.active;
  }

  private void setBasinId(int basinId) {
    this.basinId = basinId;
  }

  public int getBasinId() {
    return this.basinId;
  }

  /**
   * Package-private and final, so only code in hms.core can set the stream order.
   */
  final void setStreamOrder(int streamOrder) {
    this.streamOrder = streamOrder;
  }

  public int getStreamOrder() {
    return this.streamOrder;
  }
}
