package hms.gui.reservoir.outlet;

import hms.Messages;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.Disposable;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.ParamRange;
import hms.model.basin.hydraulics.OutletListener;
import hms.model.basin.hydraulics.OutletStructure;
import hms.model.data.Units;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Editor rows for the parameters of one outlet tower level.
 */
class OutletTowerEditor2 implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  /**
   * the level for the current tower
   */
  final OutletStructure tower;
  /**
   * label for the opening count
   */
  private LabeledField openingCountField;
  /**
   * spinner for the opening count
   */
  private IntSpinner openingCountSpinner;
  /**
   * label for the opening height
   */
  private LabeledField openHeightField;
  /**
   * field for the opening height
   */
  private NumberField openHeightSpinner;
  /**
   * label for the opening width
   */
  private LabeledField openWidthField;
  /**
   * field for the opening width
   */
  private NumberField openWidthSpinner;
  /**
   * label for the sill elevation
   */
  private LabeledField sillElevField;
  /**
   * field for the sill elevation
   */
  private NumberField sillElevSpinner;
  /**
   * label for the orifice coefficient
   */
  private LabeledField orificeCoefficientField;
  /**
   * field for the orifice coefficient
   */
  private NumberField orificeCoefficientSpinner;
  /**
   * label for the weir coefficient
   */
  private LabeledField weirCoefficientField;
  /**
   * field for the weir coefficient
   */
  private NumberField weirCoefficientSpinner;
  /**
   * listens for changes to the level
   */
  private final OutletListener towerListener;

  /**
   * Create a new panel to show level parameter.
   *
   * @param level the level for the current tower
   */
  public OutletTowerEditor2(OutletStructure level) {
    // initialize local data
    this.tower = level;
    // tower may be null, and every read and write below goes through Optional. A missing level
    // therefore shows a zero count and empty texts, and apply writes nothing. The fields are
    // created before the listener because its callbacks call the update methods, which write into
    // these fields.
    createFields();
    this.towerListener = new OutletTowerParameterListener(this, tower);
  }

  /**
   * Detaches the level listener so a disposed editor no longer receives updates for its level.
   */
  @Override
  public void dispose() {
    // remove our listeners
    Optional.ofNullable(towerListener)
            .ifPresent(OutletListener::detach);

  }

  /**
   * Creates the field rows.
   */
  private void createFields() {
    // Creation order here does not set the layout order. getComponents does.
    createOpeningCountField();
    createOpenHeightField();
    createOpenWidthField();
    createSillElevField();
    createOrificeCoefficientField();
    createWeirCoefficientField();
  }

  /**
   * Create field and label.
   */
  private void createOpeningCountField() {
    // initialize
    openingCountField = new LabeledField(
            Messages.getString("ROT_OpeningCount_L"),
            true);
    openingCountField.setToolTipText(Messages.getString("ROT_OpeningCount_TT"));
    openingCountSpinner = new IntSpinner();
    // The opening count is limited to 0 through 20. updateOpeningCount then loads the stored
    // count, or 0 when the level or count is missing. It re-baselines afterwards so the loaded
    // value is not reported as a change.
    openingCountSpinner.setRange(0, 20);

    // default our values
    updateOpeningCount();
  }

  /**
   * Create field and label.
   */
  private void createOpenHeightField() {
    // initialize
    openHeightField = new LabeledField(
            Messages.getString("ROT_OpenHeight_L"),
            true);
    openHeightField.setToolTipText(Messages.getString("ROT_OpenHeight_TT"));
    String units = Units.DEFAULT.getLabel();
    openHeightSpinner = new NumberField(units);

    // default our values
    updateOpenHeight();
  }

  /**
   * Create field and label.
   */
  private void createOpenWidthField() {
    // initialize
    openWidthField = new LabeledField(
            Messages.getString("ROT_OpenWidth_L"),
            true);
    openWidthField.setToolTipText(Messages.getString("ROT_OpenWidth_TT"));
    String units = Units.DEFAULT.getLabel();
    openWidthSpinner = new NumberField(units);

    // default our values
    updateOpenWidth();
  }

  /**
   * Create field and label.
   */
  private void createSillElevField() {
    // initialize
    sillElevField = new LabeledField(
            Messages.getString("ROT_SillElev_L"),
            true);
    sillElevField.setToolTipText(Messages.getString("ROT_SillElev_TT"));
    String units = Units.DEFAULT.getLabel();
    sillElevSpinner = new NumberField(units);

    // default our values
    updateSillElev();
  }

  /**
   * Create field and label.
   */
  private void createOrificeCoefficientField() {
    // initialize
    orificeCoefficientField = new LabeledField(
            Messages.getString("ROT_OrificeCoefficient_L"),
            true);
    orificeCoefficientField.setToolTipText(Messages.getString("ROT_OrificeCoefficient_TT"));
    String units = Units.DEFAULT.getLabel();
    orificeCoefficientSpinner = new NumberField(units);

    // default our values
    updateOrificeCoefficient();
  }

  /**
   * Create field and label.
   */
  private void createWeirCoefficientField() {
    // initialize
    weirCoefficientField = new LabeledField(
            Messages.getString("ROT_WeirCoefficient_L"),
            true);
    weirCoefficientField.setToolTipText(Messages.getString("ROT_WeirCoefficient_TT"));
    String units = Units.DEFAULT.getLabel();
    weirCoefficientSpinner = new NumberField(units);

    // default our values
    updateWeirCoefficient();
  }

  /**
   * Refreshes the opening count from the level.
   */
  final void updateOpeningCount() {
    // decide our current value
    int newValue = Optional.ofNullable(tower)
            .map(OutletStructure::getNumberOfOpenings)
            .map(ParamRange::intValue)
            .orElse(0);

    // update the value
    openingCountSpinner.setValue(newValue);

    // re-baseline
    openingCountSpinner.setBaseline(newValue);

  }

  /**
   * Refreshes the opening height from the level.
   */
  final void updateOpenHeight() {
    // decide our current value
    Optional<ParamRange> opt = Optional.ofNullable(tower)
            .map(OutletStructure::getOpeningHeight);

    // decide our current value
    String value = opt.map(ParamRange::toString)
            .orElse("");
    // Units come from the same Optional as the text, so a missing level or height leaves both the
    // value and the units empty.
    String units = opt.map(ParamRange::getUnits)
            .orElse("");

    // update the value
    openHeightField.setUnits(units);
    openHeightSpinner.setInitialText(value);

  }

  /**
   * Refreshes the opening width from the level.
   */
  final void updateOpenWidth() {
    // decide our current value
    Optional<ParamRange> opt = Optional.ofNullable(tower)
            .map(OutletStructure::getOpeningWidth);

    // decide our current value
    String value = opt.map(ParamRange::toString)
            .orElse("");
    // Same rule as the opening height: a missing level or width leaves both text and units empty.
    String units = opt.map(ParamRange::getUnits)
            .orElse("");

    // update the value
    openWidthField.setUnits(units);
    openWidthSpinner.setInitialText(value);

  }

  /**
   * Refreshes the sill elevation from the level.
   */
  final void updateSillElev() {
    // decide our current value
    Optional<ParamRange> opt = Optional.ofNullable(tower)
            .map(OutletStructure::getSillElevation);

    // decide our current value
    String value = opt.map(ParamRange::toString)
            .orElse("");
    // Same rule as the opening height: a missing level or elevation leaves both text and units
    // empty.
    String units = opt.map(ParamRange::getUnits)
            .orElse("");

    // update the value
    sillElevField.setUnits(units);
    sillElevSpinner.setInitialText(value);

  }

  /**
   * Refreshes the orifice coefficient from the level.
   */
  final void updateOrificeCoefficient() {
    // decide our current value
    Optional<ParamRange> opt = Optional.ofNullable(tower)
            .map(OutletStructure::getOrificeCoefficient);

    // decide our current value
    String value = opt.map(ParamRange::toString)
            .orElse("");
    String units = opt.map(ParamRange::getUnits)
            .orElse("");

    // update the value
    orificeCoefficientField.setUnits(units);
    orificeCoefficientSpinner.setInitialText(value);

  }

  /**
   * Refreshes the weir coefficient from the level.
   */
  final void updateWeirCoefficient() {
    // decide our current value
    Optional<ParamRange> opt = Optional.ofNullable(tower)
            .map(OutletStructure::getWeirCoefficient);

    // decide our current value
    String value = opt.map(ParamRange::toString)
            .orElse("");
    // Same rule as the opening height: a missing level or coefficient leaves both text and units
    // empty.
    String units = opt.map(ParamRange::getUnits)
            .orElse("");

    // update the value
    weirCoefficientField.setUnits(units);
    weirCoefficientSpinner.setInitialText(value);

  }

  /**
   * Each row is label, editor and spacer, so the six rows give 18 components in this order. The
   * owning section appends them after its header row.
   */
  @Override
  public Component[] getComponents() {

    List<Component> out = new ArrayList<>();

    Collections.addAll(out, openingCountRow());
    Collections.addAll(out, openHeightRow());
    Collections.addAll(out, openWidthRow());
    Collections.addAll(out, sillElevRow());
    Collections.addAll(out, orificeCoefficientRow());
    Collections.addAll(out, weirCoefficientRow());

    return out.toArray(Component[]::new);
  }

  private Component[] openingCountRow() {

    return new Component[]{
            openingCountField,
            openingCountSpinner,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] openHeightRow() {

    return new Component[]{
            openHeightField,
            openHeightSpinner,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] openWidthRow() {

    return new Component[]{
            openWidthField,
            openWidthSpinner,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] sillElevRow() {

    return new Component[]{
            sillElevField,
            sillElevSpinner,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] orificeCoefficientRow() {

    return new Component[]{
            orificeCoefficientField,
            orificeCoefficientSpinner,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] weirCoefficientRow() {

    return new Component[]{
            weirCoefficientField,
            weirCoefficientSpinner,
            ComponentFactory.createSpacer()
    };
  }


  /**
   * Writes all six values whether or not they were edited, and each write is skipped when there is
   * no level. The count is written as text, e.g. 3 becomes "3".
   */
  @Override
  public void apply() {

    // update our level data.
    writeOpeningCount();
    writeOpenHeight();
    writeOpenWidth();
    writeSillElev();
    writeOrificeCoefficient();
    writeWeirCoefficient();
  }

  /**
   * write the opening count
   */
  private void writeOpeningCount() {

    // get the value
    String scale = String.valueOf(openingCountSpinner.getIntValue());

    // write it
    Optional.ofNullable(tower)
            .ifPresent(t -> t.setNumberOfOpenings(scale));

  }

  /**
   * write the opening height
   */
  private void writeOpenHeight() {

    // get the value
    String value = openHeightSpinner.getText();

    // write it
    Optional.ofNullable(tower)
            .ifPresent(t -> t.setOpeningHeight(value));

  }

  /**
   * write the opening width
   */
  private void writeOpenWidth() {

    // get the value
    String value = openWidthSpinner.getText();

    // write it
    Optional.ofNullable(tower)
            .ifPresent(t -> t.setOpeningWidth(value));

  }

  /**
   * write the sill elevation
   */
  private void writeSillElev() {

    // get the value
    String value = sillElevSpinner.getText();

    // write it
    Optional.ofNullable(tower)
            .ifPresent(t -> t.setSillElevation(value));
  }

  /**
   * write the orifice coefficient
   */
  private void writeOrificeCoefficient() {

    // get the value
    String value = orificeCoefficientSpinner.getText();

    // write it
    Optional.ofNullable(tower)
            .ifPresent(t -> t.setOrificeCoefficient(value));

  }

  /**
   * write the weir coefficient
   */
  private void writeWeirCoefficient() {

    // get the value
    String value = weirCoefficientSpinner.getText();

    // write it
    Optional.ofNullable(tower)
            .ifPresent(t -> t.setWeirCoefficient(value));

  }

  /**
   * True when any row differs from its baseline. All six flags are read before they are combined.
   */
  @Override
  public boolean hasChanges() {
    boolean openingCount = openingCountSpinner.isModified();
    boolean openHeight = openHeightSpinner.isModified();
    boolean openWidth = openWidthSpinner.isModified();
    boolean sillElevation = sillElevSpinner.isModified();
    boolean orificeCoefficient = orificeCoefficientSpinner.isModified();
    boolean weirCoefficient = weirCoefficientSpinner.isModified();

    return openingCount
            || openHeight
            || openWidth
            || sillElevation
            || orificeCoefficient
            || weirCoefficient
            ;
  }

  /**
   * The owning section registers here to rebuild its layout on change.
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener pcl) {
    changeSupport.addPropertyChangeListener(pcl);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener pcl) {
    changeSupport.removePropertyChangeListener(pcl);
  }

}
