/*
 * Builds the editor rows for a reservoir's route element: an outlet tower section, primary and
 * auxiliary tailwater sections, an auxiliary connection picker, an adaptive choice, four
 * structure-count spinners and four yes/no include choices. Two model listeners made in the
 * constructor call the package-level update methods, so the widgets follow changes made to the
 * basin element or the route element. The apply method copies the rest of the widget state back to
 * the model, while the count spinners write to the element as soon as they change. Each update
 * method writes into a widget built by createComponents. The dispose method detaches both
 * listeners and releases the nested sections.
 */
package hms.gui.reservoir.element;

import hms.Messages;
import hms.gui.combo.AdaptiveCombo;
import hms.gui.combo.AuxConnectCombo;
import hms.gui.combo.YesNoCombo;
import hms.gui.selector.AuxConnectSelector;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.model.NamedObject;
import hms.model.basin.AuxiliaryElement;
import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.EvaporationMethod;
import hms.model.basin.reservoir.ReservoirChangeListener;
import hms.model.basin.reservoir.RouteElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Editor for the outlets and options of a reservoir element.
 */
public class ElementReservoirEditor extends RouteEditor {

  /**
   * Reservoir whose auxiliary target is read in updateAuxConnect and rewritten in applyAuxConnect.
   */
  private final ReservoirElement basin;
  /**
   * Calls updateAuxConnect when the basin reports an auxiliary change; detached in dispose.
   */
  private final ElementAdapter basinListener;

  /**
   * Route element taken from the reservoir by a cast in the constructor, which throws
   * ClassCastException for any other route type; source of the counts, the adaptive flag and the
   * include flags.
   */
  private final RouteElement element;
  /**
   * Calls the adaptive, count, include and evaporation update methods when the route element
   * changes; detached in dispose.
   */
  private final ReservoirChangeListener elementListener;

  /**
   * The only section that dispose checks for null, and the only one wired to the inherited
   * changeListener.
   */
  private OutletTowerSection outletTowerSection;
  /**
   * Built with true for the primary release; its rows are always laid out and applied.
   */
  private TailwaterEditor primaryReleaseSection;
  /**
   * Built with false for the auxiliary release; its rows are shown, checked and applied only while
   * hasAuxConnect is true, and cleared otherwise.
   */
  private TailwaterEditor auxReleaseSection;

  // auxiliary connect
  private LabeledField auxConnectLabel;
  /**
   * Holds a target name or the NONE choice, and the NONE choice means no auxiliary connection.
   */
  private AuxConnectCombo auxConnectCombo;
  /**
   * Wraps the combo and is laid out as the third cell of its row.
   */
  private AuxConnectSelector auxConnectSelector;

  // adaptive
  private LabeledField adaptiveLabel;
  /**
   * Has no listener of its own; it is read only in applyAdaptive.
   */
  private AdaptiveCombo adaptiveCombo;

  // counts
  private LabeledField outletCountLabel;
  /**
   * The count spinners allow 0 to 20, and their change listeners write straight to the element
   * instead of waiting for apply.
   */
  private IntSpinner outletCountSpinner;
  private LabeledField spillwayCountLabel;
  private IntSpinner spillwayCountSpinner;
  private LabeledField damTopCountLabel;
  private IntSpinner damTopCountSpinner;
  private LabeledField pumpCountLabel;
  private IntSpinner pumpCountSpinner;

  // boolean
  private LabeledField damBreakLabel;
  /**
   * The yes/no combos have no listeners; each is compared with the element only in its apply
   * method.
   */
  private YesNoCombo damBreakCheck;
  private LabeledField damSeepageLabel;
  private YesNoCombo damSeepageCheck;
  private LabeledField addReleaseLabel;
  private YesNoCombo addReleaseCheck;
  private LabeledField evaporationLabel;
  private YesNoCombo evaporationCheck;

  /**
   * constructor for strategy code.
   *
   * @param basin the element to hook to
   */
  public ElementReservoirEditor(ReservoirElement basin) {

    // store our referent
    this.basin = basin;

    // create our basin listener
    this.basinListener = createBasinListener();

    // cache our element and listener
    this.element = (RouteElement) basin.getRouteElement();
    // Must follow the assignment of element, because the listener is built with element as its
    // receiver.
    this.elementListener = createElementListener();

    // finally, create our components
    createComponents();

  }

