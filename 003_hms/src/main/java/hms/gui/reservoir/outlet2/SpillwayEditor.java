/*
 * Panel for one gate of one spillway of a reservoir element: a bold spillway title row, a gate
 * method combo, then the rows of a GateEditor chosen for the gate's type. Picking a method in the
 * combo calls setGateMethod on the spillway at once. When the spillway reports a changed gate,
 * SpillwayListener reselects the method, swaps in a new GateEditor and lays the panel out again.
 * Row edits stay in the gate editor until apply, and dispose detaches the listener and resets the
 * current gate editor.
 */
package hms.gui.reservoir.outlet2;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.reservoir.ElementBasinPanel;
import hms.gui.combo.GateMethodCombo;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.Basin;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.GateMethod;
import hms.model.basin.hydraulics.Spillway;
import hms.model.basin.hydraulics.SpillwayChangeListener;
import hms.model.basin.reservoir.ReservoirBasin;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

public class SpillwayEditor extends ElementBasinPanel {
    /** Logger */
    private final Logger logger = Logger.getLogger(SpillwayEditor.class.getName());

    private final Spillway spillway;
    private final SpillwayChangeListener listener;

    /**
     * Which gate of the spillway this panel edits; used both to read the gate and to set its
     * method.
     */
    private final int gateIndex;

    private LabeledField spillwayLabel;
    private LabeledField spillwayNameLabel;
    private LabeledField gateMethodLabel;
    private GateMethodCombo gateMethodCombo;
    private GateEditor gateEditor;

    /**
     * Constructor.
     *
     * @param element    Reservoir Element
     * @param basin      Basin
     * @param index      Spillway Index
     * @param gateIndex  Spillway Gate Index
     */
    public SpillwayEditor(ReservoirElement element,
                          Basin basin,
                          int index,
                          int gateIndex) {
        super(element, basin);
        // Null when there is no element, its route element is not a ReservoirBasin, or no spillway
        // exists at the index; findSpillway logs that case.
        this.spillway = this.findSpillway(index);
        this.listener = this.createTypeListener();

        // Must be set before initComponents, because the combo selection and the gate editor both
        // read it; an earlier read would see 0.
        this.gateIndex = gateIndex;

        this.initComponents();
        // Lays the panel out once the title labels, the combo and the gate editor all exist.
        this.setComponents(this.getComponents());
    }

    private SpillwayChangeListener createTypeListener() {
        return new SpillwayListener(this, this.spillway);
    }

    /**
     * Init GUI and create GateEditor for spillways.
     */
    @Override
    public void initComponents() {
        super.initComponents();
        this.createElementListener();
        this.initBasinRow();
        // Runs last, so the gate editor exists by the time getComponents is called.
        this.initNameRow();
    }

    /**
     * Builds the two bold labels of the title row.
     */
    private void createElementListener() {
        // Widget: Spillway Label
        this.spillwayLabel = new LabeledField(Messages.getString("RXS_Spillway_L"));
        this.spillwayLabel.setToolTipText(Messages.getString("RXS_Spillway_TT"));
        this.spillwayLabel.setBold(true);

        // Widget: Spillway Name
        final String name = Messages.getString("ElementReservoir_Spillway") + " " + this.spillway.getNumber();
        // The title is the localized spillway text, a space and the spillway number, so spillway
        // number 2 gives that text followed by " 2".
        this.spillwayNameLabel = new LabeledField(name);
        this.spillwayNameLabel.setBold(true);
    }

    /**
     * Init Gate Method row.
     */
    private void initBasinRow() {
        // Widget: GateMethod
        this.gateMethodLabel = new LabeledField(Messages.getString("RXS_GateMethod_L"));
        this.gateMethodLabel.setToolTipText(Messages.getString("RXS_GateMethod_TT"));

        // Widget: GateMethod Combo
        this.gateMethodCombo = new GateMethodCombo();
        // The current gate's method is selected before the action listener is added below.
        this.collectComponents();

        // Listener
        this.gateMethodCombo.addActionListener(e -> this.onGateMethodChanged());
    }

