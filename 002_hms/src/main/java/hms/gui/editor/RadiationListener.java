package hms.gui.editor;

import hms.ParamRange;
import hms.model.met.radiation.RadiationModel;
import hms.model.met.radiation.RadiationModelListener;

/**
 * A model listener that updates the radiation panel as the models
 * are added or deleted.
 */
class RadiationListener
  extends RadiationModelListener {

  /** Owning panel. */
  private RadiationPanel owner;

  final RadiationPanel panel;

  /** Construct the listener using default GUI radiation owning entity. */
  public RadiationListener(
    RadiationPanel panel,
    RadiationPanel owner,
    RadiationModel radModel) {
    // Listens to the given radiation model.
    super(radModel);
    this.panel = panel;
    this.owner = owner;
  }

  @Override
  public void close() {
    super.close();
    // Clears owner, so later events fail with NullPointerException and are ignored.
    this.owner = null;
  }

  @Override
  public void modelAdded(ParamRange mce) {
    try {
      // Adds and deletes go straight to the owning panel's handlers.
      this.owner.handleModelAdded();
    } catch (NullPointerException e) {
      // ignored
    }
  }

  @Override
  public void modelDeleted(ParamRange mce) {
    try {
      // Null models or widgets after close are ignored.
      this.owner.handleModelDeleted();
    } catch (NullPointerException e) {
      // ignored
    }
  }
}
