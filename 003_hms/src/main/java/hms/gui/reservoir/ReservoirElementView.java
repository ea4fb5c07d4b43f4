/*
 * Element editor for a reservoir that shows the inherited header rows followed by the rows of its
 * ReservoirElementPanel. It listens to the panel: a "Refresh" event rebuilds the rows, and a
 * "save" event runs the panel's sediment-method change. save applies the panel before the base
 * class saves.
 */
package hms.gui.reservoir;

import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ElementEditor;
import hms.gui.basin.HasEditor;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.ColumnCount;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReservoirElementView extends ElementEditor implements HasEditor {
    private final ReservoirElementPanel panel;
    private final transient PropertyChangeListener listener;

    public ReservoirElementView(BasinElement element, Basin basin) {
        super(element, basin);
        // The cast assumes every element given to this view is a ReservoirElement.
        var reservoir = (ReservoirElement) element;
        panel = new ReservoirElementPanel(reservoir);
        listener = evt -> {
            if (Objects.equals(evt.getPropertyName(), "Refresh"))
                refresh();
            else if (Objects.equals(evt.getPropertyName(), "save"))
                applyEditor();
        };
        panel.addPropertyChangeListener(listener);
        // The header must be built before setEditor, because collectComponents uses the header's
        // labels and fields.
        initComponents();
        setEditor(panel);
    }

    @Override
    public void initComponents() {
        super.initHeader(false);
        setLayout(ComponentFactory.layout(ColumnCount.THREE));
    }

    // ComponentEditor

    @Override
    public void refresh() {
        super.refresh();
        // The panel is reset before the rows are rebuilt, so the rebuilt rows show the reset
        // values.
        panel.reset();
        setEditor(panel);
    }

    @Override
    public boolean save() {
        // The panel's edits are applied before the base save, which always reports success.
        panel.apply();
        super.save();
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (panel != null) {
            panel.dispose();
            // The panel is disposed first, so its listeners and route editor are removed before
            // this view stops listening.
            panel.removePropertyChangeListener(listener);
        }
    }

    // HasEditor

    protected void setEditor(ComponentEditor editor) {
        // The rows are rebuilt from scratch each time, so the panel's current editor rows replace
        // the old ones.
        removeAll();
        addComponents(collectComponents());
        addComponents(editor.getRowComponents());
        revalidate();
        repaint();
    }

    private void addComponents(Component... components) {
        for (var c : components)
            add(c);
    }

    private Component[] collectComponents() {
        List<Component> list = new ArrayList<>();
        // The four header rows each have three components, matching the three-column layout.
        list.addAll(List.of(basinNameLabel, basinNameField, ComponentFactory.filler()));
        list.addAll(List.of(elementNameLabel, elementNameField, ComponentFactory.filler()));
        list.addAll(List.of(descriptionLabel, descriptionField, descriptionButton));
        list.addAll(List.of(downstreamLabel, downstreamField, downstreamButton));
        return list.toArray(Component[]::new);
    }

    @Override
    public ComponentEditor getEditor() {
        return panel;
    }

    private void applyEditor() {
        panel.changeSedMethods(this);
    }
}
