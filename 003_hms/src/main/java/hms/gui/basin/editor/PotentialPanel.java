/*
 * Edits the sediment kind of an erosion provider with a combo box and shows, below it, a nested
 * ClassifierEditor that matches the provider's current sediment parameters. Choosing a kind writes
 * it to the model at once, rebuilds the nested editor and fires a Refresh event so listeners can
 * fetch the new components. apply only forwards to the nested editor, and dispose releases it.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.SedimentKindComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.sediment.ErosionProvider;
import hms.model.basin.sediment.SedimentKind;
import hms.model.basin.sediment.SedimentProperties;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class PotentialPanel
        implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final ErosionProvider model;
    private LabeledField label;
    private SedimentKindComboBox field;
    private ClassifierEditor editor;

    public PotentialPanel(ErosionProvider model) {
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
        label = new LabeledField(Messages.get("BasinSed_Potential_L"));
        label.setToolTipText(Messages.get("BasinSed_Potential_TT"));

        field = new SedimentKindComboBox(model instanceof SedimentProperties);

        // The selection is set before the action listener is added, so this first sync does not
        // write the kind back to the model.
        refreshName();

        field.addActionListener(e -> {
            // Order matters: the kind is saved first so createEditor sees the updated parameters,
            // and Refresh fires only once the new editor exists.
            saveName();
            refreshEditor();
            fireRefresh();
        });
    }

    @Override
    public void refresh() {
        refreshName();
        refreshEditor();
    }

    private void refreshName() {
        String kind = model.getSedimentParams().getKind().getName();
        field.selectName(kind);
    }

    private void refreshEditor() {
        // The previous editor is disposed before it is replaced. createEditor never returns null,
        // so editor is always set once construction ends.
        if (editor != null) { editor.dispose(); }

        editor = ClassifierEditor.createEditor(model.getSedimentParams());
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
        // A changed kind selection counts as a modification, as do edits in the nested editor.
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

    private void saveName() {
        SedimentKind kind = SedimentKind.fromName(field.getSelectedName());
        model.setSedimentKind(kind);
    }
}
