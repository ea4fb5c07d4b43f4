/*
 * Edits the four MUSLE parameters of a subbasin's erosion model: erodibility, slope, cover and
 * erosion control. Each has a build method that creates its label and number field and loads the
 * value, a load method that a MusleListener also calls on model changes, and a save method used by
 * apply. Values move as text: unset values show as empty text and field text is passed unparsed to
 * the model's setters.
 */
package hms.gui.basin.erosion;

import hms.Messages;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Subbasin2;
import hms.model.basin.sediment.MusleModel;
import hms.model.basin.sediment.MusleModelListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameter panel for MUSLE
 *
 * @see hms.model.basin.sediment.MusleModel
 */
class MusleErosionPanel extends ErosionMethodPanel {

  /**
   * Set only when the subbasin's erosion model is a MusleModel; every load and save method reads
   * or writes it directly.
   */
  private MusleModel element;
  /**
   * Created only alongside element, so dispose checks it for null.
   */
  private MusleModelListener elementListener;
  private LabeledField erodibilityField;
  private NumberField erodibilityValue;
  private LabeledField slopeField;
  private NumberField slopeValue;
  private LabeledField coverField;
  private NumberField coverValue;
  private LabeledField erosionControlField;
  private NumberField erosionControlValue;

  /**
   * Ctor.
   *
   * @param basin The parent element
   */
  MusleErosionPanel(Subbasin2 basin) {
    // The listener is attached only for a MUSLE model; the fields are built either way.
    if (basin.getErosionModel() instanceof MusleModel model) {
      element = model;
      elementListener = createListener();
    }
    buildFields();
  }

  private MusleModelListener createListener() {
    return new MusleListener(this, element);
  }

  /** Removes panel child components from listening to the element */
  @Override
  public void dispose() {
    // Only the model listener needs detaching; the fields hold no listeners.
    if (elementListener != null) {
      elementListener.detach();
    }
  }

  /**
   * Build order matches the display order in getComponents.
   */
  private void buildFields() {
    buildErodibility();
    buildSlope();
    buildCover();
    buildErosionControl();
  }

  private void buildErodibility() {
    var label = Messages.get("EMU_Erodibility_L");
    var tooltip = Messages.get("EMU_Erodibility_TT");
    erodibilityField = new LabeledField(label, true);
    erodibilityField.setToolTipText(tooltip);
    // Number format is taken from the units in effect when the panel is built.
    erodibilityValue = new NumberField(Units.current.getFormat());
    loadErodibility();
  }

  private void buildSlope() {
    var label = Messages.get("EMU_Slope_L");
    var tooltip = Messages.get("EMU_Slope_TT");
    slopeField = new LabeledField(label, true);
    slopeField.setToolTipText(tooltip);
    slopeValue = new NumberField(Units.current.getFormat());
    loadSlope();
  }

  private void buildCover() {
    var label = Messages.get("EMU_Cover_L");
    var tooltip = Messages.get("EMU_Cover_TT");
    coverField = new LabeledField(label, true);
    coverField.setToolTipText(tooltip);
    coverValue = new NumberField(Units.current.getFormat());
    loadCover();
  }

  private void buildErosionControl() {
    var label = Messages.get("EMU_ErosionControl_L");
    var tooltip = Messages.get("EMU_ErosionControl_TT");
    erosionControlField = new LabeledField(label, true);
    erosionControlField.setToolTipText(tooltip);
    erosionControlValue = new NumberField(Units.current.getFormat());
    loadErosionControl();
  }

  /**
   * Reloads all four fields from the model, dropping any unapplied edits.
   */
  @Override
  public void refresh() {
    loadErodibility();
    loadSlope();
    loadCover();
    loadErosionControl();
  }

  /** Reloads the value for the Erodibility parameter */
  final void loadErodibility() {
    var value = element.getErodibility();
    // An unset value shows as empty text; unlike the MSDPM fields, no units are set on the label.
    var text = value.isSet() ? value.toString() : "";
    erodibilityValue.setText(text);
  }

  /** Reloads the value for the Slope parameter */
  final void loadSlope() {
    var value = element.getSlope();
    var text = value.isSet() ? value.toString() : "";
    slopeValue.setText(text);
  }

  /** Reloads the value for the Cover parameter */
  final void loadCover() {
    var value = element.getCover();
    var text = value.isSet() ? value.toString() : "";
    coverValue.setText(text);
  }

  /** Reloads the value for the Erosion Control parameter */
  final void loadErosionControl() {
    var value = element.getErosionControl();
    var text = value.isSet() ? value.toString() : "";
    erosionControlValue.setText(text);
  }

  @Override
  public Component[] getComponents() {
    // Four groups in build order, each label, value field, then a separator.
    List<Component> result = new ArrayList<>();
    result.addAll(List.of(erodibilityField, erodibilityValue, ComponentFactory.separator()));
    result.addAll(List.of(slopeField, slopeValue, ComponentFactory.separator()));
    result.addAll(List.of(coverField, coverValue, ComponentFactory.separator()));
    result.addAll(List.of(erosionControlField, erosionControlValue, ComponentFactory.separator()));
    return result.toArray(Component[]::new);
  }

  @Override
  public void apply() {
    // All four values are written back on each apply, whether or not each was edited.
    saveErodibility();
    saveSlope();
    saveCover();
    saveErosionControl();
  }

  /** Updates the element's erodibility value from the current panel value */
  private void saveErodibility() {
    var text = erodibilityValue.getText();
    element.setErodibility(text);
  }

  /** Updates the element's Slope value from the current panel value */
  private void saveSlope() {
    var text = slopeValue.getText();
    element.setSlope(text);
  }

  /** Updates the element's Cover value from the current panel value */
  private void saveCover() {
    var text = coverValue.getText();
    element.setCover(text);
  }

  /** Updates the element's Erosion control value from the current panel value */
  private void saveErosionControl() {
    var text = erosionControlValue.getText();
    element.setErosionControl(text);
  }

  @Override
  public boolean isModified() {
    // Checks the fields in a different order than apply, which does not matter for the result; it
    // short-circuits at the first modified field.
    return erodibilityValue.isModified()
        || coverValue.isModified()
        || erosionControlValue.isModified()
        || slopeValue.isModified();
  }
}
