/*
 * Edits a reservoir element by combining a route-method combo, a route editor that is rebuilt
 * whenever the route changes, and a sediment editor. Choosing a route method writes it to the
 * element at once. The element's route events reach ReservoirRouteListener, which refreshes the
 * combo, replaces the editor and fires "Refresh". Basin-wide sediment changes go through
 * ReservoirSedimentListener. Any change from the sediment editor is passed on as a "save" event,
 * and apply hands the remaining edits to the route and sediment editors.
 */
package hms.gui.reservoir;

import hms.Messages;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.basin.ElementEditor;
import hms.gui.basin.HasEditor;
import hms.gui.basin.SedimentEditor;
import hms.gui.combo.BasinOutflowComboBox;
import hms.gui.Disposable;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.reservoir.element.RouteEditor;
import hms.model.basin.ElementAdapter;
import hms.model.basin.ListenerBase;
import hms.model.basin.ReservoirElement;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * This panel owns its route editor, disposing it on rebuild and on dispose.
 */
public class ReservoirElementPanel implements ComponentEditor, HasEditor, Editable, ComponentProvider, Applicable, Disposable {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final PropertyChangeListener changeListener;
    private final ReservoirElement element;
    private final ElementAdapter routeListener;
    private final ListenerBase sedimentListener;
    private RouteEditor routeEditor;

    private LabeledField routeLabel;
    private BasinOutflowComboBox routeCombo;

    SedimentEditor sedimentPanel;

    ReservoirElementPanel(ReservoirElement element) {
        this.element = element;
        routeListener = createRouteListener();
        sedimentListener = createSedimentListener();
        // The listener must be assigned before initComponents, because initSedimentRow registers
        // it with the sediment editor.
        changeListener = e -> fireSave();
        initComponents();
    }

    private ElementAdapter createRouteListener() {
        return new ReservoirRouteListener(this, element);
    }

    private ListenerBase createSedimentListener() {
        return new ReservoirSedimentListener(this, element.getBasin());
    }

    @Override
    public void dispose() {
        routeListener.detach();
        sedimentListener.unregister();
        routeEditor.dispose();
        if (sedimentPanel != null)
            sedimentPanel.removePropertyChangeListener(changeListener);
    }

    // Init methods

    private void initComponents() {
        initRouteRow();
        // The route editor has to exist before any row list is built, since getRowComponents and
        // isModified use it without a null check.
        rebuildRouteEditor();
        initSedimentRow();
    }

    private void initRouteRow() {
        routeLabel = new LabeledField(Messages.msg("ElementReservoir_RouteMethod_L"));
        routeLabel.setToolTipText(Messages.msg("ElementReservoir_RouteMethod_TT"));
        routeCombo = new BasinOutflowComboBox();
        refreshRouteCombo();
        // The choice goes straight to the element rather than waiting for apply.
        routeCombo.addActionListener(ae -> applyRouteMethod());
    }

    private void initSedimentRow() {
        sedimentPanel = new SedimentEditor(element,
                "ElementReservoir_SedEnable_L",
                "ElementReservoir_SedEnable_TT");
        sedimentPanel.addPropertyChangeListener(changeListener);
    }

    // init/refresh methods

    final void refreshRouteCombo() {
        // The combo is matched by display name, so the element's route method must have a display
        // name the combo lists.
        var method = element.getRouteMethod().displayName();
        routeCombo.select(method);
    }

    final void rebuildRouteEditor() {
        // The old editor is disposed before it is replaced, so it stops sending events to this
        // panel.
        if (routeEditor != null) {
            routeEditor.dispose();
            routeEditor = null;
        }

        routeEditor = RouteEditor.create(element);
        // Any change in the route editor is passed on as "Refresh", so the view rebuilds its rows.
        routeEditor.addPropertyChangeListener(evt -> fireRefresh());
    }

    // HasEditor
    @Override
    public ComponentEditor getEditor() {
        return routeEditor;
    }

    // ComponentEditor

    @Override
    public void reset() {
        if (routeEditor != null)
            routeEditor.reset();
    }

    @Override
    public Component[] getRowComponents() {
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(routeRow()));
        // The route editor's components sit between the route row and the sediment rows, so the
        // row count varies with the route method.
        list.addAll(List.of(routeEditor.getComponents()));
        list.addAll(List.of(sedimentRow()));
        return list.toArray(Component[]::new);
    }

    private Component[] routeRow() {
        return new Component[] { routeLabel, routeCombo, ComponentFactory.filler() };
    }

    private Component[] sedimentRow() {
        return sedimentPanel.getRowComponents();
    }

    // Editable interface methods

    @Override
    public boolean isModified() {
        // The sediment editor is created in the constructor, so its null check only matters if
        // initialization stopped early.
        return routeCombo.isModified()
                || routeEditor.isModified()
                || (sedimentPanel != null && sedimentPanel.isModified());
    }

    // Events
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    final void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    // Applicable interface method
    @Override
    public void apply() {
        // The route method is missing here because the combo's listener has already written it to
        // the element.
        routeEditor.apply();
        if (sedimentPanel != null)
            sedimentPanel.apply();
    }

    private void applyRouteMethod() {
        var basinOutflowType = routeCombo.selectedOutflow();
        element.setRouteMethod(basinOutflowType);
    }

    // Events

    private void fireSave() {
        // The "save" name is what ReservoirElementView listens for to trigger changeSedMethods.
        changeSupport.firePropertyChange("save", null, null);
    }

    // other

    void changeSedMethods(ElementEditor view) {
        var message = Messages.msg("ElementReservoir_ChangeSedMethods");
        // The message text is looked up here and handed to the sediment editor along with the
        // view.
        sedimentPanel.changeMethods(view, message);
    }
}
