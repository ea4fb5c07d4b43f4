/*
 * Base panel for a reservoir element that shows a header of basin-name and element-name rows ahead
 * of rows given by a subclass. The constructor only registers a basin listener and an element-name
 * listener. The labels are created later by initComponents, which must run before setComponents.
 * dispose removes both listeners, and the panel reports its edits under the basin category only.
 */
package hms.gui.reservoir;

import hms.Category;
import hms.Messages;
import hms.gui.basin.BasePanel;
import hms.gui.widgets.ColumnCount;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.Basin;
import hms.model.basin.BasinElementListener;
import hms.model.basin.ElementAdapter;
import hms.model.basin.ListenerBase;
import hms.model.basin.ReservoirElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public abstract class ElementBasinPanel extends BasePanel {
    private final Basin basin;
    private final ReservoirElement element;
    /**
     * These two fields are package-private so that ElementNameListener can update the displayed
     * name.
     */
    LabeledField typeValue, nameValue;
    private LabeledField basinNameLabel, nameLabel;
    private ListenerBase typeListener;
    private ElementAdapter elementListener;

    protected ElementBasinPanel(ReservoirElement element, Basin basin) {
        this.basin = basin;
        this.element = element;
        createTypeListener();
        createElementListener();
    }

    private void createTypeListener() {
        // BasinListener is handed this panel and the basin.
        typeListener = new BasinListener(this, basin);
    }

    private void createElementListener() {
        elementListener = new ElementNameListener(this, element);
    }

    public void initComponents() {
        // The three-column layout matches the three components in each row that setComponents
        // adds.
        setLayout(ComponentFactory.layout(ColumnCount.THREE));
        initBasinRow();
        initNameRow();
    }

    private void initBasinRow() {
        basinNameLabel = new LabeledField(Messages.msg("Element_BasinName_L"));
        basinNameLabel.setToolTipText(Messages.msg("Element_BasinName_TT"));
        basinNameLabel.setBold(true);
        // Although named typeValue, this field displays the basin's name.
        typeValue = new LabeledField(basin.name());
        typeValue.setBold(true);
    }

    private void initNameRow() {
        nameLabel = new LabeledField(Messages.msg("Element_Name_L"));
        nameLabel.setToolTipText(Messages.msg("Element_Name_TT"));
        nameLabel.setBold(true);
        nameValue = new LabeledField(element.getName());
        nameValue.setBold(true);
    }

    @Override
    public boolean appliesTo(Category category) {
        // Applies to the basin category.
        return category.equals(Category.BASIN);
    }

    @Override
    public boolean isModified(Category category) {
        // The basin category's check is the subclass's report of unapplied edits.
        return appliesTo(category) && isBasinElement();
    }

    @Override
    public void dispose() {
        // Optional skips a listener that was never created.
        Optional.ofNullable(typeListener).ifPresent(ListenerBase::unregister);
        Optional.ofNullable(elementListener).ifPresent(BasinElementListener::detach);
    }

    // other methods
    public boolean isBasinElement() {
        return isModified();
    }

    public String getBasinName() {
        return basin.name();
    }

    protected ReservoirElement getElement() {
        return element;
    }

    public void setComponents(Component... components) {
        // Clearing first stops rows from piling up when setComponents is called again. The header
        // rows then always come before the subclass rows.
        removeAll();
        addComponents(collectComponents());
        addComponents(components);
        revalidate();
        repaint();
    }

    private void addComponents(Component... components) {
        for (var c : components)
            add(c);
    }

    private Component[] collectComponents() {
        List<Component> list = new ArrayList<>();
        // Each filler pads its row out to three columns.
        Collections.addAll(list, basinNameLabel, typeValue, ComponentFactory.filler());
        Collections.addAll(list, nameLabel, nameValue, ComponentFactory.filler());
        return list.toArray(Component[]::new);
    }
}
