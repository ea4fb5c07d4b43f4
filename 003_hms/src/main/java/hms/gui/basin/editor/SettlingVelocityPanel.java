/*
 * Edits a sediment transport source's clear water method with a combo box and shows, beneath it, a
 * SettlingEditor chosen from the source's hindered settling option. A new selection is written to
 * the model at once, the nested editor is rebuilt and a Refresh event is fired. apply only
 * forwards to the nested editor, and dispose releases it. The component list is the selector row
 * followed by the nested editor's rows.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.ClearWaterMethodComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.sediment.ClearWaterMethod;
import hms.model.basin.sediment.SedimentTransportSource;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class SettlingVelocityPanel
        implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final SedimentTransportSource model;
    private LabeledField label;
    private ClearWaterMethodComboBox field;
    private SettlingEditor editor;

    public SettlingVelocityPanel(SedimentTransportSource model) {
        this.model = model;
        createControls();
    }

    @Override
    public void dispose() {
        editor.dispose();
    }

    private void createControls() {
        createComponents();
        refreshEditor();
    }

    private void createComponents() {
        label = new LabeledField(Messages.get("BasinSed_HinderedSettlingVelocity_L"));
        label.setToolTipText(Messages.get("BasinSed_HinderedSettlingVelocity_TT"));

        field = new ClearWaterMethodComboBox();

        // The field is filled before the action listener is attached, so loading the current
        // method does not save it back.
        refreshValue();

        field.addActionListener(e -> {
            // Saving first lets createEditor read the hindered settling as it stands after the new
            // method is set; the Refresh event comes last so listeners fetch components from the
            // new editor.
            saveVelocity();
            refreshEditor();
            fireRefresh();
        });
    }

    @Override
    public void refresh() {
        refreshValue();
        refreshEditor();
    }

    private void refreshValue() {
        String clearWaterMethod = model.getClearWaterMethod().getName();
        field.selectName(clearWaterMethod);
    }

    private void refreshEditor() {
        // Null only on the first call, from createControls; after that, the old editor is disposed
        // before it is replaced.
        if (editor != null) {
            editor.dispose();
        }
        // createEditor never returns null, so dispose, getComponents and isModified can use editor
        // without a check.
        editor = SettlingEditor.createEditor(model.getHinderedSettling());
    }

    @Override
    public Component[] getComponents() {
        List<Component> result = new ArrayList<>();
        result.addAll(List.of(components()));
        result.addAll(List.of(editor.getComponents()));

        return result.toArray(i -> new Component[i]);
    }

    private Component[] components() {
        return new Component[]{
                label, field,
                ComponentFactory.createFiller()
        };
    }

    @Override
    public boolean isModified() {
        return field.isModified() || editor.isModified();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    private void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    @Override
    public void apply() {
        editor.apply();
    }

    private void saveVelocity() {
        ClearWaterMethod clearWaterMethod = ClearWaterMethod.fromName(field.getSelectedName());
        model.setClearWaterMethod(clearWaterMethod);
    }
}
