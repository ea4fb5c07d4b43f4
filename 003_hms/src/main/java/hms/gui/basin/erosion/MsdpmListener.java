package hms.gui.basin.erosion;

import hms.ParamRange;
import hms.model.basin.sediment.MsdpmModel;
import hms.model.basin.sediment.MsdpmModelListener;

/**
 * Child event observer
 *
 * @see MsdpmModel General events raised
 */
class MsdpmListener extends MsdpmModelListener {

  final MsdpmErosionPanel parent;

  /**
   * Ctor.
   *
   * @param panel The panel associated with this listener
   * @param element The model element associated with this listener
   */
  MsdpmListener(MsdpmErosionPanel panel, MsdpmModel element) {
    super(element);
    parent = panel;
  }

  /**
   * Each change event reloads only the matching field of the panel. The passed quantity is
   * ignored, and the value is read again from the model.
   */
  @Override
  public void onMinimumChanged(ParamRange minimum) {
    parent.loadMinimum();
  }

  @Override
  public void onIntensityChanged(ParamRange intensity) {
    parent.loadIntensity();
  }
}
