/*
 * Builds the shared erosion editor for one subbasin: a method selector, a method-specific child
 * panel chosen by ErosionMethodPanel.create, a secondary sediment transport editor, flow threshold
 * and concentration exponent fields shown only when the erosion model has the matching type, and a
 * grade curve picker. The four listeners made in the constructor call the refresh methods here
 * when the model, its parameters or the registry's grade tables change; a method change also
 * rebuilds the child panel. apply writes every field back in a fixed order, and the child panels'
 * refresh events are relayed to this panel's own listeners. dispose must be called to detach all
 * listeners.
 */
package hms.gui.basin.erosion;

import hms.Hms;
import hms.Messages;
import hms.gui.DialogMode;
import hms.gui.TableDialog;
import hms.gui.basin.editor.SedimentElementPanel;
import hms.gui.basin.editor.SedimentTransportEditor;
import hms.gui.button.TableBinding;
import hms.gui.combo.ErosionMethodCombo;
import hms.gui.combo.TableEditor;
import hms.gui.basin.GradeCurvePanel;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Subbasin2;
import hms.model.basin.ErosionMethodModelListener;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.sediment.ErosionModelBase;
import hms.model.basin.sediment.ErosionParametersListener;
import hms.model.basin.sediment.SedimentListener2;
import hms.model.basin.sediment.SedimentModelHost;
import hms.model.basin.sediment.ThresholdErosionModel;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.DataTableListener;
import hms.model.data.PairedDataType;
import hms.model.data.Units;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Panel containing shared fields for controlling the erosion method and method properties.
 *
 * <p>This panel has child panels associated with the specific erosion methods.
 *
 * @see ElaPanel
 * @see EbwPanel
 * @see SedimentPanel
 */
public class ErosionEditorPanel implements SedimentElementPanel {

  /**
   * Subbasin whose erosion settings are edited; apply methods read its erosion model again on each
   * call.
   */
  private final Subbasin2 element;
  /**
   * Erosion model captured once at construction; the refresh methods and the component lists test
   * and read this copy, not the element's current model.
   */
  private final ErosionModelBase modelElement;
  /**
   * Calls refreshErosionMethod and rebuildMethodPanel when the element's erosion method changes.
   */
  private final ErosionMethodModelListener methodListener;
  /**
   * Calls refreshConcExponent and refreshFlowThreshold on the model's value events.
   */
  private final SedimentListener2 elementListener;
  /**
   * Calls refreshGradeCurve when the parameters' grade curve name changes.
   */
  private final ErosionParametersListener curveNameListener;
  /**
   * Calls refreshGradeCurve when a grade table is added, removed or renamed in the model registry.
   */
  private final DataTableListener tableListener;
  private LabeledField erosionMethodField;
  private ErosionMethodCombo erosionMethodCombo;
  /**
   * Replaced on each rebuildMethodPanel; getComponents, apply, refresh and isModified always use
   * the current instance.
   */
  private ErosionMethodPanel methodPanel;
  private LabeledField flowThresholdField;
  private NumberField flowThresholdValue;
  private LabeledField concExponentField;
  private NumberField concExponentValue;
  private LabeledField gradeCurveField;
  private TableEditor gradeCurveTable;
  private TableBinding gradeCurveButton;
  private GradeCurvePanel gradeCurvePanel;
  /**
   * Secondary editor built once; unlike methodPanel it is not rebuilt when the method changes.
   */
  private SedimentTransportEditor secondaryPanel;
  /** Listen to child changes and relay refresh events to our parent */
  private final PropertyChangeListener refreshListener =
      event -> {
        // Relays a child panel's refresh as a "Refresh" event from this panel, so the parent can
        // lay out the child's new components.
        fireRefresh();
      };
  /** Helper for managing listeners */
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /**
   * Ctor
   *
   * @param element The basin element associated with the panel
   */
  public ErosionEditorPanel(Subbasin2 element) {
    this.element = element;
    // Must be set before the listener factories below, two of which read modelElement.
    this.modelElement = element.getErosionModel();
    methodListener = createMethodListener();
    elementListener = createElementListener();
    curveNameListener = createCurveNameListener();
    tableListener = createTableListener();
    buildFields();
  }

