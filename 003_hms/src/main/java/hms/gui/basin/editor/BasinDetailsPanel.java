/*
 * Builds the label and value fields that show a basin's name and an element's own name, and keeps
 * both values current through two listeners created in the constructor. BasinNameListener and
 * ElementNameListener write the new name into the package-visible value fields and then call
 * fireRefresh, which notifies whoever registered through addPropertyChangeListener. components
 * hands the fields out for display, and dispose detaches both listeners; until it is called they
 * stay attached to the models.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.ComponentProvider;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.Basin;
import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinElement2;
import hms.model.basin.ListenerBase;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class BasinDetailsPanel implements ComponentProvider, Disposable {

    private final BasinElement2 basin;
    private final Basin basinModel;
    private LabeledField basinNameLabel;
    /**
     * Package-visible because BasinNameListener writes the new basin name into it.
     */
    LabeledField basinNameField;
    private LabeledField nameLabel;
    /**
     * Package-visible because ElementNameListener writes the element's new name into it.
     */
    LabeledField nameField;
    private ListenerBase basinNameListener;
    private BasinElementListener nameListener;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private BasinDetailsPanel(BasinElement2 basin, Basin basinModel) {
        this.basin = basin;
        this.basinModel = basinModel;
        createBasinNameListener();
        createElementNameListener();
        createComponents();
    }

    /**
     * The second argument is the basin that owns the element, and its name fills the first row.
     */
    static BasinDetailsPanel create(BasinElement2 basin, Basin grandparent) {
        return new BasinDetailsPanel(basin, grandparent);
    }

    private void createBasinNameListener() {
        basinNameListener = new BasinNameListener(this, basinModel);
    }

    private void createElementNameListener() {
        nameListener = new ElementNameListener(this, basin);
    }

    private void createComponents() {
        createBasinFields();
        createElementFields();
    }

    private void createBasinFields() {
        basinNameLabel = new LabeledField(Messages.get("Element_BasinName_L"));
        basinNameLabel.setToolTipText(Messages.get("Element_BasinName_TT"));
        basinNameLabel.setEmphasis(true);

        basinNameField = new LabeledField(basinModel.name());
        basinNameField.setEmphasis(true);
    }

    private void createElementFields() {
        nameLabel = new LabeledField(Messages.get("Element_Name_L"));
        nameLabel.setToolTipText(Messages.get("Element_Name_TT"));
        nameLabel.setEmphasis(true);

        nameField = new LabeledField(basin.getName());
        nameField.setEmphasis(true);
    }

    /**
     * Returns six components: a label, value and filler for the basin name, followed by the same
     * triple for the element name.
     */
    Component[] components() {
        List<Component> result = new ArrayList<>();
        result.addAll(List.of(
                basinNameLabel, basinNameField,
                ComponentFactory.createFiller()
        ));
        result.addAll(List.of(
                nameLabel, nameField,
                ComponentFactory.createFiller()
        ));

        return result.toArray(i -> new Component[i]);
    }

    @Override
    public void dispose() {
        if (basinNameListener != null) { basinNameListener.detach(); }

        if (nameListener != null) { nameListener.detach(); }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Old and new values are both null, which PropertyChangeSupport still delivers, because it
     * only drops events whose non-null old and new values are equal.
     */
    public void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }
}
