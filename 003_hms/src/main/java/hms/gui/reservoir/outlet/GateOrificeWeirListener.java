/*
 * Relays gate-orifice-weir change callbacks to the GateOrificeWeirPanel method that reloads the
 * matching field, ignoring the value passed in because the panel re-reads the model. The panel
 * creates it in its constructor and detaches it in dispose.
 */
package hms.gui.reservoir.outlet;

import hms.ParamRange;
import hms.model.basin.hydraulics.GateOrificeWeir;
import hms.model.basin.hydraulics.GateOrificeWeirObserver;

class GateOrificeWeirListener extends GateOrificeWeirObserver {

  /**
   * Panel that receives every callback.
   */
  final GateOrificeWeirPanel panel;

  GateOrificeWeirListener(final GateOrificeWeirPanel panel, final GateOrificeWeir gateOrificeWeir) {
    super(gateOrificeWeir);
    this.panel = panel;
  }

  @Override
  public void onGateCoefficientChanged(final ParamRange gateCoefficient) {
    panel.updateGateCoefficient();
  }

  @Override
  public void onOrificeCoefficientChanged(final ParamRange orificeCoefficient) {
    panel.updateOrificeCoefficient();
  }

  @Override
  public void onWeirCoefficientChanged(final ParamRange weirCoefficient) {
    panel.updateWeirCoefficient();
  }

  @Override
  public void onWidthChanged(final ParamRange width) {
    panel.updateWidth();
  }

  @Override
  public void onInvertElevationChanged(final ParamRange invertElevation) {
    panel.updateInvertElevation();
  }
}