  private ErosionMethodModelListener createMethodListener() {
    return new ErosionMethodListener(this, element);
  }

  private SedimentListener2 createElementListener() {
    return new ErosionFlowListener(this, modelElement);
  }

  private ErosionParametersListener createCurveNameListener() {
    var parent = modelElement.getParameters();
    return new GradeCurveNameListener(this, parent);
  }

  private DataTableListener createTableListener() {
    return new GradeCurveTableListener(this, ModelRegistry.getInstance());
  }

  /**
   * Build order differs from the display order set in getComponents; the combo is built first and
   * the child panel before the other fields.
   */
  private void buildFields() {
    buildErosionMethod();
    this.rebuildMethodPanel();
    buildSecondary();
    buildFlowThreshold();
    buildConcExponent();
    buildGradeCurve();
  }

  /** Erosion method controls */
  private void buildErosionMethod() {
    var label = Messages.get("ElementSubbasin_ErosionMethod_L");
    var tooltip = Messages.get("ElementSubbasin_ErosionMethod_TT");
    erosionMethodField = new LabeledField(label, true);
    erosionMethodField.setToolTipText(tooltip);
    erosionMethodCombo = new ErosionMethodCombo();
    // The initial selection is loaded before the action listener is added, so loading it cannot
    // call applyErosionMethod.
    this.refreshErosionMethod();
    erosionMethodCombo.addActionListener(e -> applyErosionMethod());
  }

  /** Deletes the child panel for the previous selection and creates a new one */
  final void rebuildMethodPanel() {
    // Null only on the first call from buildFields; later calls dispose the panel for the previous
    // method.
    if (methodPanel != null) {
      methodPanel.dispose();
    }
    // Picks the subclass from the element's current method, for example MUSLE gives a
    // MusleErosionPanel and UNSPECIFIED an EmptyErosionPanel.
    methodPanel = ErosionMethodPanel.create(element);
    methodPanel.addPropertyChangeListener(refreshListener);
  }

  private void buildFlowThreshold() {
    var label = Messages.get("ELA_FlowThreshold_L");
    var tooltip = Messages.get("ELA_FlowThreshold_TT");
    flowThresholdField = new LabeledField(label, true);
    flowThresholdField.setToolTipText(tooltip);
    // Number format is taken from the units in effect when the panel is built.
    flowThresholdValue = new NumberField(Units.current.getFormat());
    this.refreshFlowThreshold();
  }

  private void buildConcExponent() {
    var label = Messages.get("EBW_ConcExponent_L");
    var tooltip = Messages.get("EBW_ConcExponent_TT");
    concExponentField = new LabeledField(label, true);
    concExponentField.setToolTipText(tooltip);
    // Only the concentration exponent is marked required; the flow threshold field is not.
    concExponentField.setRequired(true);
    concExponentValue = new NumberField(Units.current.getFormat());
    this.refreshConcExponent();
  }

  private void buildGradeCurve() {
    gradeCurveField = new LabeledField(Messages.get("ETST_GradeCurve_L"), false);
    gradeCurveField.setToolTipText(Messages.get("ETST_GradeCurve_TT"));
    gradeCurveTable = new TableEditor(PairedDataType.DIAMETER_PERCENT_TABLE);
    // The same TableEditor is shared by the curve panel and the button, so the dialog edits the
    // same selection the panel shows.
    gradeCurvePanel = new GradeCurvePanel(gradeCurveTable);
    gradeCurveButton = new TableBinding(gradeCurveTable);
    gradeCurveButton.setToolTipText(Messages.get("ETST_GradeCurve_Button_TT"));
    gradeCurveButton.addActionListener(e -> showGradeCurveDialog());
    this.refreshGradeCurve();
  }

  /** Creates the secondary erosion method panel */
  private void buildSecondary() {
    secondaryPanel = SedimentTransportEditor.createEditor(element);
    secondaryPanel.addPropertyChangeListener(refreshListener);
  }

