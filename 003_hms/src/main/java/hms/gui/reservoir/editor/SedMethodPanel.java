/*
 * Combines a method combo box, an editor for the reservoir's current sediment method, and a grade
 * editor into one panel. Picking a method in the combo box writes it to the reservoir at once.
 * When the reservoir reports a method change, the panel reloads the combo box and rebuilds the
 * method editor. Property changes from both child editors are re-raised as this panel's own
 * Refresh event.
 */
package hms.gui.reservoir.editor;

import hms.Messages;
import hms.gui.basin.editor.BasinEditPanelSimple;
import hms.gui.basin.editor.SedimentElementPanel;
import hms.gui.combo.TrapComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.SedimentMethodType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link SedimentElementPanel} for selecting and editing the sediment method of a reservoir.
 */
public class SedMethodPanel implements SedimentElementPanel {

    private final ReservoirElement basin;
    private final ElementAdapter reservoirModel;
    private LabeledField methodLabel;
    private TrapComboBox methodField;
    private SedimentMethodEditor gageEditor;
    private BasinEditPanelSimple gradeEditor;
    /**
     * Shared by both child editors; it turns any event from either of them into this panel's
     * Refresh event.
     */
    private final PropertyChangeListener changeListener;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public SedMethodPanel(ReservoirElement element) {
        this.basin = element;
        // Created before initComponents, which registers it on both child editors.
        // PropertyChangeSupport ignores a null listener, so registering it any earlier would
        // silently drop child events.
        this.changeListener = event -> fireRefresh();
        this.reservoirModel = createModel();
        initComponents();
    }

    private ElementAdapter createModel() {
        return new ReservoirModelListener(this, basin);
    }

    private void initComponents() {
        initLabels();
        // Both editors are built from the reservoir itself, not from the combo box selection.
        rebuildEditor();
        buildGradeEditor();
    }

    private void initLabels() {
        String l = Messages.getString("ElementReservoir_SedMethod_L");
        String tt = Messages.getString("ElementReservoir_SedMethod_TT");
        methodLabel = new LabeledField(l, true);
        methodLabel.setToolTipText(tt);
        methodField = new TrapComboBox();
        // Loaded before the action listener is added, so showing the stored method does not write
        // it back.
        loadMethod();
        // Every selection writes the method to the reservoir immediately instead of waiting for
        // apply.
        methodField.addActionListener(event -> saveMethod());
    }

    final void rebuildEditor() {
        // The old editor is disposed before it is replaced, so it can release its own listeners;
        // the new editor then gets the shared listener.
        if (gageEditor != null) {
            gageEditor.dispose();
        }
        // create chooses the editor class from the reservoir's sediment method as it is at this
        // moment.
        gageEditor = SedimentMethodEditor.create(basin);
        gageEditor.addPropertyChangeListener(changeListener);
    }

    private void buildGradeEditor() {
        gradeEditor = BasinEditPanelSimple.create(basin);
        gradeEditor.addPropertyChangeListener(changeListener);
        gradeEditor.refresh();
    }

    @Override
    public void refresh() {
        loadMethod();
        gageEditor.refresh();
        gradeEditor.refresh();
    }

    final void loadMethod() {
        // A reservoir with no sediment element, or any other NullPointerException in this block,
        // shows UNSPECIFIED.
        try {
            SedimentMethodType value = basin.getSedimentElement().getMethodType();
            methodField.setTrap(value);
        } catch(NullPointerException e) {
            methodField.setTrap(SedimentMethodType.UNSPECIFIED);
        }
    }
    // <editor-fold defaultstate="collapsed" desc=" Layout ">

    @Override
    public Component[] getComponents() {
        // The label row adds three components; the rest come from whichever editors are current,
        // so the total can change after rebuildEditor.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(labelComponents()));
        list.addAll(List.of(gageComponents()));
        list.addAll(List.of(gradeComponents()));
        return list.toArray(Component[]::new);
    }

    private Component[] labelComponents() {
        return new Component[]{methodLabel, methodField, ComponentFactory.spacer()};
    }

    private Component[] gageComponents() {
        return gageEditor.getComponents();
    }

    private Component[] gradeComponents() {
        return gradeEditor.getComponents();
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Apply ">

    @Override
    public void apply() {
        // The method is saved first; then each child editor applies its fields to the objects it
        // was built with.
        saveMethod();
        saveGage();
        saveGrade();
    }

    private void saveMethod() {
        SedimentMethodType value = methodField.selectedTrap();
        basin.setSedimentMethod(value);
    }

    private void saveGage() {
        gageEditor.apply();
    }

    private void saveGrade() {
        gradeEditor.apply();
    }
    // </editor-fold>

    @Override
    public boolean isModified() {
        // True if the combo box or either child editor reports a change.
        return methodField.isModified()
                || gageEditor.isModified()
                || gradeEditor.isModified();
    }

    @Override
    public void dispose() {
        // The reservoir listener is detached first, so a method change during teardown cannot
        // rebuild the editor.
        if (reservoirModel != null) {
            reservoirModel.detach();
        }
        if (gageEditor != null) {
            gageEditor.dispose();
            gageEditor.removePropertyChangeListener(changeListener);
        }
        if (gradeEditor != null) {
            gradeEditor.dispose();
            gradeEditor.removePropertyChangeListener(changeListener);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    void fireRefresh() {
        // Because both the old and new values are null, PropertyChangeSupport fires on every call
        // instead of skipping an unchanged value.
        support.firePropertyChange("Refresh", null, null);
    }
}
