package hms.gui.basin;

import hms.gui.Disposable;
import hms.gui.Refreshable;

import java.awt.Component;

/**
 * An editor tab: it hands its row components to the host, which lays them out in columns
 * (label, field, filler, ...), and loads its fields again from the model when the host asks.
 * <p>
 * Editors name the getter getComponents, getEditorComponents, getInputComponents or
 * getRowComponents, and the reload refresh, updateFields, reload, load, loadValues or reset; each
 * name passes to the next, so the host reaches an editor through getComponents and refresh.
 */
public interface ComponentEditor extends Disposable, Refreshable {

    default Component[] getComponents() {
        return getEditorComponents();
    }

    default Component[] getEditorComponents() {
        return getInputComponents();
    }

    default Component[] getInputComponents() {
        return getRowComponents();
    }

    /** The last of the getter names; an editor with no rows hands over none. */
    default Component[] getRowComponents() {
        return new Component[0];
    }

    @Override
    default void refresh() {
        updateFields();
    }

    /** Sets the values of the fields from the model. */
    default void updateFields() {
        reload();
    }

    default void reload() {
        load();
    }

    default void load() {
        loadValues();
    }

    default void loadValues() {
        reset();
    }
}