  @Override
  public void refresh() {
    // Child panels refresh themselves; the method panel refreshed here is whichever one the last
    // rebuild produced.
    this.refreshErosionMethod();
    methodPanel.refresh();
    secondaryPanel.refresh();
    this.refreshFlowThreshold();
    this.refreshConcExponent();
    this.refreshGradeCurve();
  }

  /** Reloads the value for the erosion method from the element */
  final void refreshErosionMethod() {
    try {
      var method = element.getErosionModel().getErosionMethod();
      erosionMethodCombo.setSelectedMethod(method);
    } catch (NullPointerException ex) {
      erosionMethodCombo.setSelectedMethod(ErosionMethod.UNSPECIFIED);
    }
  }

  /**
   * Reloads the value for the Flow Threshold parameter from the element. Only performed if the
   * erosion model has a flow threshold
   */
  final void refreshFlowThreshold() {
    // For models without a flow threshold the field keeps its text; flowThresholdComponents also
    // leaves it out of the layout.
    if (modelElement instanceof ThresholdErosionModel model) {
      var value = model.getFlowThreshold();
      // An unset value shows as empty text, not as a placeholder number.
      var text = value.isSet() ? value.toString() : "";
      flowThresholdValue.setText(text);
      var units = value.getUnits();
      flowThresholdField.setUnits(units);
    }
  }

  /**
   * Reloads the value for the Concentration Exponent parameter from the element. Only performed if
   * the erosion model has a concentration exponent
   */
  final void refreshConcExponent() {
    // Same pattern as the flow threshold: only a SedimentModelHost supplies the exponent, and an
    // unset value shows as empty text.
    if (modelElement instanceof SedimentModelHost model) {
      var value = model.getModel();
      var text = value.isSet() ? value.toString() : "";
      concExponentValue.setText(text);
    }
  }

  /** Loads the Grade Curve name from the element */
  final void refreshGradeCurve() {
    // The name is read first, then the curve list is reloaded and the saved name selected again,
    // so renamed or new tables appear.
    var name = modelElement.getParameters().getGradeCurveName();
    gradeCurvePanel.refreshCurves();
    gradeCurvePanel.selectCurve(name);
  }

  private Component[] secondaryComponents() {
    return secondaryPanel.getComponents();
  }

  private Component[] erosionMethodComponents() {
    // Each group ends with a separator; the grade curve group has none.
    return new Component[] {erosionMethodField, erosionMethodCombo, ComponentFactory.separator()};
  }

  private Component[] methodPanelComponents() {
    return methodPanel.getComponents();
  }

  private Component[] flowThresholdComponents() {
    // Decided from the model captured at construction, so the field set does not change if the
    // element's model is later replaced.
    if (modelElement instanceof ThresholdErosionModel) {
      return new Component[] {
        flowThresholdField, flowThresholdValue, ComponentFactory.separator()
      };
    } else {
      return new Component[0];
    }
  }

  private Component[] concExponentComponents() {
    if (modelElement instanceof SedimentModelHost) {
      return new Component[] {
        concExponentField, concExponentValue, ComponentFactory.separator()
      };
    } else {
      return new Component[0];
    }
  }

  private Component[] gradeCurveComponents() {
    return new Component[] {gradeCurveField, gradeCurveTable, gradeCurveButton};
  }

  @Override
  public Component[] getComponents() {
    // Display order: method selector, method fields, flow threshold, concentration exponent, grade
    // curve, then the secondary editor.
    List<Component> result = new ArrayList<>();
    result.addAll(List.of(this.erosionMethodComponents()));
    result.addAll(List.of(this.methodPanelComponents()));
    result.addAll(List.of(this.flowThresholdComponents()));
    result.addAll(List.of(this.concExponentComponents()));
    result.addAll(List.of(this.gradeCurveComponents()));
    result.addAll(List.of(this.secondaryComponents()));
    return result.toArray(Component[]::new);
  }

  /** Updates the element's erosion method from the current panel value */
  private void applyErosionMethod() {
    var method = erosionMethodCombo.getSelectedMethod();
    // Also fires from the combo's action listener, so choosing a method writes it to the element
    // at once, before apply.
    element.setErosionMethod(method);
  }

