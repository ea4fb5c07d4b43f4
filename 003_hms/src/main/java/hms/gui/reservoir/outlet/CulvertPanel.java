/*
 * Edits a culvert outlet by giving each parameter a label and an editor widget, filled from the
 * Culvert by an update method and written back by apply. The update methods carry data from model
 * to widgets: construction, refresh and CulvertListener (one parameter at a time) all call them.
 * apply takes the reverse path, turning widget text into setter calls. The shape, chart and scale
 * boxes form a chain, because chart choices come from the selected shape and scale choices from
 * the selected chart, so they must be filled in that order. The selected shape also decides which
 * of the diameter, rise and span rows are laid out and written.
 */
package hms.gui.reservoir.outlet;

import hms.Messages;
import hms.Quantities;
import hms.ParamRange;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.hydraulics.ChartLookup;
import hms.model.basin.hydraulics.Culvert;
import hms.model.basin.hydraulics.CulvertObserver;
import hms.model.basin.hydraulics.CulvertShape;
import hms.model.basin.hydraulics.HydraulicsListener;
import hms.model.basin.hydraulics.SolutionMethod;
import hms.model.data.DataComparators;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CulvertPanel extends AbstractOutflowEditor {

  private final Culvert culvert;
  /**
   * Observer that routes model changes to the update methods. It is created last in the
   * constructor and detached in dispose.
   */
  private final CulvertObserver listener;

  private LabeledField barrelsLabel;
  private IntSpinner barrelsSpinner;
  private LabeledField solutionLabel;
  private SearchableComboBox<String> solutionBox;
  private LabeledField shapeLabel;
  private SearchableComboBox<String> shapeBox;
  private LabeledField chartLabel;
  private SearchableComboBox<String> chartBox;
  private LabeledField scaleLabel;
  private SearchableComboBox<String> scaleBox;
  private LabeledField lengthLabel;
  private NumberField lengthField;
  private LabeledField diameterLabel;
  private NumberField diameterField;
  private LabeledField riseLabel;
  private NumberField riseField;
  private LabeledField spanLabel;
  private NumberField spanField;
  private LabeledField inletElevLabel;
  private NumberField inletElevField;
  private LabeledField inletCoefLabel;
  private NumberField inletCoefField;
  private LabeledField outletElevLabel;
  private NumberField outletElevField;
  private LabeledField outletCoefLabel;
  private NumberField outletCoefField;
  private LabeledField manningLabel;
  private NumberField manningField;

  public CulvertPanel(final Culvert culvert) {
    this.culvert = culvert;
    initComponents();
    // Created after initComponents because its callbacks call update methods that dereference the
    // widgets, so the widgets must already exist when any callback arrives.
    listener = new CulvertListener(this, this.culvert);
  }

  @Override
  public void dispose() {
    Optional.ofNullable(listener).ifPresent(HydraulicsListener::detach);
  }

  /**
   * Order matters here: shape comes before chart because getChartOptions reads the shape box, and
   * chart comes before scale because updateScale reads the chart box. Filling the chart first
   * would look up charts for an empty shape selection.
   */
  private void initComponents() {
    initBarrels();
    initSolution();
    initShape();
    initChart();
    initScale();
    initLength();
    initDiameter();
    initRise();
    initSpan();
    initInletElev();
    initInletCoef();
    initOutletElev();
    initOutletCoef();
    initManning();
  }

  private void initBarrels() {
    barrelsLabel = new LabeledField(Messages.get("RCU_Barrels_L"));
    barrelsLabel.setToolTipText(Messages.get("RCU_Barrels_TT"));
    barrelsSpinner = new IntSpinner();
    // The editor limits the barrel count to 0 through 10.
    barrelsSpinner.setRange(0, 10);
    updateBarrels();
  }

  private void initSolution() {
    solutionLabel = new LabeledField(Messages.get("RCU_Solution_L"));
    solutionLabel.setToolTipText(Messages.get("RCU_Solution_TT"));
    solutionBox = new SearchableComboBox<>(Units.TEXT.format());
    updateSolution();
  }

  private void initShape() {
    shapeLabel = new LabeledField(Messages.get("RCU_Shape_L"));
    shapeLabel.setToolTipText(Messages.get("RCU_Shape_TT"));
    shapeBox = new SearchableComboBox<>(Units.TEXT.format());
    updateShape();
    // The action listener is attached after the first updateShape, so filling the box during
    // construction cannot reach onShapeChanged and its fireRefresh.
    shapeBox.addActionListener(event -> onShapeChanged());
  }

  private void initChart() {
    chartLabel = new LabeledField(Messages.get("RCU_Chart_L"));
    chartLabel.setToolTipText(Messages.get("RCU_Chart_TT"));
    chartBox = new SearchableComboBox<>(Units.TEXT.format());
    updateChart();
    // A new chart rebuilds the scale list, because scale names are looked up per chart number.
    chartBox.addActionListener(event -> updateScale());
  }

  private void initScale() {
    scaleLabel = new LabeledField(Messages.get("RCU_Scale_L"));
    scaleLabel.setToolTipText(Messages.get("RCU_Scale_TT"));
    scaleBox = new SearchableComboBox<>(Units.TEXT.format());
    updateScale();
  }

  private void initLength() {
    lengthLabel = new LabeledField(Messages.get("RCU_Length_L"), true);
    lengthLabel.setToolTipText(Messages.get("RCU_Length_TT"));
    lengthField = new NumberField(Units.NUMBER.format());
    updateLength();
  }

  private void initDiameter() {
    diameterLabel = new LabeledField(Messages.get("RCU_Diameter_L"), true);
    diameterLabel.setToolTipText(Messages.get("RCU_Diameter_TT"));
    diameterField = new NumberField(Units.NUMBER.format());
    updateDiameter();
  }

  private void initRise() {
    riseLabel = new LabeledField(Messages.get("RCU_Rise_L"), true);
    riseLabel.setToolTipText(Messages.get("RCU_Rise_TT"));
    riseField = new NumberField(Units.NUMBER.format());
    updateRise();
  }

  private void initSpan() {
    spanLabel = new LabeledField(Messages.get("RCU_Span_L"), true);
    spanLabel.setToolTipText(Messages.get("RCU_Span_TT"));
    spanField = new NumberField(Units.NUMBER.format());
    updateSpan();
  }

  private void initInletElev() {
    inletElevLabel = new LabeledField(Messages.get("RCU_InletElev_L"), true);
    inletElevLabel.setToolTipText(Messages.get("RCU_InletElev_TT"));
    inletElevField = new NumberField(Units.NUMBER.format());
    updateInletElev();
  }

  private void initInletCoef() {
    inletCoefLabel = new LabeledField(Messages.get("RCU_InletCoef_L"), true);
    inletCoefLabel.setToolTipText(Messages.get("RCU_InletCoef_TT"));
    inletCoefField = new NumberField(Units.NUMBER.format());
    updateInletCoef();
  }

  private void initOutletElev() {
    outletElevLabel = new LabeledField(Messages.get("RCU_OutletElev_L"), true);
    outletElevLabel.setToolTipText(Messages.get("RCU_OutletElev_TT"));
    outletElevField = new NumberField(Units.NUMBER.format());
    updateOutletElev();
  }

  private void initOutletCoef() {
    outletCoefLabel = new LabeledField(Messages.get("RCU_OutletCoef_L"), true);
    outletCoefLabel.setToolTipText(Messages.get("RCU_OutletCoef_TT"));
    outletCoefField = new NumberField(Units.NUMBER.format());
    updateOutletCoef();
  }

  private void initManning() {
    manningLabel = new LabeledField(Messages.get("RCU_Manning_L"), true);
    manningLabel.setToolTipText(Messages.get("RCU_Manning_TT"));
    manningField = new NumberField(Units.NUMBER.format());
    updateManning();
  }

  @Override
  public void refresh() {
    updateBarrels();
    updateSolution();
    updateShape();
    updateChart();
    updateScale();
    updateLength();
    updateDiameter();
    updateRise();
    updateSpan();
    updateInletElev();
    updateInletCoef();
    updateOutletElev();
    updateOutletCoef();
    updateManning();
  }

  void updateBarrels() {
    // A missing culvert shows 0 barrels, and that value also becomes the spinner's baseline.
    int value = Optional.ofNullable(culvert)
      .map(Culvert::getBarrels)
      .map(ParamRange::toInt)
      .orElse(0);
    barrelsSpinner.setValue(value);
    barrelsSpinner.setBaseline(value);
  }

  void updateSolution() {
    final List<String> options = getSolutionOptions();
    // A null culvert and SolutionMethod.NONE both end up as an empty selection, so NONE is never
    // shown as the chosen item.
    final String value = Optional.ofNullable(culvert)
      .map(Culvert::getSolution)
      .filter(s -> s != SolutionMethod.NONE)
      .map(Object::toString)
      .orElse("");
    solutionBox.setItems(options);
    solutionBox.setSelected(value);
  }

  void updateShape() {
    final List<String> options = getShapeOptions();
    final String value = Optional.ofNullable(culvert)
      .map(Culvert::getShape)
      .filter(s -> s!= CulvertShape.NONE)
      .map(Object::toString)
      .orElse("");
    shapeBox.setItems(options);
    shapeBox.setSelected(value);
  }

  void updateChart() {
    final List<String> options = getChartOptions();
    // The stored chart number becomes a name only when it has a value. The contains filter then
    // drops a name that is not offered for the currently selected shape, which happens for example
    // after switching to a shape whose chart list lacks it. In that case the box stays empty
    // rather than selecting an unlisted item.
    final String value = Optional.ofNullable(culvert)
      .map(Culvert::getChart)
      .filter(Quantities::hasValue)
      .map(ParamRange::toInt)
      .map(ChartLookup::chartName)
      .filter(options::contains)
      .orElse("");
    chartBox.setItems(options);
    chartBox.setSelected(value);
  }

  void updateScale() {
    final List<String> options = getScaleOptions();
    // The chart is read from the chart box, not from the culvert, so scale names match the chart
    // on screen even when that choice has not been applied yet.
    final int chart = ChartLookup.chartNumber(String.valueOf(chartBox.getSelectedItem()));
    final String value = Optional.ofNullable(culvert)
      .map(Culvert::getScale)
      .filter(Quantities::hasValue)
      .map(ParamRange::toInt)
      .map(scale -> ChartLookup.scaleName(chart, scale))
      .filter(options::contains)
      .orElse("");
    scaleBox.setItems(options);
    scaleBox.setSelected(value);
  }

  void updateLength() {
    // One ParamRange supplies both the field text and the label's units. A null culvert leaves
    // both empty, and the same pattern repeats for the other dimension and elevation rows.
    final Optional<ParamRange> q = Optional.ofNullable(culvert)
      .map(Culvert::getLength);
    final String value = q
      .map(ParamRange::toString)
      .orElse("");
    final String units = q
      .map(ParamRange::getUnits)
      .orElse("");
    lengthLabel.setUnits(units);
    lengthField.setValue(value);
  }

  void updateDiameter() {
    final Optional<ParamRange> q = Optional.ofNullable(culvert)
      .map(Culvert::getDiameter);
    final String value = q
      .map(ParamRange::toString)
      .orElse("");
    final String units = q
      .map(ParamRange::getUnits)
      .orElse("");
    diameterLabel.setUnits(units);
    diameterField.setValue(value);
  }

  void updateRise() {
    final Optional<ParamRange> q = Optional.ofNullable(culvert)
      .map(Culvert::getRise);
    final String value = q
      .map(ParamRange::toString)
      .orElse("");
    final String units = q
      .map(ParamRange::getUnits)
      .orElse("");
    riseLabel.setUnits(units);
    riseField.setValue(value);
  }

  void updateSpan() {
    final Optional<ParamRange> q = Optional.ofNullable(culvert)
      .map(Culvert::getSpan);
    final String value = q
      .map(ParamRange::toString)
      .orElse("");
    final String units = q
      .map(ParamRange::getUnits)
      .orElse("");
    spanLabel.setUnits(units);
    spanField.setValue(value);
  }

  void updateInletElev() {
    final Optional<ParamRange> q = Optional.ofNullable(culvert)
      .map(Culvert::getInletElevation);
    final String value = q
      .map(ParamRange::toString)
      .orElse("");
    final String units = q
      .map(ParamRange::getUnits)
      .orElse("");
    inletElevLabel.setUnits(units);
    inletElevField.setValue(value);
  }

  void updateInletCoef() {
    // Coefficient and Manning fields only get their text; unlike the dimension and elevation rows,
    // their labels receive no units here.
    final String value = Optional.ofNullable(culvert)
      .map(Culvert::getInletCoefficient)
      .map(ParamRange::toString)
      .orElse("");
    inletCoefField.setValue(value);
  }

  void updateOutletElev() {
    final Optional<ParamRange> q = Optional.ofNullable(culvert)
      .map(Culvert::getOutletElevation);
    final String value = q
      .map(ParamRange::toString)
      .orElse("");
    final String units = q
      .map(ParamRange::getUnits)
      .orElse("");
    outletElevLabel.setUnits(units);
    outletElevField.setValue(value);
  }

  void updateOutletCoef() {
    final String value = Optional.ofNullable(culvert)
      .map(Culvert::getOutletCoefficient)
      .map(ParamRange::toString)
      .orElse("");
    outletCoefField.setValue(value);
  }

  void updateManning() {
    final String value = Optional.ofNullable(culvert)
      .map(Culvert::getManning)
      .map(ParamRange::toString)
      .orElse("");
    manningField.setValue(value);
  }

  @Override
  public Component[] getComponents() {
    // Each row is three components (label, editor, filler), and eleven rows are always present.
    // With shape BOX, rise and span are added for 13 rows or 39 components; CIRCULAR adds only
    // diameter for 36; a shape in none of the lists gives 33.
    final List<Component> cs = new ArrayList<>();

    Collections.addAll(cs, barrelsRow());
    Collections.addAll(cs, solutionRow());
    Collections.addAll(cs, shapeRow());
    Collections.addAll(cs, chartRow());
    Collections.addAll(cs, scaleRow());
    Collections.addAll(cs, lengthRow());

    // The three tests are not exclusive: ELLIPTICAL, ARCH, BOX and PIPE_ARCH show both rise and
    // span.
    if (showsDiameter()) Collections.addAll(cs, diameterRow());
    if (showsRise()) Collections.addAll(cs, riseRow());
    if (showsSpan()) Collections.addAll(cs, spanRow());

    Collections.addAll(cs, inletElevRow());
    Collections.addAll(cs, inletCoefRow());
    Collections.addAll(cs, outletElevRow());
    Collections.addAll(cs, outletCoefRow());
    Collections.addAll(cs, manningRow());

    return cs.toArray(Component[]::new);
  }

  private Component[] barrelsRow() {
    return new Component[] {barrelsLabel, barrelsSpinner, ComponentFactory.createFiller()};
  }

  private Component[] solutionRow() {
    return new Component[] {solutionLabel, solutionBox, ComponentFactory.createFiller()};
  }

  private Component[] shapeRow() {
    return new Component[] {shapeLabel, shapeBox, ComponentFactory.createFiller()};
  }

  private Component[] chartRow() {
    return new Component[] {chartLabel, chartBox, ComponentFactory.createFiller()};
  }

  private Component[] scaleRow() {
    return new Component[] {scaleLabel, scaleBox, ComponentFactory.createFiller()};
  }

  private Component[] lengthRow() {
    return new Component[] {lengthLabel, lengthField, ComponentFactory.createFiller()};
  }

  private Component[] diameterRow() {
    return new Component[] {diameterLabel, diameterField, ComponentFactory.createFiller()};
  }

  private Component[] riseRow() {
    return new Component[] {riseLabel, riseField, ComponentFactory.createFiller()};
  }

  private Component[] spanRow() {
    return new Component[] {spanLabel, spanField, ComponentFactory.createFiller()};
  }

  private Component[] inletElevRow() {
    return new Component[] {inletElevLabel, inletElevField, ComponentFactory.createFiller()};
  }

  private Component[] inletCoefRow() {
    return new Component[] {inletCoefLabel, inletCoefField, ComponentFactory.createFiller()};
  }

  private Component[] outletElevRow() {
    return new Component[] {outletElevLabel, outletElevField, ComponentFactory.createFiller()};
  }

  private Component[] outletCoefRow() {
    return new Component[] {outletCoefLabel, outletCoefField, ComponentFactory.createFiller()};
  }

  private Component[] manningRow() {
    return new Component[] {manningLabel, manningField, ComponentFactory.createFiller()};
  }

  @Override
  public void apply() {
    // Without a culvert there is nothing to write to, and every setter below would be called on
    // null.
    if (culvert == null) return;

    // All widget values are captured before any setter runs. If a setter's change notification
    // reaches CulvertListener, the matching update method rewrites that widget, and the captured
    // strings keep the later writes using what the user entered.
    final String barrels = String.valueOf(barrelsSpinner.getIntValue());
    final String solution = String.valueOf(solutionBox.getSelectedItem());
    final String shape = String.valueOf(shapeBox.getSelectedItem());
    final String chart = String.valueOf(chartBox.getSelectedItem());
    final String scale = String.valueOf(scaleBox.getSelectedItem());
    final String length = String.valueOf(lengthField.getText());
    final String diameter = String.valueOf(diameterField.getText());
    final String rise = String.valueOf(riseField.getText());
    final String span = String.valueOf(spanField.getText());
    final String inletElev = String.valueOf(inletElevField.getText());
    final String inletCoef = String.valueOf(inletCoefField.getText());
    final String outletElev = String.valueOf(outletElevField.getText());
    final String outletCoef = String.valueOf(outletCoefField.getText());
    final String manning = String.valueOf(manningField.getText());

    applyBarrels(culvert, barrels);
    applySolution(culvert, solution);
    applyShape(culvert, shape);
    applyChart(culvert, chart);
    applyScale(culvert, scale);
    applyLength(culvert, length);
    // Dimension fields hidden for the selected shape are not written. The show tests read the
    // shape box, which applyShape leaves unchanged.
    if (showsDiameter()) applyDiameter(culvert, diameter);
    if (showsRise()) applyRise(culvert, rise);
    if (showsSpan()) applySpan(culvert, span);
    applyInletElev(culvert, inletElev);
    applyInletCoef(culvert, inletCoef);
    applyOutletElev(culvert, outletElev);
    applyOutletCoef(culvert, outletCoef);
    applyManning(culvert, manning);
  }

  private void applyBarrels(final Culvert culvert, final String barrels) {
    culvert.setBarrels(String.valueOf(barrels));
  }

  private void applySolution(final Culvert culvert, final String solution) {
    culvert.setSolution(solution);
  }

  private void applyShape(final Culvert culvert, final String shape) {
    culvert.setShape(shape);
  }

  private void applyChart(final Culvert culvert, final String chart) {
    // The culvert keeps the chart as a number, so the selected name is mapped back through
    // ChartLookup.chartNumber before being written as text.
    culvert.setChart(String.valueOf(ChartLookup.chartNumber(chart)));
  }

  private void applyScale(final Culvert culvert, final String scale) {
    // The scale is mapped from its name alone; the selected chart is not passed to scaleNumber.
    culvert.setScale(String.valueOf(ChartLookup.scaleNumber(scale)));
  }

  private void applyLength(final Culvert culvert, final String length) {
    culvert.setLength(length);
  }

  private void applyDiameter(final Culvert culvert, final String diameter) {
    culvert.setDiameter(diameter);
  }

  private void applyRise(final Culvert culvert, final String rise) {
    culvert.setRise(rise);
  }

  private void applySpan(final Culvert culvert, final String span) {
    culvert.setSpan(span);
  }

  private void applyInletElev(final Culvert culvert, final String inletElev) {
    culvert.setInletElevation(inletElev);
  }

  private void applyInletCoef(final Culvert culvert, final String inletCoef) {
    culvert.setInletCoefficient(inletCoef);
  }

  private void applyOutletElev(final Culvert culvert, final String outletElev) {
    culvert.setOutletElevation(outletElev);
  }

  private void applyOutletCoef(final Culvert culvert, final String outletCoef) {
    culvert.setOutletCoefficient(outletCoef);
  }

  private void applyManning(final Culvert culvert, final String manning) {
    culvert.setManning(manning);
  }

  private void onShapeChanged() {
    // Rebuilds the chart list for the newly chosen shape; a stored chart not offered for that
    // shape comes back as an empty selection.
    updateChart();
    // the shown dimension rows depend on the selected shape
    fireRefresh();
  }

  private List<String> getSolutionOptions() {
    // Sorted alphabetically by display text rather than kept in the order getAll returns.
    return SolutionMethod.getAll()
      .stream()
      .map(SolutionMethod::toString)
      .sorted(DataComparators.alphabetical())
      .collect(Collectors.toList());
  }

  private List<String> getShapeOptions() {
    return CulvertShape.getAll()
      .stream()
      .map(CulvertShape::toString)
      .sorted(DataComparators.alphabetical())
      .collect(Collectors.toList());
  }

  private List<String> getChartOptions() {
    // Depends on the shape box selection, so the shape box must be populated before the chart box
    // is.
    return Arrays.asList(ChartLookup.chartNames(getSelectedShape()));
  }

  private List<String> getScaleOptions() {
    return Arrays.asList(ChartLookup.scaleNames(
      ChartLookup.chartNumber(String.valueOf(chartBox.getSelectedItem()))));
  }

  private CulvertShape getSelectedShape() {
    // Read from the box rather than from the culvert, so row visibility and chart choices follow
    // unapplied edits as well.
    return CulvertShape.fromString(String.valueOf(shapeBox.getSelectedItem()));
  }

  /**
   * Only CIRCULAR shows the diameter row.
   */
  private boolean showsDiameter() {
    final List<CulvertShape> shapes = new ArrayList<>();
    shapes.add(CulvertShape.CIRCULAR);
    return shapes.contains(getSelectedShape());
  }

  /**
   * HIGH_PROFILE_ARCH and LOW_PROFILE_ARCH show rise without span; the four shapes shared with
   * showsSpan show both.
   */
  private boolean showsRise() {
    final List<CulvertShape> shapes = new ArrayList<>();
    shapes.add(CulvertShape.HIGH_PROFILE_ARCH);
    shapes.add(CulvertShape.ELLIPTICAL);
    shapes.add(CulvertShape.ARCH);
    shapes.add(CulvertShape.LOW_PROFILE_ARCH);
    shapes.add(CulvertShape.BOX);
    shapes.add(CulvertShape.PIPE_ARCH);
    return shapes.contains(getSelectedShape());
  }

  /**
   * CON_SPAN and SEMI_CIRCULAR show span without rise; a shape listed in none of the three tests
   * shows no dimension row at all.
   */
  private boolean showsSpan() {
    final List<CulvertShape> shapes = new ArrayList<>();
    shapes.add(CulvertShape.ELLIPTICAL);
    shapes.add(CulvertShape.ARCH);
    shapes.add(CulvertShape.CON_SPAN);
    shapes.add(CulvertShape.SEMI_CIRCULAR);
    shapes.add(CulvertShape.BOX);
    shapes.add(CulvertShape.PIPE_ARCH);
    return shapes.contains(getSelectedShape());
  }

  @Override
  public boolean isModified() {
    // All fourteen widgets are evaluated, the dimension fields included whether or not their rows
    // are shown; any single true makes the whole panel modified.
    final boolean mBarrels = barrelsSpinner.isModified();
    final boolean mSolution = solutionBox.isModified();
    final boolean mShape = shapeBox.isModified();
    final boolean mChart = chartBox.isModified();
    final boolean mScale = scaleBox.isModified();
    final boolean mLength = lengthField.isModified();
    final boolean mDiameter = diameterField.isModified();
    final boolean mRise = riseField.isModified();
    final boolean mSpan = spanField.isModified();
    final boolean mInletElev = inletElevField.isModified();
    final boolean mInletCoef = inletCoefField.isModified();
    final boolean mOutletElev = outletElevField.isModified();
    final boolean mOutletCoef = outletCoefField.isModified();
    final boolean mManning = manningField.isModified();

    return mBarrels || mSolution || mShape || mChart || mScale || mLength || mDiameter ||
      mRise || mSpan || mInletElev || mInletCoef || mOutletElev || mOutletCoef || mManning;
  }
}