  private ElementAdapter createBasinListener() {
    return new ElementBasinListener(this, basin);
  }

  private ReservoirChangeListener createElementListener() {
    return new ElementDamListener(this, element);
  }

  /**
   * Releases the listeners, the tailwater sections, the connection combo and the outlet section.
   */
  @Override
  public void dispose() {

    // Detaching first stops later model events from calling this editor's update methods.
    basinListener.detach();
    elementListener.detach();
    primaryReleaseSection.reset();
    auxReleaseSection.reset();
    auxConnectCombo.dispose();
    // Removes the forwarding listener before disposing, so the section no longer holds a reference
    // to changeListener.
    if (outletTowerSection != null) {
      outletTowerSection.removePropertyChangeListener(changeListener);
      outletTowerSection.dispose();
    }

  }

  /**
   * Initialize our components
   */
  private void createComponents() {

    // outlet
    createOutletTowerSection();
    // The build order here does not set the screen order; getComponents does.
    createPrimaryReleaseSection();

    // auxiliary
    createAuxConnectRow();
    // Built even when no connection exists, so choosing a target later only changes what
    // getComponents returns.
    createAuxReleaseSection();

    // adaptive
    createAdaptiveRow();

    // counts
    createOutletCountRow();
    createSpillwayCountRow();
    createDamTopCountRow();
    createPumpCountRow();

    // include
    createDamBreakRow();
    createDamSeepageRow();
    createAddReleaseRow();
    createEvaporationRow();
  }

  /**
   * Forwards the table's property changes to the inherited changeListener.
   */
  private void createOutletTowerSection() {
    // create the outlet table
    outletTowerSection = new OutletTowerSection(element);

    // forward its changes
    outletTowerSection.addPropertyChangeListener(changeListener);
  }

  private void createPrimaryReleaseSection() {
    // construct the section
    primaryReleaseSection = new TailwaterEditor(element, true);
    // Any property change in the primary section calls notifyChanged.
    primaryReleaseSection.addPropertyChangeListener(e -> notifyChanged());
  }

  private void createAuxConnectRow() {

    // construct
    auxConnectLabel = new LabeledField(
            Messages.getString("ElementReservoir_AuxConnect_L"));
    auxConnectLabel.setToolTipText(Messages.getString("ElementReservoir_AuxConnect_TT"));
    // The combo is built from the reservoir, so it can list the targets that reservoir offers.
    auxConnectCombo = new AuxConnectCombo(basin);
    // Seeds the selection from the model; it must come after the combo exists because it calls
    // setSelection.
    updateAuxConnect();
    // Added after the seeding above, so the initial selection happens before this listener is
    // attached.
    auxConnectCombo.addActionListener(e -> notifyChanged());
    // The selector is made after the combo because it is built around it.
    auxConnectSelector = new AuxConnectSelector(auxConnectCombo);

  }

  private void createAuxReleaseSection() {
    // construct the section
    auxReleaseSection = new TailwaterEditor(element, false);
    auxReleaseSection.addPropertyChangeListener(e -> notifyChanged());
  }

  private void createAdaptiveRow() {
    // construct
    adaptiveLabel = new LabeledField(
            Messages.getString("ElementReservoir_Adaptive_L"));
    adaptiveLabel.setToolTipText(Messages.getString("ElementReservoir_Adaptive_TT"));
    adaptiveCombo = new AdaptiveCombo();
    // Seeds ENABLED or DISABLED from element.isAdaptive().
    updateAdaptiveSelection();
  }

  private void createOutletCountRow() {
    // construct
    outletCountLabel = new LabeledField(
            Messages.getString("ElementReservoir_Outlet_Count_L"));
    outletCountLabel.setToolTipText(Messages.getString("ElementReservoir_Outlet_Count_TT"));
    outletCountSpinner = new IntSpinner();
    // Bounds the spinner to 0 through 20 outlets.
    outletCountSpinner.setRange(0, 20);
    // Sets value and baseline before the change listener is added, so the initial value happens
    // before applyOutletCount is attached.
    updateOutletCount();

    // notifications
    outletCountSpinner.addChangeListener(e -> applyOutletCount());
  }

