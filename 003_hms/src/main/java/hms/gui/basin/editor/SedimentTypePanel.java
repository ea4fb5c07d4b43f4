/*
 * Three-column panel for one basin element. Basin detail rows come first, then the sediment rows
 * of the editor that SedimentElementPanel.createElementPanel picks for the element. A "Refresh"
 * event from either panel clears and re-adds all rows, and a "Done" event disposes everything. A
 * SedimentTypeListener refreshes the sediment editor when the basin type changes. Modification and
 * apply are delegated to the sediment editor only.
 */
package hms.gui.basin.editor;

import hms.Category;
import hms.gui.basin.BasePanel;
import hms.gui.basin.HasEditor;
import hms.gui.widgets.ColumnCount;
import hms.gui.widgets.ComponentFactory;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.ListenerBase;

import java.awt.Component;
import java.beans.PropertyChangeListener;

public class SedimentTypePanel extends BasePanel implements HasEditor {
    private final transient Basin basin;
    private final transient BasinElement2 element;
    /**
     * Created in the constructor and detached in dispose.
     */
    private final transient ListenerBase typeListener;

    private transient BasinDetailsPanel primaryPanel;
    /**
     * Package-private so SedimentTypeListener can refresh it.
     */
    transient SedimentElementPanel secondaryPanel;

    private final transient PropertyChangeListener refreshListener;

    public SedimentTypePanel(BasinElement2 element, Basin basin) {
        super();

        this.basin = basin;
        this.element = element;

        this.typeListener = createTypeListener();

        // Event names other than "Refresh" and "Done" are ignored.
        this.refreshListener = e -> {
            if (e.getPropertyName().equals("Refresh")) {
                rebuild();
            }
            if (e.getPropertyName().equals("Done")) {
                dispose();
            }
        };

        // Both panels must exist before rebuild, because rebuild reads their components.
        layoutPanels();
        rebuild();
    }

    private void rebuild() {
        // Clearing first lets a panel's row count change, for example when the custom-grades row
        // comes or goes. revalidate and repaint then make Swing lay out and redraw the new set of
        // children.
        removeAll();
        addPrimaryPanel();
        addSecondaryPanel();
        revalidate();
        repaint();
    }

    private void addPrimaryPanel() {
        addComponents(primaryPanel.getComponents());
    }

    private void addSecondaryPanel() {
        addComponents(secondaryPanel.getComponents());
    }

    private void addComponents(Component... components) {
        for (Component c : components) {
            add(c);
        }
    }

    private ListenerBase createTypeListener() {
        return new SedimentTypeListener(this, basin);
    }

    public void layoutPanels() {
        // Three columns match the three-component rows, so each row of label, input and spacer
        // fills one line.
        setLayout(ComponentFactory.createLayout(ColumnCount.THREE));
        initPrimaryPanel(); // basin details page
        initSecondaryPanel();
    }

    private void initPrimaryPanel() {
        primaryPanel = BasinDetailsPanel.create(element, basin);
        primaryPanel.addPropertyChangeListener(refreshListener);
    }

    private void initSecondaryPanel() {
        secondaryPanel = SedimentElementPanel.createElementPanel(element);
        secondaryPanel.addPropertyChangeListener(refreshListener);
    }

    @Override
    public void refresh() {
        secondaryPanel.refresh();
        rebuild();
    }

    @Override
    public void dispose() {
        if (primaryPanel != null) {
            primaryPanel.dispose();
            primaryPanel.removePropertyChangeListener(refreshListener);
        }
        // The listener is removed before dispose, so events fired while the editor shuts down do
        // not trigger a rebuild.
        if (secondaryPanel != null) {
            secondaryPanel.removePropertyChangeListener(refreshListener);
            secondaryPanel.dispose();
        }
        if (typeListener != null) {
            typeListener.detach();
        }
    }

    @Override
    public boolean isModified(Category category) {
        // The category is ignored, and the primary panel's changes are not counted.
        return secondaryPanel.isModified();
    }

    @Override
    public boolean apply()  {
        if (secondaryPanel != null) {
            secondaryPanel.apply();
        }
        return true;
    }

    public String getTypeName() {
        return basin.name();
    }

    public BasinElement2 getElement() {
        return element;
    }
}
