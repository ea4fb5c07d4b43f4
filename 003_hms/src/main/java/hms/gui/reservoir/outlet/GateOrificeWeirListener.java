package hms.gui.reservoir.outlet;

import hms.Quantity;
import hms.model.basin.hydraulics.GateOrificeWeir;
import hms.model.basin.hydraulics.GateOrificeWeirObserver;

/**
 * Forwards each model change to the matching panel update. That update re-reads the value from the
 * model and ignores the event argument.
 */
class GateOrificeWeirListener extends GateOrificeWeirObserver {

  final GateOrificeWeirPanel panel;

  GateOrificeWeirListener(final GateOrificeWeirPanel panel, final GateOrificeWeir gateOrificeWeir) {
    super(gateOrificeWeir);
    this.panel = panel;
  }

  @Override
  public void onGateCoefficientChanged(final Quantity gateCoefficient) {
    panel.updateGateCoefficient();
  }

  @Override
  public void onOrificeCoefficientChanged(final Quantity orificeCoefficient) {
    panel.updateOrificeCoefficient();
  }

  @Override
  public void onWeirCoefficientChanged(final Quantity weirCoefficient) {
    panel.updateWeirCoefficient();
  }

  @Override
  public void onWidthChanged(final Quantity width) {
    panel.updateWidth();
  }

  @Override
  public void onInvertElevationChanged(final Quantity invertElevation) {
    panel.updateInvertElevation();
  }
}