  private void createSpillwayCountRow() {
    // construct
    spillwayCountLabel = new LabeledField(
            Messages.getString("ElementReservoir_Spillway_Count_L"));
    spillwayCountLabel.setToolTipText(Messages.getString("ElementReservoir_Spillway_Count_TT"));
    spillwayCountSpinner = new IntSpinner();
    spillwayCountSpinner.setRange(0, 20);
    // Seeded before its listener is added, as for the outlet spinner.
    updateSpillwayCount();

    // notifications
    spillwayCountSpinner.addChangeListener(e -> applySpillwayCount());
  }

  private void createDamTopCountRow() {
    // construct
    damTopCountLabel = new LabeledField(
            Messages.getString("ElementReservoir_DamTop_Count_L"));
    damTopCountLabel.setToolTipText(Messages.getString("ElementReservoir_DamTop_Count_TT"));
    damTopCountSpinner = new IntSpinner();
    damTopCountSpinner.setRange(0, 20);
    // Seeded before its listener is added, as for the outlet spinner.
    updateDamTopCount();

    // notifications
    damTopCountSpinner.addChangeListener(e -> applyDamTopCount());
  }

  private void createPumpCountRow() {
    // construct
    pumpCountLabel = new LabeledField(
            Messages.getString("ElementReservoir_Pump_Count_L"));
    pumpCountLabel.setToolTipText(Messages.getString("ElementReservoir_Pump_Count_TT"));
    pumpCountSpinner = new IntSpinner();
    pumpCountSpinner.setRange(0, 20);
    // Seeded before its listener is added, as for the outlet spinner.
    updatePumpCount();

    // notifications
    pumpCountSpinner.addChangeListener(e -> applyPumpCount());
  }

  private void createDamBreakRow() {
    // construct
    damBreakLabel = new LabeledField(
            Messages.getString("ElementReservoir_DamBreak_Include_L"));
    damBreakLabel.setToolTipText(Messages.getString("ElementReservoir_DamBreak_Include_TT"));
    damBreakCheck = new YesNoCombo();
    // Seeds YES when the element already has a dam break structure.
    updateDamBreak();
  }

  private void createDamSeepageRow() {
    // construct
    damSeepageLabel = new LabeledField(
            Messages.getString("ElementReservoir_DamSeepage_Include_L"));
    damSeepageLabel.setToolTipText(Messages.getString("ElementReservoir_DamSeepage_Include_TT"));
    damSeepageCheck = new YesNoCombo();
    updateDamSeepage();
  }

  private void createAddReleaseRow() {
    // construct
    addReleaseLabel = new LabeledField(
            Messages.getString("ElementReservoir_AddRelease_Include_L"));
    addReleaseLabel.setToolTipText(Messages.getString("ElementReservoir_AddRelease_Include_TT"));
    addReleaseCheck = new YesNoCombo();
    updateAddRelease();
  }

  private void createEvaporationRow() {
    // construct
    evaporationLabel = new LabeledField(
            Messages.getString("ElementReservoir_Evaporation_Include_L"));
    evaporationLabel.setToolTipText(Messages.getString("ElementReservoir_Evaporation_Include_TT"));
    evaporationCheck = new YesNoCombo();
    updateEvaporation();
  }

  /**
   * Refreshes the nested sections.
   */
  @Override
  public void refresh() {
    // Only the nested sections are refreshed; the simple rows follow the model through the two
    // listeners.
    outletTowerSection.refresh();
    primaryReleaseSection.refresh();
    auxReleaseSection.refresh();
  }

  /**
   * Changes the selected auxiliary connect.  This method assumes the call comes from a change in
   * the basin and updates the corresponding combo box.
   */
  final void updateAuxConnect() {
    // With no auxiliary target the combo shows the NONE choice.
    NamedObject aux = basin.getAuxiliaryTarget();
    String value = (aux != null) ? aux.getName() : SearchableComboBox.NONE;
    auxConnectCombo.setSelection(value);

  }

  /**
   * Updates the adaptive selection on the combo box
   */
  final void updateAdaptiveSelection() {
    // The flag maps to the ENABLED or DISABLED entry.
    String selection = element.isAdaptive() ? AdaptiveCombo.ENABLED : AdaptiveCombo.DISABLED;
    adaptiveCombo.setSelection(selection);
  }

  /**
   * Updates the number of outlets on the spinner.
   */
  final void updateOutletCount() {
    // Setting the value and then the baseline leaves isModified false after a model-driven update:
    // a model count of 3 gives value 3 and baseline 3, so the row reads as unchanged until the
    // user moves it.
    int count = element.getOutletCount();
    outletCountSpinner.setValue(count);
    outletCountSpinner.setBaseline(count);
  }