    /**
     * Reset and Create Hydraulic Element Editor.
     */
    final void initNameRow() {
        // Reset Component
        Optional.ofNullable(this.gateEditor)
                .ifPresent(Disposable::reset);

        // Component
        this.gateEditor = GateEditor.create(this.getSpillwayGate());
        // First resets the previous gate editor, if any, so its gate listener is detached before
        // it is dropped; a null gate gives the empty editor. Any Refresh from the new editor lays
        // out the whole panel again with fresh components.
        this.gateEditor.addPropertyChangeListener(evt -> this.setComponents(this.getComponents()));
    }

    /**
     * Select the gate method of the current gate.
     */
    final void collectComponents() {
        Gate gate = this.getSpillwayGate();

        // With no gate, the combo gets null as its starting value.
        final String method =
                (gate != null) ? gate.getGateMethod().toString() : null;

        // Select
        this.gateMethodCombo.setInitialValue(method);
    }

    @Override
    public boolean isBasinElement() {
        // True when either the method selection or any gate editor row has changed.
        return this.gateMethodCombo.isModified() || this.gateEditor.isModified();
    }

    @Override
    public boolean apply() {
        // Only gate editor rows are written here; a method choice has already gone to the spillway
        // when the combo fired. The method always reports success.
        this.gateEditor.apply();

        return true;
    }

    @Override
    public void refresh() {
        if (this.gateEditor != null)
            this.gateEditor.refresh();
    }

    /**
     * Update Spillway.
     */
    private void onGateMethodChanged() {
        // The combo's value is turned into a GateMethod and set for this panel's gate index; with
        // no spillway nothing happens.
        GateMethod method = GateMethod.of(this.gateMethodCombo.getSelectedValue());

        Optional.ofNullable(this.spillway)
                .ifPresent(spillway -> spillway.setGateMethod(method, this.gateIndex));
    }

    /**
     * Find the Spillway by index in the element's reservoir basin.
     *
     * @param index Spillway Index
     * @return Spillway
     */
    private Spillway findSpillway(int index) {
        Spillway spillway = Optional.ofNullable(this.getElement())
                .map(ReservoirElement::getRouteElement)
                .filter(ReservoirBasin.class::isInstance)
                .map(ReservoirBasin.class::cast)
                .map(reservoirBasin -> reservoirBasin.getSpillway(index))
                .orElse(null);

        if (spillway == null) {
            this.logger.warning("Spillway is null");
        }

        // Return
        return spillway;
    }

    /**
     * Find Gate Object specified by Gate Index in the spillway.
     *
     * @return  Gate Object
     */
    private Gate getSpillwayGate() {
        // Null when there is no spillway or it has no gate at gateIndex; a warning is logged in
        // either case.
        Gate gate = Optional.ofNullable(this.spillway)
                .map(spillway -> spillway.getGate(this.gateIndex))
                .orElse(null);

        if (gate == null) {
            this.logger.warning("Spillway Gate is null");
        }

        // Return
        return gate;
    }

    /**
     * The title and method rows come first, three components each, then the gate editor's rows;
     * with the empty gate editor the result has 6 components.
     */
    @Override
    public Component[] getComponents() {
        // Container
        final List<Component> components = new ArrayList<>();

        // Spillway Components
        components.addAll(List.of(this.spillwayLabel, this.spillwayNameLabel, ComponentFactory.createFiller()));

        // Gate Method
        components.addAll(List.of(this.gateMethodLabel, this.gateMethodCombo, ComponentFactory.createFiller()));

        // Hydraulic Element
        components.addAll(List.of(this.gateEditor.getComponents()));

        // Return
        return components.toArray(Component[]::new);
    }

    @Override
    public void dispose() {
        this.listener.detach();
        // Resetting the gate editor detaches its own gate listener and its SubPanel where it has
        // one.
        this.gateEditor.reset();
    }
}