  /** Applies any user input changes for the erosion method choice */
  private void applyMethodPanel() {
    methodPanel.apply();
  }

  /** Applies any user input changes for the secondary erosion method choice */
  private void applySecondary() {
    secondaryPanel.apply();
  }

  /** Updates the element's flow threshold from the current panel value */
  private void applyFlowThreshold() {
    // Uses the element's current model, which may differ from modelElement after a method change.
    if (element.getErosionModel() instanceof ThresholdErosionModel model) {
      model.setFlowThreshold(flowThresholdValue.getText());
    }
  }

  /** Updates the element's concentration exponent from the current panel value */
  private void applyConcExponent() {
    if (element.getErosionModel() instanceof SedimentModelHost host) {
      // The raw text is passed to the host's lookupIndex; no parsing happens here.
      host.lookupIndex(concExponentValue.getText());
    }
  }

  /**
   * Updates the element's grade curve name from the current control selection. A null selection is
   * stored as an empty string.
   */
  private void applyGradeCurve() {
    var name = gradeCurveTable.getSelectedName();
    // For example, no curve selected stores "" as the curve name.
    var value = (null == name) ? "" : name;
    element.getErosionModel().getParameters().setCurveName(value);
  }

  @Override
  public void apply() {
    // The method is written first so the later steps act on the model the element holds after
    // that.
    this.applyErosionMethod();
    this.applyMethodPanel();
    this.applyFlowThreshold();
    this.applyConcExponent();
    this.applyGradeCurve();
    this.applySecondary();
  }

  /** Shows the Grade Curve selection dialog */
  private void showGradeCurveDialog() {
    // Keys are table names sorted by DataComparators.keyOrder, values the table values.
    TreeMap contents = new TreeMap<>(DataComparators.keyOrder());
    for (String table : gradeCurveTable.getTableNames()) {
      var tableContents =
          ModelRegistry.getInstance().getTable(table, PairedDataType.DIAMETER_PERCENT_TABLE);
      // Names with no diameter-percent table in the registry are skipped rather than added with
      // null values.
      if (null == tableContents) {
        continue;
      }
      contents.put(tableContents.getName(), tableContents.getValues());
    }
    // The dialog opens in EDIT mode on the shared TableEditor, so a selection made there shows in
    // the panel.
    new TableDialog(
            Hms.hmsFrame(),
            DialogMode.EDIT,
            gradeCurveTable,
            contents,
            PairedDataType.DIAMETER_PERCENT_TABLE)
        .display();
  }

  @Override
  public boolean isModified() {
    // Short-circuits at the first modified control; the child panels report their own state.
    return erosionMethodCombo.isModified()
        || methodPanel.isModified()
        || flowThresholdValue.isModified()
        || concExponentValue.isModified()
        || gradeCurveTable.isModified()
        || secondaryPanel.isModified();
  }

  /** Removes panel child components from listening to the element */
  @Override
  public void dispose() {
    // All four listeners are final and set in the constructor; the null checks are defensive.
    if (methodListener != null) {
      methodListener.detach();
    }
    if (elementListener != null) {
      elementListener.detach();
    }
    if (curveNameListener != null) {
      curveNameListener.detach();
    }
    if (tableListener != null) {
      tableListener.detach();
    }

    if (methodPanel != null) {
      methodPanel.dispose();
      // The child is disposed before this panel stops hearing its refresh events.
      methodPanel.removePropertyChangeListener(refreshListener);
    }

    // The grade curve panel is built together with the table, so one check covers both.
    if (gradeCurveTable != null) {
      gradeCurvePanel.dispose();
      gradeCurveTable.dispose();
    }

    if (secondaryPanel != null) {
      secondaryPanel.dispose();
      secondaryPanel.removePropertyChangeListener(refreshListener);
    }
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /** Notifies the listeners to refresh themselves. */
  void fireRefresh() {
    // Both values null still fires, because PropertyChangeSupport skips only non-null equal old
    // and new values.
    changeSupport.firePropertyChange("Refresh", null, null);
  }
}