  /**
   * Updates the number of spillways on the spinner.
   */
  final void updateSpillwayCount() {
    // Same value-then-baseline order as updateOutletCount.
    int count = element.getSpillwayCount();
    spillwayCountSpinner.setValue(count);
    spillwayCountSpinner.setBaseline(count);
  }

  /**
   * Updates the number of dam top on the spinner.
   */
  final void updateDamTopCount() {
    int count = element.getDamTopCount();
    damTopCountSpinner.setValue(count);
    damTopCountSpinner.setBaseline(count);
  }

  /**
   * Updates the number of pumps on the spinner.
   */
  final void updatePumpCount() {
    int count = element.getPumpCount();
    pumpCountSpinner.setValue(count);
    pumpCountSpinner.setBaseline(count);
  }

  /**
   * Updates the Dam Breach selection.
   */
  final void updateDamBreak() {
    // YES whenever getDamBreak returns a non-null structure.
    String selection = element.getDamBreak() != null ? YesNoCombo.YES : YesNoCombo.NO;
    damBreakCheck.setSelection(selection);
  }

  /**
   * Updates the Dam Seepage selection.
   */
  final void updateDamSeepage() {
    String selection = element.getDamSeepage() != null ? YesNoCombo.YES : YesNoCombo.NO;
    damSeepageCheck.setSelection(selection);
  }

  /**
   * Updates the Add Release selection.
   */
  final void updateAddRelease() {
    // YES whenever getAdditionalRelease returns a non-null structure.
    String selection = element.getAdditionalRelease() != null ? YesNoCombo.YES : YesNoCombo.NO;
    addReleaseCheck.setSelection(selection);
  }

  /**
   * Updates the Evaporation selection.
   */
  final void updateEvaporation() {
    // Unlike the other include rows, this one uses the boolean hasEvaporation.
    String selection = element.hasEvaporation() ? YesNoCombo.YES : YesNoCombo.NO;
    evaporationCheck.setSelection(selection);
  }

  /**
   * Returns a flat list in screen order, mostly rows of three cells: label, widget and spacer.
   */
  @Override
  public Component[] getComponents() {

    // initialize
    List<Component> out = new ArrayList<>();

    // The outlet table comes first and the include rows come last.
    out.addAll(List.of(outletTowerComponents()));

    // outlet
    out.addAll(List.of(primaryReleaseComponents()));

    // auxiliary
    out.addAll(List.of(auxConnectComponents()));
    // Depends on the combo's current selection, not the saved target, so choosing NONE drops these
    // rows from the next layout before anything is applied.
    out.addAll(List.of(auxReleaseComponents()));

    // adaptive
    out.addAll(List.of(adaptiveComponents()));

    // counts
    out.addAll(countComponents());

    // includes
    out.addAll(List.of(damBreakComponents()));
    out.addAll(List.of(damSeepageComponents()));
    out.addAll(List.of(addReleaseComponents()));
    out.addAll(List.of(evaporationComponents()));

    // finished
    return out.toArray(Component[]::new);
  }

  private Component[] outletTowerComponents() {
    return outletTowerSection.getComponents();
  }

  private Component[] primaryReleaseComponents() {
    return primaryReleaseSection.getComponents();
  }

  private Component[] auxConnectComponents() {
    return new Component[]{
            auxConnectLabel,
            auxConnectCombo,
            auxConnectSelector
    };
  }

  /**
   * Empty array while no connection is selected, so the auxiliary release rows are hidden.
   */
  private Component[] auxReleaseComponents() {
    return hasAuxConnect()
            ? auxReleaseSection.getComponents()
            : new Component[]{};
  }


  private Component[] adaptiveComponents() {
    return new Component[]{
            adaptiveLabel,
            adaptiveCombo,
            ComponentFactory.createSpacer()
    };
  }

  /**
   * Package-visible; four rows of three, giving 12 components in order outlet, spillway, dam top
   * and pump.
   */
  List<Component> countComponents() {
    // initialize
    List<Component> out = new ArrayList<>();

    // counts
    out.addAll(List.of(outletCountComponents()));
    out.addAll(List.of(spillwayCountComponents()));
    out.addAll(List.of(damTopCountComponents()));
    out.addAll(List.of(pumpCountComponents()));

    return out;
  }

