package hms.gui.reservoir.release;

import hms.Messages;
import hms.ParamRange;
import hms.gui.Disposable;
import hms.gui.button.DownstreamBinding;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.DownstreamSelector;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.ReleaseRuleBaseListener;
import hms.model.basin.reservoir.ReleaseRuleType;
import hms.model.data.DataComparators;
import hms.model.data.Units;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Common base panel to view and edit a release rule type and its values.
 */
@SuppressWarnings("serial")
public class ReleaseRulePanel implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

    // Allow the panel to publish change of properties
    private final PropertyChangeSupport changeSupport;
    /**
     * Reservoir element owner of the rules.
     */
    private final ReservoirElement model;
    /**
     * Data model used to support data viewing and edition.
     * It can be {@code null}.
     */
    private final ReleaseRule ruleModel;
    /**
     * This is null when ruleModel is null, which dispose checks for.
     */
    private final ReleaseRuleBaseListener ruleListener;

    private LabeledField ruleTypeLabel;
    private SearchableComboBox<String> ruleTypeBox;

    private LabeledField valueLabel;
    private NumberField valueField;

    private LabeledField allowableDeviationLabel;
    private NumberField allowableDeviationField;

    private LabeledField travelTimeLabel;
    private NumberField travelTimeField;

    private LabeledField downstreamLabel;
    private DownstreamSelector downstreamSelector;
    private DownstreamBinding downstreamBinding;

    /**
     * Create the initial view of a panel view the rule type, its relationship with downstream data
     * depending on the {@code ruleModel} it should be able to update data for parameters.
     *
     * @param model current reservoir element
     * @param ruleModel read/write access to the data to view
     */
    public ReleaseRulePanel(ReservoirElement model, ReleaseRule ruleModel) {
        this.changeSupport = new PropertyChangeSupport(this);
        this.model = model;
        this.ruleModel = ruleModel;
        // The listener is created before the widgets exist. Its callbacks use the panel's widgets.
        this.ruleListener = createRuleListener();
        initComponents();
    }

    /**
     * Create a listener for rule data changes.
     * @return listener for the rule data changes.
     */
    private ReleaseRuleBaseListener createRuleListener() {
        if (ruleModel == null)
            return null;
        return new ReleaseRuleListener(this, ruleModel);
    }

    @Override
    public void dispose() {
        if (ruleListener != null)
            ruleListener.detach();
        if (downstreamSelector != null)
            downstreamSelector.dispose();
    }

    /**
     * Load the widget for the different fields allowing a user to change the values.
     */
    private void initComponents() {
        // The rule type must be initialized first: loadRuleValue and getComponents read the type
        // from the box.
        initRuleType();
        initValue();
        initAllowableDeviation();
        initTravelTime();
        initDownstream();
    }

    /**
     * Forward the call to management components for load.
     */
    @Override
    public void load() {
        // The type is reloaded first, so the value label below follows the reloaded selection.
        loadRuleType();
        loadRuleValue();
        loadMaxRelease();
        loadAllowableDeviation();
        loadTravelTime();
        loadDownstream();
    }

    private void initRuleType() {
        ruleTypeLabel = new LabeledField(Messages.get("RRB_RuleType_L"), false);
        ruleTypeLabel.setToolTipText(Messages.get("RRB_RuleType_TT"));
        ruleTypeBox = new SearchableComboBox<>(Units.CHOICE.get());
        // The box is loaded before the action listener is attached, so filling it does not write
        // the type back to the rule.
        loadRuleType();
        // A type choice is written to the rule at once, while the other fields wait for apply. The
        // rule's type event then reaches ReleaseRuleListener, which reloads and refreshes the
        // layout.
        ruleTypeBox.addActionListener(event -> applyRuleType());
    }

    private void initValue() {
        // The label text stays empty until loadRuleValue picks the keys for the selected type.
        valueLabel = new LabeledField("", true);
        // This runs before valueField exists, which works because it only updates valueLabel.
        loadRuleValue();
        valueField = new NumberField(Units.QUANTITY.get());
        // This fills the value field with the rule value whatever the selected type.
        loadMaxRelease();
    }

    private void initAllowableDeviation() {
        allowableDeviationLabel = new LabeledField(Messages.get("RRB_AllowableDeviation_L"), true);
        allowableDeviationLabel.setToolTipText(Messages.get("RRB_AllowableDeviation_TT"));
        allowableDeviationField = new NumberField(Units.QUANTITY.get());
        loadAllowableDeviation();
    }

    private void initTravelTime() {
        travelTimeLabel = new LabeledField(Messages.get("RRB_TravelTime_L"), true);
        travelTimeLabel.setToolTipText(Messages.get("RRB_TravelTime_TT"));
        travelTimeField = new NumberField(Units.QUANTITY.get());
        loadTravelTime();
    }

    private void initDownstream() {
        downstreamLabel = new LabeledField(Messages.get("Element_Downstream_L"));
        downstreamLabel.setToolTipText(Messages.get("Element_Downstream_TT"));

        downstreamSelector = new DownstreamSelector(model);
        loadDownstream();
        downstreamBinding = new DownstreamBinding(downstreamSelector);
    }

    /**
     * Load the rule type value from the model in the box.
     */
    final void loadRuleType() {
        // A missing rule or type gives "", selected in the box as the blank entry.
        final String ruleName = Optional.ofNullable(ruleModel)
                .map(ReleaseRule::getRuleType)
                .map(ReleaseRuleType::getDisplayName)
                .orElse("");
        // The items are rebuilt on every load, before the selection is set.
        ruleTypeBox.setItems(ruleTypeOptions());
        ruleTypeBox.setSelected(ruleName);
    }

    final void loadRuleValue() {
        // The type comes from the box rather than the rule, so the label follows an unapplied
        // selection. Main and auxiliary variants share one key pair.
        final ReleaseRuleType type = currentRuleType();
        if (isMaxRelease(type))
            updateValueLabel("RRB_MaxRelease_L", "RRB_MaxRelease_TT");
        else if (isMinRelease(type))
            updateValueLabel("RRB_MinRelease_L", "RRB_MinRelease_TT");
        else if (isSpecifiedRelease(type))
            updateValueLabel("RRB_SpecifiedRelease_L", "RRB_SpecifiedRelease_TT");
        else if (isMaxRate(type))
            updateValueLabel("RRB_MaxRate_L", "RRB_MaxRate_TT");
        else if (isMaxFlow(type))
            updateValueLabel("RRB_MaxFlow_L", "RRB_MaxFlow_TT");
        else if (isMinFlow(type))
            updateValueLabel("RRB_MinFlow_L", "RRB_MinFlow_TT");
        else if (isSpecifiedFlow(type))
            updateValueLabel("RRB_SpecifiedFlow_L", "RRB_SpecifiedFlow_TT");
        else
            updateValueLabel("", "");
    }

    /**
     * Despite its name, this loads the rule value for every rule type.
     */
    final void loadMaxRelease() {
        String value = Optional.ofNullable(ruleModel)
                .map(ReleaseRule::getValue)
                .map(ParamRange::toString)
                .orElse("");
        valueField.setValueText(value);
    }

    final void loadAllowableDeviation() {
        String deviation = Optional.ofNullable(ruleModel)
                .map(ReleaseRule::getAllowableDeviation)
                .map(ParamRange::toString)
                .orElse("");
        allowableDeviationField.setValueText(deviation);
    }

    final void loadTravelTime() {
        final Optional<ParamRange> travelTime = Optional.ofNullable(ruleModel).map(ReleaseRule::getTravelTime);
        // The label shows the display form of the travel time, and the field shows its string
        // form.
        travelTimeLabel.setValueText(travelTime.map(ParamRange::getDisplayValue).orElse(""));
        travelTimeField.setValueText(travelTime.map(ParamRange::toString).orElse(""));
    }

    final void loadDownstream() {
        String downstream = Optional.ofNullable(ruleModel)
                .map(ReleaseRule::getDownstream)
                .orElse("");
        downstreamSelector.setValue(downstream);
    }

    /**
     * Get the widget dynamically depending on the rule type selected in the box.
     * @return all components that need to be viewed
     */
    @Override
    public Component[] getComponents() {
        // The rows depend on the type in the box. SPECIFIED_DOWNSTREAM_FLOW gives type,
        // downstream, value, travel time and deviation rows (15 components). MAXIMUM_RELEASE_MAIN
        // gives type and value rows (6). UNDEFINED gives the type row only (3).
        final ReleaseRuleType type = currentRuleType();
        List<Component> list = new ArrayList<>();
        Collections.addAll(list, basicComponents());
        if (isDownstreamFlow(type))
            Collections.addAll(list, downstreamComponents());
        if (!isUndefined(type))
            Collections.addAll(list, valueComponents());
        if (isDownstreamFlow(type))
            Collections.addAll(list, travelTimeComponents());
        if (isSpecifiedFlow(type))
            Collections.addAll(list, allowableDeviationComponents());
        return list.toArray(Component[]::new);
    }

    /**
     * Get the components associated to rule type views and edition.
     * @return rule type components members
     */
    private Component[] basicComponents() {
        return new Component[]{ruleTypeLabel, ruleTypeBox, ComponentFactory.createGlue()};
    }

    /**
     * Get the components allowing the edition of the rule value.
     *
     * @return specific rule value viewing and editing
     */
    private Component[] valueComponents() {
        return new Component[]{valueLabel, valueField, ComponentFactory.createGlue()};
    }

    /**
     * Get the components allowing the edition of the allowable deviation values.
     * @return allowable deviation components
     */
    private Component[] allowableDeviationComponents() {
        return new Component[]{allowableDeviationLabel, allowableDeviationField, ComponentFactory.createGlue()};
    }

    /**
     * Get the components allowing the edition of the travel time values.
     * @return travel time components
     */
    private Component[] travelTimeComponents() {
        return new Component[]{travelTimeLabel, travelTimeField, ComponentFactory.createGlue()};
    }

    /**
     * Get the components configured to view and edit the rule type downstream element relationship.
     * @return downstream components
     */
    private Component[] downstreamComponents() {
        return new Component[]{downstreamLabel, downstreamSelector, downstreamBinding};
    }

    @Override
    public void apply() {
        // The rule type is not applied here because it is written when the box selection changes.
        applyValue();
        applyAllowableDeviation();
        applyTravelTime();
        applyDownstream();
    }

    private void applyRuleType() {
        final ReleaseRuleType type = currentRuleType();
        Optional.ofNullable(ruleModel).ifPresent(rule -> rule.setRuleType(type));
    }

    private void applyValue() {
        String text = valueField.getText();
        Optional.ofNullable(ruleModel).ifPresent(rule -> rule.setValue(text));
    }

    private void applyAllowableDeviation() {
        // The deviation is only kept for specified downstream flow. Other types store "" so a
        // value hidden in the field does not stay in the rule.
        String deviation = isSpecifiedFlow(currentRuleType()) ? allowableDeviationField.getText() : "";
        Optional.ofNullable(ruleModel).ifPresent(rule -> rule.setAllowableDeviation(deviation));
    }

    private void applyTravelTime() {
        // The travel time is only kept for the three downstream flow types. Other types store "".
        String travelTime = isDownstreamFlow(currentRuleType()) ? travelTimeField.getText() : "";
        Optional.ofNullable(ruleModel).ifPresent(rule -> rule.setTravelTime(travelTime));
    }

    private void applyDownstream() {
        // The downstream element is only kept for downstream flow types. A null selection is also
        // stored as "".
        final String downstream = isDownstreamFlow(currentRuleType()) ? downstreamSelector.getValue() : "";
        Optional.ofNullable(ruleModel).ifPresent(rule -> rule.setDownstream(downstream == null ? "" : downstream));
    }

    /**
     * Create a list of the available rule type in sorted order.
     * @return box options with the blank value first
     */
    private List<String> ruleTypeOptions() {
        // UNDEFINED is left out of the choices. The blank entry is inserted after sorting so it
        // stays first rather than being sorted among the names.
        List<String> list = Arrays.stream(ReleaseRuleType.values())
                .filter(type -> !type.equals(ReleaseRuleType.UNDEFINED))
                .map(ReleaseRuleType::getDisplayName)
                .sorted(DataComparators.byName())
                .collect(Collectors.toList());
        list.add(0, SearchableComboBox.BLANK);
        return list;
    }

    /**
     * The current selected rule type depending on the box choice.
     * @return enumerated rule type depending on the box selected item.
     */
    private ReleaseRuleType currentRuleType() {
        // The box holds display names, so the type is recovered by name. The blank entry's result
        // depends on forName.
        return ReleaseRuleType.forName(ruleTypeBox.getValue());
    }

    /**
     * Update the rule value label and tooltip depending on the rule type selection ({@code labelKey}
     * and {@code tooltipKey}).
     * @param labelKey key of the I18N access to the label value to display
     * @param tooltipKey key of the I18N access to the label tooltip value to display
     */
    private void updateValueLabel(String labelKey, String tooltipKey) {
        // The value text shows the display form of the rule value. The label and tooltip keys come
        // from the selected type.
        String value = Optional.ofNullable(ruleModel)
                .map(ReleaseRule::getValue)
                .map(ParamRange::getDisplayValue)
                .orElse("");
        valueLabel.setLabel(Messages.get(labelKey));
        valueLabel.setToolTipText(Messages.get(tooltipKey));
        valueLabel.setValueText(value);
    }

    /**
     * Check if the rule type is undefined.
     * @param type selected from the box view
     * @return true if the rule type is undefined
     */
    private boolean isUndefined(ReleaseRuleType type) {
        return ReleaseRuleType.UNDEFINED.equals(type);
    }

    /**
     * Check if a maximum release rule type is selected.
     * @param type selected from the box view
     * @return true if the rule type is selected
     */
    private boolean isMaxRelease(ReleaseRuleType type) {
        // A new list is built on each call. contains returns false for null or any other type.
        List<ReleaseRuleType> list = new ArrayList<>();
        list.add(ReleaseRuleType.MAXIMUM_RELEASE_MAIN);
        list.add(ReleaseRuleType.MAXIMUM_RELEASE_AUXILIARY);
        return list.contains(type);
    }

    /**
     * Check if a minimum release rule type is selected.
     * @param type selected from the box view
     * @return true if the rule type is selected
     */
    private boolean isMinRelease(ReleaseRuleType type) {
        List<ReleaseRuleType> list = new ArrayList<>();
        list.add(ReleaseRuleType.MINIMUM_RELEASE_MAIN);
        list.add(ReleaseRuleType.MINIMUM_RELEASE_AUXILIARY);
        return list.contains(type);
    }

    /**
     * Check if a specified release rule type is selected.
     * @param type selected from the box view
     * @return true if the rule type is selected
     */
    private boolean isSpecifiedRelease(ReleaseRuleType type) {
        List<ReleaseRuleType> list = new ArrayList<>();
        list.add(ReleaseRuleType.SPECIFIED_RELEASE_MAIN);
        list.add(ReleaseRuleType.SPECIFIED_RELEASE_AUXILIARY);
        return list.contains(type);
    }

    /**
     * Check if the rule type Max Rate Flow Change is selected.
     * @param type selected from the box view
     * @return true if the rule type is selected
     */
    private boolean isMaxRate(ReleaseRuleType type) {
        return ReleaseRuleType.MAX_RATE_FLOW_CHANGE.equals(type);
    }

    /**
     * Check if the rule type Maximum Downstream Flow is selected.
     * @param type selected from the box view
     * @return true if the rule type is selected
     */
    private boolean isMaxFlow(ReleaseRuleType type) {
        return ReleaseRuleType.MAXIMUM_DOWNSTREAM_FLOW.equals(type);
    }

    /**
     * Check if the rule type Minimum Downstream Flow is selected.
     * @param type selected from the box view
     * @return true if the rule type is selected
     */
    private boolean isMinFlow(ReleaseRuleType type) {
        return ReleaseRuleType.MINIMUM_DOWNSTREAM_FLOW.equals(type);
    }

    /**
     * Check if the rule type Specified Downstream Flow is selected.
     *
     * @param type selected from the box view
     * @return true if the rule type is selected
     */
    private boolean isSpecifiedFlow(ReleaseRuleType type) {
        return ReleaseRuleType.SPECIFIED_DOWNSTREAM_FLOW.equals(type);
    }

    /**
     * Check for rule type requiring a selection from downstream elements.
     *
     * @param type selected from the box view
     * @return true if a downstream element should be selected for the rule type.
     */
    private boolean isDownstreamFlow(ReleaseRuleType type) {
        // These three types are the ones that show the downstream and travel time rows and keep
        // those values on apply.
        return isMaxFlow(type) || isMinFlow(type) || isSpecifiedFlow(type);
    }

    /**
     * Forward to the components layout that the model components selection has changed.
     */
    final void fireRefresh() {
        // Old and new values are both null. PropertyChangeSupport still fires, because it only
        // skips when the values are non-null and equal.
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    /**
     * Subscribe to notification published by the panel.
     * @param listener to notify the publication of the panel.
     */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Unsubscribe from notification published by the panel.
     * @param listener to detach.
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public boolean isModified() {
        // Every field is counted, including rows hidden for the current type.
        boolean ruleTypeModified = ruleTypeBox.isModified();
        boolean valueModified = valueField.isModified();
        boolean allowableDeviationModified = allowableDeviationField.isModified();
        boolean travelTimeModified = travelTimeField.isModified();
        boolean downstreamModified = downstreamSelector.isModified();
        return ruleTypeModified || valueModified || allowableDeviationModified || travelTimeModified
                || downstreamModified;
    }
}
