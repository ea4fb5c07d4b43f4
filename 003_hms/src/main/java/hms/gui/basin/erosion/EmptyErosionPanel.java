package hms.gui.basin.erosion;

import java.awt.Component;

/** Panel without fields, used for erosion methods that have no method-specific parameters here. */
class EmptyErosionPanel extends ErosionMethodPanel {

  @Override
  public void dispose() {
    // do nothing. No events to detach from.
  }

  @Override
  public Component[] getComponents() {
    // Returns a new empty array on each call, so the editor adds no rows for these methods.
    return new Component[0];
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
    // do nothing. Never modified.
  }
}
