package hms.gui.editor;

import hms.ModelChangeEvent;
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
  public void modelAdded(ModelChangeEvent mce) {
    try {
      // Adds and deletes go straight to the owning panel's handlers.
      this.owner.handleModelAdded();
    } catch (NullPointerException e) {
      // ignored
    }
  }

  @Override
  public void modelDeleted(ModelChangeEvent mce) {
    try {
      // Null models or widgets after close are ignored.
      this.owner.handleModelDeleted();
    } catch (NullPointerException e) {
      // ignored
    }
  }
}
