/*
 * Edits the MSDPM parameters of a subbasin's erosion model: rainfall intensity and minimum
 * rainfall fields follow the fields of an embedded ElaPanel built on the same subbasin. An
 * MsdpmListener calls loadIntensity and loadMinimum on model changes, and the embedded panel's
 * refresh events are relayed to this panel's listeners. refresh, apply and isModified always
 * handle the embedded panel first, then the two fields.
 */
package hms.gui.basin.erosion;

import hms.Messages;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Subbasin2;
import hms.model.basin.sediment.MsdpmModel;
import hms.model.basin.sediment.MsdpmModelListener;
import hms.model.data.Units;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameter panel for MSDPM
 *
 * @see MsdpmModel
 */
class MsdpmErosionPanel extends ErosionMethodPanel {

  /**
   * Set only when the subbasin's erosion model is an MsdpmModel; the load and save methods read
   * and write it directly.
   */
  private MsdpmModel basinElement;
  /**
   * Created only alongside basinElement, so dispose checks it for null.
   */
  private MsdpmModelListener elementListener;
  /**
   * Forwards refresh events from the embedded ElaPanel as this panel's own refresh event.
   */
  private final PropertyChangeListener refreshListener = event -> {
    fireRefresh();
  };
  private LabeledField intensityField;
  private NumberField intensityValue;
  private LabeledField minimumField;
  private NumberField minimumValue;
  /**
   * Shares the subbasin with this panel, so both edit the same erosion model.
   */
  private ElaPanel detailPanel;

  /**
   * Ctor.
   *
   * @param element The parent element
   */
  MsdpmErosionPanel(Subbasin2 element) {
    var parent = element.getErosionModel();
    // The listener is attached only when the model has the MSDPM type; the fields are built either
    // way.
    if (parent instanceof MsdpmModel model) {
      basinElement = model;
      elementListener = createListener();
    }
    build(element);
  }

  private MsdpmModelListener createListener() {
    return new MsdpmListener(this, basinElement);
  }

  /**
   * Removes panel child components and fields from listening to the element
   */
  @Override
  public void dispose() {
    // The embedded panel is disposed before its refresh events stop being relayed.
    if (detailPanel != null) {
      detailPanel.dispose();
      detailPanel.removePropertyChangeListener(refreshListener);
    }
    if (elementListener != null) {
      elementListener.detach();
    }
  }

  /**
   * Creates child components and sets up listeners
   *
   * @param element The parent element
   */
  private void build(Subbasin2 element) {
    // The detail panel is built first, matching its place at the top of getComponents.
    this.createDetailPanel(element);
    this.buildIntensityFields();
    this.buildMinimumFields();
  }

  private void createDetailPanel(Subbasin2 element) {
    detailPanel = new ElaPanel(element);
    detailPanel.addPropertyChangeListener(refreshListener);
  }

  private void buildIntensityFields() {
    var label = Messages.get("EMSDPM_RainfallIntensity_L");
    var tooltip = Messages.get("EMSDPM_RainfallIntensity_TT");
    intensityField = new LabeledField(label, true);
    intensityField.setToolTipText(tooltip);
    intensityValue = new NumberField(Units.current.getFormat());
    loadIntensity();
  }

  private void buildMinimumFields() {
    var label = Messages.get("EMSDPM_MinimumRainfall_L");
    var tooltip = Messages.get("EMSDPM_MinimumRainfall_TT");
    minimumField = new LabeledField(label, true);
    minimumField.setToolTipText(tooltip);
    minimumValue = new NumberField(Units.current.getFormat());
    loadMinimum();
  }

  @Override
  public void refresh() {
    detailPanel.refresh();
    loadIntensity();
    loadMinimum();
  }

  /** Reloads the value for the intensity parameter */
  final void loadIntensity() {
    var value = basinElement.getIntensity();
    // An unset value shows as empty text, and the field's units label follows the value's units.
    var text = value.isSet() ? value.toString() : "";
    intensityValue.setText(text);
    var units = value.getUnits();
    intensityField.setUnits(units);
  }

  /** Reloads the value for the minimum parameter */
  final void loadMinimum() {
    var value = basinElement.getMinimum();
    var text = value.isSet() ? value.toString() : "";
    minimumValue.setText(text);
    var units = value.getUnits();
    minimumField.setUnits(units);
  }

  @Override
  public Component[] getComponents() {
    List<Component> result = new ArrayList<>();
    result.addAll(List.of(detailPanel.getComponents()));
    // Each parameter group is label, value field, then a separator.
    result.addAll(List.of(intensityField, intensityValue, ComponentFactory.separator()));
    result.addAll(List.of(minimumField, minimumValue, ComponentFactory.separator()));
    return result.toArray(Component[]::new);
  }

  @Override
  public void apply() {
    // The embedded panel writes its values before the two MSDPM fields.
    detailPanel.apply();
    saveIntensity();
    saveMinimum();
  }

  /** Updates the element's intensity value from the current panel value */
  private void saveIntensity() {
    var text = intensityValue.getText();
    basinElement.setIntensity(text);
  }

  /** Updates the element's minimum value from the current panel value */
  private void saveMinimum() {
    var text = minimumValue.getText();
    basinElement.setMinimum(text);
  }

  @Override
  public boolean isModified() {
    // Short-circuits at the first modified control.
    return detailPanel.isModified() || intensityValue.isModified() || minimumValue.isModified();
  }
}