  private Component[] outletCountComponents() {
    return new Component[]{
            outletCountLabel,
            outletCountSpinner,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] spillwayCountComponents() {
    return new Component[]{
            spillwayCountLabel,
            spillwayCountSpinner,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] damTopCountComponents() {
    return new Component[]{
            damTopCountLabel,
            damTopCountSpinner,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] pumpCountComponents() {
    return new Component[]{
            pumpCountLabel,
            pumpCountSpinner,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] damBreakComponents() {
    return new Component[]{
            damBreakLabel,
            damBreakCheck,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] damSeepageComponents() {
    return new Component[]{
            damSeepageLabel,
            damSeepageCheck,
            ComponentFactory.createSpacer()
    };
  }

  /**
   * Package-visible, unlike the other row builders.
   */
  Component[] addReleaseComponents() {
    return new Component[]{
            addReleaseLabel,
            addReleaseCheck,
            ComponentFactory.createSpacer()
    };
  }

  private Component[] evaporationComponents() {
    return new Component[]{
            evaporationLabel,
            evaporationCheck,
            ComponentFactory.createSpacer()
    };
  }

  /**
   * determines if the user has made any change to the visible model.data.
   *
   * @return true if the the user has made any modification to the model.data, false otherwise.
   */
  @Override
  public boolean hasChanges() {

    // Every check runs before the final OR, so none is skipped by short-circuiting.
    boolean outletTower = outletTowerSection.hasChanges();
    boolean primaryRelease = primaryReleaseSection.hasChanges();
    boolean auxConnect = auxConnectCombo.isModified();
    // Auxiliary release edits count only while a connection is selected, so they are ignored once
    // NONE is chosen.
    boolean auxRelease = hasAuxConnect() && auxReleaseSection.hasChanges();
    boolean adaptive = adaptiveCombo.isModified();

    // The count spinners are compared with the baseline set by the last update call.
    boolean outlets = outletCountSpinner.isModified();
    boolean spillways = spillwayCountSpinner.isModified();
    boolean damTops = damTopCountSpinner.isModified();
    boolean pumps = pumpCountSpinner.isModified();

    boolean includeBreak = damBreakCheck.isModified();
    boolean includeSeepage = damSeepageCheck.isModified();
    boolean includeRelease = addReleaseCheck.isModified();
    boolean includeEvaporation = evaporationCheck.isModified();

    return outletTower
            || primaryRelease
            || auxConnect
            || auxRelease
            || adaptive
            || outlets
            || spillways
            || damTops
            || pumps
            || includeBreak
            || includeSeepage
            || includeRelease
            || includeEvaporation
            ;
  }

  /**
   * The counts are absent here because each spinner writes its count on every change.
   */
  @Override
  public void apply() {
    applyOutletTower();
    applyPrimaryRelease();
    applyAuxConnect();
    applyAuxRelease();
    applyAdaptive();
    applyDamBreak();
    applyDamSeepage();
    applyAddRelease();
    applyEvaporation();
  }

  private void applyOutletTower() {
    outletTowerSection.apply();
  }

  private void applyPrimaryRelease() {
    primaryReleaseSection.apply();
  }

  private void applyAuxConnect() {
    // The auxiliary connection is applied before the auxiliary release, and both read the same
    // combo selection.
    String selection = auxConnectCombo.getSelection();

    // check for no change
    String previous = Optional.ofNullable(basin.getAuxiliaryTarget())
            .map(NamedObject::getName)
            .orElse(null);
    // Compares names: with no saved target, previous is null, so a NONE selection is unequal and
    // falls through to clearing the flow, and then returns at the NONE check.
    if (Objects.equals(selection, previous)) {
      return;
    }

    // be sure to wipe the previous target
    basin.clearAuxiliaryFlow();

    // add the new target as needed
    if (selection.equalsIgnoreCase(SearchableComboBox.NONE)) {
      // Choosing NONE leaves the flow cleared with no new target.
      return;
    }

    // If the basin is missing or findElement returns null, the Optional is empty and the reservoir
    // keeps no auxiliary target.
    Optional.ofNullable(basin.getBasin())
            .map(b -> b.findElement(selection))
            .ifPresent(t -> basin.setAuxiliaryTarget(t, true));
  }

  /**
   * Keyed off the combo rather than the basin, so applying NONE also clears the section's stored
   * data.
   */
  private void applyAuxRelease() {
    // apply or clear as dictated by user
    if (hasAuxConnect()) {
      auxReleaseSection.apply();
    } else {
      auxReleaseSection.clear();
    }
  }

  private void applyAdaptive() {
    // True only when the ENABLED entry is selected.
    element.setAdaptive(adaptiveCombo.isEnabledSelected());
  }

  /**
   * Called from the spinner's change listener, so each step of the spinner writes to the element
   * at once.
   */
  private void applyOutletCount() {
    // set the total count of the outlet type
    element.setOutletCount(StructureType.ORIFICE, outletCountSpinner.getIntValue());
  }

  /**
   * Called on each spinner change, like applyOutletCount.
   */
  private void applySpillwayCount() {
    // set the total count of the specific type
    element.setSpillwayCount(StructureType.BROAD_CRESTED_SPILLWAY, spillwayCountSpinner.getIntValue());
  }

  /**
   * Called on each spinner change, like applyOutletCount.
   */
  private void applyDamTopCount() {
    // set the total count of the specific type
    element.setDamTopCount(StructureType.LEVEL_DAM_TOP, damTopCountSpinner.getIntValue());
  }

  /**
   * Called on each spinner change, like applyOutletCount.
   */
  private void applyPumpCount() {
    // set the total count of the specific type
    element.setPumpCount(StructureType.HEAD_DISCHARGE_PUMP, pumpCountSpinner.getIntValue());
  }

  private void applyDamBreak() {
    String selection = damBreakCheck.getSelection();
    // Case-insensitive YES test, and a null selection yields false.
    boolean wantsBreak = YesNoCombo.YES.equalsIgnoreCase(selection);
    // No structure is added or removed when the choice already matches the element.
    if (wantsBreak == element.hasDamBreak()) {
      return;
    }

    // YES adds an overtop breach structure; NO removes the existing one.
    if (wantsBreak) {
      element.addDamBreak(StructureType.OVERTOP_BREACH);
    } else {
      element.removeDamBreak();
    }
  }

  private void applyDamSeepage() {
    String selection = damSeepageCheck.getSelection();
    // Same YES test as applyDamBreak.
    boolean wantsSeepage = YesNoCombo.YES.equalsIgnoreCase(selection);
    // Skips when the element already matches the choice.
    if (wantsSeepage == element.hasDamSeepage()) {
      return;
    }

    if (wantsSeepage) {
      element.addDamSeepage(StructureType.TABULAR_DAM_SEEPAGE);
    } else {
      element.removeDamSeepage();
    }
  }

  private void applyAddRelease() {
    String selection = addReleaseCheck.getSelection();
    // Same YES test as applyDamBreak.
    boolean wantsRelease = YesNoCombo.YES.equalsIgnoreCase(selection);
    // Skips when the element already matches the choice.
    if (wantsRelease == element.hasAdditionalRelease()) {
      return;
    }

    if (wantsRelease) {
      element.addAdditionalRelease(StructureType.GAGE_RELEASE);
    } else {
      element.removeAdditionalRelease();
    }
  }

  private void applyEvaporation() {
    String selection = evaporationCheck.getSelection();
    // Same YES test as applyDamBreak.
    boolean wantsEvaporation = YesNoCombo.YES.equalsIgnoreCase(selection);
    // Skips when the element already matches the choice.
    if (wantsEvaporation == element.hasEvaporation()) {
      return;
    }

    // YES selects monthly evaporation and NO selects zero evaporation; no other method is set from
    // here.
    if (wantsEvaporation) {
      element.setEvaporationMethod(EvaporationMethod.MONTHLY_EVAPORATION);
    } else {
      element.setEvaporationMethod(EvaporationMethod.ZERO_EVAPORATION);
    }
  }

  /**
   * determines if there is a connection to an auxiliary for this reservoir.  This method assumes
   * the combo is populated whenever there is a connection.  The implementation checks if the
   * combo's selected value is not null and not the none choice.
   *
   * @return true if there is an auxiliary connection, false otherwise
   */
  private boolean hasAuxConnect() {
    String selection = auxConnectCombo.getSelection();
    // Null or the NONE choice, in any letter case, means no connection.
    return selection != null && !selection.equalsIgnoreCase(SearchableComboBox.NONE);
  }

}
