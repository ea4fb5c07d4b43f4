/*
 * Basin-level panel hosting a single SedimentEditor for the basin's sediment settings. Any
 * property event from the editor makes the panel show the editor again, and save applies the
 * editor's values. dispose disposes the editor and removes the relay listener.
 */
package hms.gui.basin.editor;

import hms.model.basin.Basin;

import java.beans.PropertyChangeListener;

public class SedimentComponent extends BasinPanel {
    private final SedimentEditor sedimentEditor;

    private final PropertyChangeListener changeListener;

    public SedimentComponent(Basin basin) {
        super(basin);

        this.sedimentEditor = new SedimentEditor(basin.getSedimentSettings());
        // Any event name, including "Refresh" from the grade scale combo, re-shows the editor so
        // that the custom-grades row can appear or disappear.
        this.changeListener = e -> showEditor(sedimentEditor);
        sedimentEditor.addPropertyChangeListener(changeListener);

        buildPanel();
        refreshView();
    }

    @Override
    public void refreshView() {
        // If this method runs before the constructor assigns the field, for example from a
        // superclass call, the null check skips it.
        if (sedimentEditor != null) {
            sedimentEditor.refresh();
            showEditor(sedimentEditor);
        }
    }

    @Override
    public boolean save() {
        sedimentEditor.apply();
        // Always reports success; no values are validated here.
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        sedimentEditor.dispose();
        // The editor is disposed before the relay listener is removed, matching the other panels
        // in this package.
        sedimentEditor.removePropertyChangeListener(changeListener);
    }

    @Override
    public boolean isBasinSelectable() {
        return sedimentEditor.isModified();
    }
}
