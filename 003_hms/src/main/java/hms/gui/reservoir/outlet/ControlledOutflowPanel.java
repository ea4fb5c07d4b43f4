/*
 * Edits one hydraulic structure of a controlled outflow route, picked by the route plus an index
 * into it. The panel has a method combo for the structure type, a direction combo for main or
 * auxiliary, and a nested type-specific editor built by AbstractOutflowEditor.createEditor.
 * ControlledRouteListener reloads the panel when the structure type at this index changes, and
 * ControlledHydraulicsListener refreshes the direction. Refresh events from the nested editor are
 * re-fired as this panel's own "Refresh" event so the host can lay out its components again. A
 * method change is written to the route at once, while direction and nested-editor values are
 * written only by apply.
 */
package hms.gui.reservoir.outlet;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.HydraulicsListener;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.GeneralOutletRoute;
import hms.model.basin.reservoir.ReservoirChangeListener;
import hms.model.basin.reservoir.ReservoirListeners;
import hms.model.data.DataComparators;
import hms.model.data.Units;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Panel for editing parameters of a controlled reservoir outflow route, including
 * method type, hydraulic direction, and controlled outflow editor.
 */
public class ControlledOutflowPanel
        implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Re-fires any change event from the nested outflow editor as this panel's Refresh event;
     * attachOutflowEditor registers it on each new editor and dispose removes it.
     */
    private final PropertyChangeListener modelListener = _evt -> fireRefresh();

    private final ControlledOutflowRoute route;
    /**
     * Position of the edited structure within the route; package-visible because
     * ControlledRouteListener compares it with the index of each structure change and ignores
     * changes at other indexes.
     */
    final int routeIndex;
    private final ReservoirChangeListener routeListener;
    /**
     * Not final: it is replaced whenever the method combo changes the structure type, because each
     * listener is bound to the structure getHydraulics returned when it was built.
     */
    private HydraulicsListener hydraulicsListener;

    private LabeledField methodLabel;
    private SearchableComboBox<String> methodCombo;
    private LabeledField directionLabel;
    private SearchableComboBox<String> directionCombo;
    /**
     * Type-specific editor for the current structure; null when there is no route, no structure at
     * the index, or no editor for its type.
     */
    private AbstractOutflowEditor outflowEditor;

    /**
     * Localized labels; saveDirection compares the combo selection against DIRECTION_AUXILIARY to
     * recover the model's auxiliary flag.
     */
    public static final String DIRECTION_MAIN = Messages.get("ROR_DirectionMain"); //$NON-NLS-1$
    public static final String DIRECTION_AUXILIARY = Messages.get("ROR_DirectionAuxiliary"); //$NON-NLS-1$

    /**
     * Both listeners tolerate a null route: with no route neither is created, the method combo
     * shows no selection, the direction combo shows main and no outflow editor is attached.
     */
    public ControlledOutflowPanel(final ControlledOutflowRoute route, final int routeIndex) {
        this.route = route;
        this.routeIndex = routeIndex;
        routeListener = createRouteListener();
        hydraulicsListener = createHydraulicsListener();
        buildComponents();
    }

    /**
     * Detaches any existing route listener before binding a new one to this panel and route;
     * returns null when the route is null.
     */
    private ReservoirChangeListener createRouteListener() {
        // Remove previous listener
        Optional.ofNullable(routeListener).ifPresent(ReservoirListeners::detach);

        return route == null ? null : new ControlledRouteListener(this, route);
    }

    /**
     * Detaches the previous hydraulics listener and binds a new one to the structure now at
     * routeIndex, so direction changes keep reaching refreshDirection after the structure there is
     * replaced; returns null when there is none.
     */
    private HydraulicsListener createHydraulicsListener() {
        // Remove previous listener
        Optional.ofNullable(hydraulicsListener).ifPresent(HydraulicsListener::detach);

        final HydraulicStructure structure = getHydraulics();
        return structure == null ? null : new ControlledHydraulicsListener(this, structure);
    }

    @Override
    public void dispose() {
        // Releases both model listeners and the nested editor, unregistering modelListener first
        // so the disposed editor no longer forwards events to this panel.
        Optional.ofNullable(routeListener).ifPresent(ReservoirListeners::detach);
        Optional.ofNullable(hydraulicsListener).ifPresent(HydraulicsListener::detach);
        if (outflowEditor != null) {
            outflowEditor.removeChangeListener(modelListener);
            outflowEditor.dispose();
        }
    }

    private void buildComponents() {
        buildMethodRow();
        buildDirectionRow();
        initListeners();
    }

    private void buildMethodRow() {
        methodLabel = new LabeledField(Messages.get("ElementReservoir_Conduit_Method_L")); //$NON-NLS-1$
        methodLabel.setToolTipText(Messages.get("ElementReservoir_Conduit_Method_TT")); //$NON-NLS-1$
        methodCombo = new SearchableComboBox<>(Units.TEXT.getFormat());
        // The combo is filled before its action listener is added, so loading the initial value
        // does not write a method back to the route.
        refreshMethod();
        // Choosing a method writes the new structure type to the route immediately, then rebinds
        // the hydraulics listener to whatever structure the route now holds at routeIndex.
        methodCombo.addActionListener(_evt -> {
            saveMethod();
            hydraulicsListener = createHydraulicsListener();
        });
    }

    private void buildDirectionRow() {
        directionLabel = new LabeledField(Messages.get("ROR_Direction_L")); //$NON-NLS-1$
        directionLabel.setToolTipText(Messages.get("ROR_Direction_TT")); //$NON-NLS-1$
        directionCombo = new SearchableComboBox<>(Units.TEXT.getFormat());
        // The direction combo has no listener of its own: its selection reaches the model only
        // through apply.
        refreshDirection();
    }

    private void initListeners() {
        attachOutflowEditor();
    }

    @Override
    public void reload() {
        // Re-reads method and direction from the model and rebuilds the nested editor; the host's
        // layout is updated only when fireRefresh is called afterwards, as ControlledRouteListener
        // does.
        refreshMethod();
        refreshDirection();
        attachOutflowEditor();
    }

    private void refreshMethod() {
        // With a null route or no structure at the index, the method resolves to the empty string.
        final String method = Optional.ofNullable(getHydraulics())
                .map(HydraulicStructure::getType)
                .map(StructureType::getLabel)
                .orElse(""); //$NON-NLS-1$

        methodCombo.setItems(methodOptions());
        methodCombo.setValue(method);
        if (method.isEmpty()) {
            // the empty method is not among the options: none is selected
            methodCombo.setSelectedIndex(-1);
        }
    }

    final void refreshDirection() {
        // A missing structure counts as not auxiliary, so the combo falls back to DIRECTION_MAIN;
        // a structure whose isAuxiliary is true selects DIRECTION_AUXILIARY.
        final String direction = Optional.ofNullable(getHydraulics())
                .map(HydraulicModel::isAuxiliary).orElse(false)
                            ? DIRECTION_AUXILIARY : DIRECTION_MAIN;

        directionCombo.setItems(directionOptions());
        directionCombo.setValue(direction);
    }

    private void attachOutflowEditor() {
        // The old editor is disposed and the field cleared first, so either early return below
        // leaves no stale editor behind.
        Optional.ofNullable(outflowEditor).ifPresent(Disposable::dispose);
        outflowEditor = null;

        final HydraulicStructure structure = getHydraulics();
        if (structure == null) {
            return;
        }

        // createEditor returns null for structure types it has no editor for; the panel then shows
        // only its own two rows.
        outflowEditor = AbstractOutflowEditor.createEditor(structure);
        if (outflowEditor == null) {
            return;
        }

        outflowEditor.addChangeListener(modelListener);
    }

    @Override
    public Component[] getComponents() {
        // Components are concatenated in display order: method row, direction row, then the nested
        // editor's components. Each of the panel's own rows holds a label, a control and a filler.
        final List<Component> list = new ArrayList<>();
        Collections.addAll(list, methodComponents());
        Collections.addAll(list, directionComponents());
        Collections.addAll(list, outflowComponents());
        return list.toArray(Component[]::new);
    }

    private Component[] methodComponents() {
        return new Component[] { methodLabel, methodCombo, ComponentFactory.createFiller() };
    }

    private Component[] directionComponents() {
        return new Component[] { directionLabel, directionCombo, ComponentFactory.createFiller() };
    }

    private Component[] outflowComponents() {
        return Optional.ofNullable(outflowEditor)
                .map(ComponentEditor::getComponents).orElse(new Component[0]);
    }

    @Override
    public void apply() {
        // The direction is written first, then the nested editor saves its own fields. The method
        // is not saved here because the combo's action listener already wrote it.
        saveDirection();
        applyOutflowEditor();
    }

    private void saveMethod() {
        // fromLabel maps the displayed label back to a structure type, which the route then sets
        // for the structure at routeIndex.
        final StructureType type = StructureType.fromLabel(methodCombo.getValue());
        Optional.ofNullable(route).ifPresent(r -> r.setStructureType(type, routeIndex));
    }

    private void saveDirection() {
        // Any selection other than DIRECTION_AUXILIARY, including no selection, is saved as the
        // main direction.
        final boolean auxiliary = DIRECTION_AUXILIARY.equals(directionCombo.getSelectedItem());
        Optional.ofNullable(getHydraulics()).ifPresent(s -> s.setAuxiliary(auxiliary));
    }

    private void applyOutflowEditor() {
        Optional.ofNullable(outflowEditor).ifPresent(Applicable::apply);
    }

    public HydraulicStructure getHydraulics() {
        // Looked up on every call rather than cached, so it always reflects the structure
        // currently at routeIndex.
        return route == null ? null : route.getStructure(routeIndex);
    }

    private List<String> methodOptions() {
        final List<StructureType> list = new ArrayList<>();
        // A GeneralOutletRoute adds two types, so it lists five labels and any other route lists
        // three; all are sorted with DataComparators.stringOrder before display.
        if (route instanceof GeneralOutletRoute) {
            list.add(StructureType.GENERAL_OUTLET);
            list.add(StructureType.GATED_ORIFICE);
        }
        list.add(StructureType.ORIFICE);
        list.add(StructureType.CULVERT);
        list.add(StructureType.OUTLET_TOWER);
        return list.stream()
                .map(StructureType::getLabel)
                .sorted(DataComparators.stringOrder())
                .collect(Collectors.toList());
    }

    private List<String> directionOptions() {
        final List<String> list = new ArrayList<>();
        list.add(DIRECTION_MAIN);
        list.add(DIRECTION_AUXILIARY);
        list.sort(DataComparators.stringOrder());
        return list;
    }

    /**
     * Package-visible so ControlledRouteListener can notify the host after reloading; with null
     * old and new values, PropertyChangeSupport delivers every call.
     */
    final void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null); //$NON-NLS-1$
    }

    @Override
    public void addChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public boolean hasUnsavedChanges() {
        final boolean methodChanged = methodCombo.isModified();
        final boolean directionChanged = directionCombo.isModified();
        // The nested editor counts as changed only when one exists.
        final boolean outflowChanged = outflowEditor != null && outflowEditor.isModified();
        return methodChanged || directionChanged || outflowChanged;
    }

}
