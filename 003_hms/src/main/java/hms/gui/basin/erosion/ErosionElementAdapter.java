/*
 * Forwards each of six sediment transport events from an erosion model to one reload method on its
 * ElaPanel: step reloads relief ratio, end transposition, time burn date, start burn percent,
 * update fire factor and result fire factor type. The event arguments are ignored; the panel reads
 * the values again itself.
 */
package hms.gui.basin.erosion;

import hec.heclib.util.HecTime;

import hms.ParamRange;
import hms.model.basin.sediment.ErosionModelBase;
import hms.model.basin.sediment.SedimentResult;
import hms.model.basin.sediment.SedimentTransportListener;

/** Reloads the fields of an {@link ElaPanel} when its erosion model changes */
class ErosionElementAdapter extends SedimentTransportListener {

  /**
   * Panel whose fields are reloaded, set once in the constructor.
   */
  final ElaPanel owner;

  ErosionElementAdapter(ElaPanel parent, ErosionModelBase element) {
    super(element);
    this.owner = parent;
  }

  @Override
  public void onStep(ParamRange oValue) {
    owner.loadReliefRatio();
  }

  @Override
  public void onEnd(ParamRange processedWaterContent) {
    owner.loadTransposition();
  }

  @Override
  public void onTime(HecTime newTime) {
    owner.loadBurnDate();
  }

  @Override
  public void onStart(ParamRange value) {
    owner.loadBurnPercent();
  }

  @Override
  public void onUpdate(ParamRange kValue) {
    owner.loadFireFactor();
  }

  @Override
  public void onResult(SedimentResult result) {
    owner.loadFireFactorType();
  }
}
