/*
 * Base for the part of the grid editor that depends on the kind of grid. The create factory picks
 * the concrete panel, and subclasses use fireMappingTab to announce mapping changes to registered
 * listeners.
 */
package hms.gui.grid.editor;

import hms.gui.GuiListener;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.editors.Tab;
import hms.model.data.GridRecord;
import hms.model.data.grid.DataItem;
import hms.model.data.grid.GridData2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class MappingPanel implements Tab, Editable, ComponentProvider, GuiListener {
    
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    
    public static MappingPanel create(DataItem grid) {
        // GridRecord is tested first, so an item that is both a GridRecord and GridData2 gets the
        // coordinate panel.
        if (grid instanceof GridRecord) {
            return new GridCoordinatePanel((GridRecord) grid);
        }

        if (grid instanceof GridData2) {
            return new UnitMappingPanel((GridData2) grid);
        }
        
        // Any other item gets a panel with nothing to show or save.
        return createEmpty();
    }
    
    private static MappingPanel createEmpty() {
        return new EmptyMappingPanel();
    }

    // -------------------------------------------------------------------------
    // Property change events.
    //
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    void fireMappingTab(DataItem model) {
        // The old value is null, so the event fires for any non-null model.
        listeners.firePropertyChange("MappingTab", null, model);
    }
}
