/*
 * Abstract panel that shows a basin name row above whatever ComponentEditor getEditor returns, and
 * rebuilds its children each time updateEditor runs. The constructor attaches a name listener
 * right away. buildPanel must then be called to set the three-column layout and create the name
 * fields before any editor is shown, and release detaches the listener. Subclasses decide through
 * isBasinSelectable whether the panel appears for the basin category.
 */
package hms.gui.basin.editor;

import hms.Category;
import hms.Messages;
import hms.gui.basin.Applicable;
import hms.gui.basin.BasePanel;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.HasEditor;
import hms.gui.widgets.ColumnCount;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.Basin;
import hms.model.basin.ListenerBase;

import java.awt.Component;

public abstract class BasinPanel extends BasePanel implements HasEditor {

    private final Basin basin;
    private final ListenerBase listener;
    private LabeledField label;
    /**
     * Package-visible so BasinPanelNameListener can update the shown name.
     */
    LabeledField nameField;

    protected BasinPanel(Basin basin) {
        this.basin = basin;
        listener = createListener();
    }

    private ListenerBase createListener() {
        return new BasinPanelNameListener(this, basin);
    }

    public void buildPanel() {
        setLayout(ComponentFactory.createLayout(ColumnCount.THREE));

        createFields();
    }

    private void createFields() {
        label = new LabeledField(Messages.get("Basin_Name_L"));
        label.setToolTipText(Messages.get("Basin_Name_TT"));
        label.setEmphasis(true);

        nameField = new LabeledField(basin.name());
        nameField.setEmphasis(true);
    }

    @Override
    public boolean isShownFor(Category category) {
        return category.equals(Category.BASIN) && isBasinSelectable();
    }

    @Override
    public void release() {
        listener.detach();
    }

    @Override
    public void updateEditor() {
        // A null editor leaves the current children as they are.
        ComponentEditor editor = getEditor();

        if (editor != null) {
            editor.refresh();
            showEditor(editor);
        }
    }

    public abstract boolean isBasinSelectable();

    /** Reloads the rows of the current editor from the basin (updateEditor). */
    public void refreshView() {
        updateEditor();
    }

    /** Writes the current editor's rows to the basin; true when they were taken. */
    public boolean save() {
        // Editors that are not Applicable are skipped, and the method returns true in every case.
        if (getEditor() instanceof Applicable applicable) {
            applicable.apply();
        }
        return true;
    }

    public String getBasinName() {
        return basin.name();
    }

    protected void showEditor(ComponentEditor editor) {
        // Every child is removed and added again so a switched editor leaves no stale rows;
        // revalidate and repaint then make Swing lay out and draw the new children.
        removeAll();

        addComponents(components());
        addComponents(editor.getComponents());

        revalidate();
        repaint();
    }

    private void addComponents(Component... components) {
        for (Component component : components) { add(component); }
    }

    private Component[] components() {
        return new Component[]{
                label, nameField,
                ComponentFactory.createFiller()
        };
    }
}
