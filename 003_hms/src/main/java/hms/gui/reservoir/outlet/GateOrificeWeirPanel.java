/*
 * Edits a gate-orifice-weir outlet through five label-and-number-field rows plus a SubPanel built
 * from the element's sub element, whose components follow those rows. The update methods move
 * values from the model into the fields; construction, refresh and GateOrificeWeirListener call
 * them. apply writes the field text back and then lets the SubPanel apply its own part. Changes
 * inside the SubPanel arrive through propertyListener, which calls fireRefresh, and dispose undoes
 * both the model and SubPanel registrations.
 */
package hms.gui.reservoir.outlet;

import hms.Messages;
import hms.ParamRange;
import hms.gui.basin.reservoir.gate.SubPanel;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.hydraulics.GateOrificeWeir;
import hms.model.basin.hydraulics.GateOrificeWeirObserver;
import hms.model.data.Units;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class GateOrificeWeirPanel extends AbstractOutflowEditor {

  private final GateOrificeWeir gateOrificeWeir;
  private final GateOrificeWeirObserver listener;

  private LabeledField gateCoefficientLabel;
  private NumberField gateCoefficientField;
  private LabeledField orificeCoefficientLabel;
  private NumberField orificeCoefficientField;
  private LabeledField weirCoefficientLabel;
  private NumberField weirCoefficientField;
  private LabeledField widthLabel;
  private NumberField widthField;
  private LabeledField invertElevationLabel;
  private NumberField invertElevationField;
  private SubPanel subPanel;

  /**
   * Kept in a field so the very object registered with the SubPanel can be removed from it in
   * dispose; a new lambda written there would be a different object.
   */
  private final PropertyChangeListener propertyListener = event -> fireRefresh();

  /**
   * The element must not be null, because initSubPanel calls getSubElement on it and the update
   * methods read it without checks.
   */
  public GateOrificeWeirPanel(final GateOrificeWeir gateOrificeWeir) {
    this.gateOrificeWeir = gateOrificeWeir;
    listener = createListener();
    initComponents();
  }

  private GateOrificeWeirObserver createListener() {
    return new GateOrificeWeirListener(this, gateOrificeWeir);
  }

  @Override
  public void dispose() {
    // Detaches the model observer first, then unregisters from the SubPanel before disposing it.
    listener.detach();
    subPanel.removeChangeListener(propertyListener);
    subPanel.dispose();
  }

  private void initComponents() {
    initGateCoefficient();
    initOrificeCoefficient();
    initWeirCoefficient();
    initWidth();
    initInvertElevation();
    initSubPanel();
  }

  private void initGateCoefficient() {
    gateCoefficientLabel = new LabeledField(Messages.get("RGOO_GateCoefficient_L"));
    gateCoefficientLabel.setToolTipText(Messages.get("RGOO_GateCoefficient_TT"));
    gateCoefficientField = new NumberField(Units.NUMBER.format());
    updateGateCoefficient();
  }

  private void initOrificeCoefficient() {
    orificeCoefficientLabel = new LabeledField(Messages.get("RGOO_OrificeCoefficient_L"));
    orificeCoefficientLabel.setToolTipText(Messages.get("RGOO_OrificeCoefficient_TT"));
    orificeCoefficientField = new NumberField(Units.NUMBER.format());
    updateOrificeCoefficient();
  }

  private void initWeirCoefficient() {
    weirCoefficientLabel = new LabeledField(Messages.get("RGOO_WeirCoefficient_L"));
    weirCoefficientLabel.setToolTipText(Messages.get("RGOO_WeirCoefficient_TT"));
    weirCoefficientField = new NumberField(Units.NUMBER.format());
    updateWeirCoefficient();
  }

  private void initWidth() {
    widthLabel = new LabeledField(Messages.get("RGOO_Width_L"));
    widthLabel.setToolTipText(Messages.get("RGOO_Width_TT"));
    widthField = new NumberField(Units.NUMBER.format());
    updateWidth();
  }

  private void initInvertElevation() {
    invertElevationLabel = new LabeledField(Messages.get("RGOO_InvertElevation_L"));
    invertElevationLabel.setToolTipText(Messages.get("RGOO_InvertElevation_TT"));
    invertElevationField = new NumberField(Units.NUMBER.format());
    updateInvertElevation();
  }

  private void initSubPanel() {
    // The SubPanel edits the element's sub element, and each change it reports goes through
    // propertyListener to fireRefresh.
    subPanel = new SubPanel(gateOrificeWeir.getSubElement());
    subPanel.addChangeListener(propertyListener);
  }

  @Override
  public void refresh() {
    updateGateCoefficient();
    updateOrificeCoefficient();
    updateWeirCoefficient();
    updateWidth();
    updateInvertElevation();
    // The null guard skips the SubPanel while it has not yet been created.
    if (subPanel != null) subPanel.refresh();
  }

  void updateGateCoefficient() {
    final ParamRange coef = gateOrificeWeir.getGateCoefficient();
    // Gate and orifice coefficients show no units, whereas weir coefficient, width and invert
    // elevation also set their label's units.
    gateCoefficientField.setValue(coef.toString());
  }

  void updateOrificeCoefficient() {
    final ParamRange coef = gateOrificeWeir.getOrificeCoefficient();
    orificeCoefficientField.setValue(coef.toString());
  }

  void updateWeirCoefficient() {
    final ParamRange coef = gateOrificeWeir.getWeirCoefficient();
    weirCoefficientLabel.setUnits(coef.getUnits());
    weirCoefficientField.setValue(coef.toString());
  }

  void updateWidth() {
    final ParamRange width = gateOrificeWeir.getWidth();
    widthLabel.setUnits(width.getUnits());
    widthField.setValue(width.toString());
  }

  void updateInvertElevation() {
    final ParamRange elev = gateOrificeWeir.getInvertElevation();
    invertElevationLabel.setUnits(elev.getUnits());
    invertElevationField.setValue(elev.toString());
  }

  @Override
  public Component[] getComponents() {
    // Five rows of three components come first, so the SubPanel's components always start at index
    // 15, in the order the SubPanel returns them.
    final List<Component> cs = new ArrayList<>();
    cs.addAll(List.of(gateRow()));
    cs.addAll(List.of(orificeRow()));
    cs.addAll(List.of(weirRow()));
    cs.addAll(List.of(widthRow()));
    cs.addAll(List.of(invertElevationRow()));
    cs.addAll(List.of(subPanel.getComponents()));
    return cs.toArray(Component[]::new);
  }

  private Component[] gateRow() {
    return new Component[] { gateCoefficientLabel, gateCoefficientField, ComponentFactory.createFiller() };
  }

  private Component[] orificeRow() {
    return new Component[] { orificeCoefficientLabel, orificeCoefficientField, ComponentFactory.createFiller() };
  }

  private Component[] weirRow() {
    return new Component[] { weirCoefficientLabel, weirCoefficientField, ComponentFactory.createFiller() };
  }

  private Component[] widthRow() {
    return new Component[] { widthLabel, widthField, ComponentFactory.createFiller() };
  }

  private Component[] invertElevationRow() {
    return new Component[] { invertElevationLabel, invertElevationField, ComponentFactory.createFiller() };
  }

  @Override
  public boolean isModified() {
    boolean mGate = gateCoefficientField.isModified();
    boolean mOrifice = orificeCoefficientField.isModified();
    boolean mWeir = weirCoefficientField.isModified();
    boolean mWidth = widthField.isModified();
    boolean mInvert = invertElevationField.isModified();
    // The SubPanel's state counts as well, so an edit made only there still marks this panel
    // modified.
    boolean mSub = subPanel.isModified();
    return mGate || mOrifice || mWeir || mWidth || mInvert || mSub;
  }

  @Override
  public void apply() {
    // The five fields are written first and the SubPanel last; each setter receives the raw field
    // text unchanged.
    applyGateCoefficient();
    applyOrificeCoefficient();
    applyWeirCoefficient();
    applyWidth();
    applyInvertElevation();
    subPanel.apply();
  }

  private void applyGateCoefficient() {
    final String value = gateCoefficientField.getText();
    gateOrificeWeir.setGateCoefficient(value);
  }

  private void applyOrificeCoefficient() {
    final String value = orificeCoefficientField.getText();
    gateOrificeWeir.setOrificeCoefficient(value);
  }

  private void applyWeirCoefficient() {
    final String value = weirCoefficientField.getText();
    gateOrificeWeir.setWeirCoefficient(value);
  }

  private void applyWidth() {
    final String value = widthField.getText();
    gateOrificeWeir.setWidth(value);
  }

  private void applyInvertElevation() {
    final String value = invertElevationField.getText();
    gateOrificeWeir.setInvertElevation(value);
  }
}
