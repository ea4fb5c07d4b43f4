/*
 * Swing tab that hosts a GridPropertiesPanel. It adds the panel's components, supplied in groups
 * of three, to a Layout.THREE layout and rebuilds them when the panel fires "Refresh".
 * "MappingTab" events are passed on to this tab's own listeners. Save and reset are delegated to
 * the panel.
 */
package hms.gui.grid.editor;

import hms.ObjectType;
import hms.gui.editors.BaseMetPanel;
import hms.gui.widgets.Layout;
import hms.gui.widgets.ComponentFactory;
import hms.model.data.grid.DataItem;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GridTabPanel extends BaseMetPanel {

    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    private final GridPropertiesPanel panel;

    public GridTabPanel(DataItem grid) {
        panel = new GridPropertiesPanel(grid);

        panel.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("Refresh"))
                refresh();

            if (e.getPropertyName().equals("MappingTab"))
                listeners.firePropertyChange(e);
        });

        initLayout();
        // Runs after the layout is set, so the first set of components is placed by it.
        refresh();
    }

    @Override
    public boolean isValidFor(ObjectType type) {
        // Returns true for every type other than GRID. For GRID it returns true only while the
        // panel has unsaved edits.
        return !type.equals(ObjectType.GRID) || panel.isModified();
    }

    @Override
    public void refresh() {
        // Clearing first keeps repeated refreshes from adding the components twice; revalidate and
        // repaint then show the new set.
        removeAll();
        addAll(panel.getComponents());
        revalidate();
        repaint();
    }

    private void addAll(Component... all) {
        for (Component component : all) {
            add(component);
        }
    }

    public void initLayout() {
        setLayout(ComponentFactory.createLayout(Layout.THREE));
    }

    /**
     * Registers a listener of the panel's events ("MappingTab"). Swing's own listeners, added
     * while the panel is built, register as usual.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listeners == null) {
            super.addPropertyChangeListener(listener);
        } else {
            listeners.addPropertyChangeListener(listener);
        }
    }

    @Override
    public boolean save() {
        panel.save();
        // Always reports success, because the panel's save returns nothing to check.
        return true;
    }

    @Override
    public void reset() {
        panel.reset();
    }
}
