/*
 * Forwards each culvert change callback from the observer base to the CulvertPanel method that
 * reloads the widget for that one parameter. Every callback ignores the value it is handed,
 * because the panel's update methods read the culvert again themselves. What appears on screen
 * therefore always comes from the model and never from the callback argument.
 */
package hms.gui.reservoir.outlet;

import hms.ParamRange;
import hms.model.basin.hydraulics.Culvert;
import hms.model.basin.hydraulics.CulvertObserver;
import hms.model.basin.hydraulics.CulvertShape;
import hms.model.basin.hydraulics.SolutionMethod;

class CulvertListener extends CulvertObserver {

  /**
   * Panel whose package-private update methods receive every callback.
   */
  final CulvertPanel panel;

  /**
   * Hands the culvert to the observer base. CulvertPanel builds this listener only after its
   * widgets exist and detaches it in dispose.
   */
  CulvertListener(final CulvertPanel panel, final Culvert culvert) {
    super(culvert);
    this.panel = panel;
  }

  @Override
  public void onBarrelsChanged(final ParamRange barrels) {
    panel.updateBarrels();
  }

  @Override
  public void onSolutionChanged(final SolutionMethod solution) {
    panel.updateSolution();
  }

  @Override
  public void onShapeChanged(final CulvertShape shape) {
    panel.updateShape();
  }

  @Override
  public void onChartChanged(final ParamRange chart) {
    panel.updateChart();
  }

  @Override
  public void onScaleChanged(final ParamRange scale) {
    panel.updateScale();
  }

  @Override
  public void onLengthChanged(final ParamRange length) {
    panel.updateLength();
  }

  @Override
  public void onDiameterChanged(final ParamRange diameter) {
    panel.updateDiameter();
  }

  @Override
  public void onRiseChanged(final ParamRange rise) {
    panel.updateRise();
  }

  @Override
  public void onSpanChanged(final ParamRange span) {
    panel.updateSpan();
  }

  @Override
  public void onInletElevChanged(final ParamRange inletElev) {
    panel.updateInletElev();
  }

  @Override
  public void onInletCoefChanged(final ParamRange inletCoef) {
    panel.updateInletCoef();
  }

  @Override
  public void onOutletElevChanged(final ParamRange outletElev) {
    panel.updateOutletElev();
  }

  @Override
  public void onOutletCoefChanged(final ParamRange outletCoef) {
    panel.updateOutletCoef();
  }

  @Override
  public void onManningChanged(final ParamRange manning) {
    panel.updateManning();
  }
}
