/*
 * Holds the BasinTables for one computation method and shows them as tabs of a JTabbedPane, each
 * in a scroll pane whose column header is twice the normal height. On creation the tab whose model
 * has the most rows is selected, and a change listener records the selected index when there are
 * several tables. Sorting, view, filter and refresh requests go to every table's BasinTableModel,
 * while getSelectedRows and getSelectedRowKeys read only the selected one.
 */
package hms.gui.basin.discretization;

import hms.gui.filter.Filter;

import java.awt.Component;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

public class ComputationTabs {

    private final List tables;
    /**
     * Index into tables; it stays 0 for a single table, because the listener updates it only when
     * there is more than one.
     */
    private int selectedIndex;
    private final JTabbedPane tabbedPane;

    ComputationTabs(ComputationTabsBuilder builder) {
        tables = builder.tables;
        selectedIndex = 0;

        // add the tabs
        tabbedPane = new JTabbedPane();
        int max = 0;
        int index = 0;
        for (BasinTable table : (List<BasinTable>) tables) {
            JScrollPane scrollPane = new JScrollPane(table);
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            // The header viewport reports twice its normal preferred height.
            scrollPane.setColumnHeader(new ScaledHeightViewport(this));
            tabbedPane.addTab(table.getName(), scrollPane);

            // listen for tab changed
            tabbedPane.addChangeListener(event -> {
                if (tables.size() > 1) {
                    selectedIndex = tabbedPane.getSelectedIndex();
                }
            });

            // show the tab with most data
            int sz = table.getModel().getRowCount();
            // The strict greater-than keeps the first of tied tabs: counts 3, 5, 5 select tab 1.
            // The listener is registered before this call, so with several tables the selection
            // also updates selectedIndex.
            if (sz > max) {
                tabbedPane.setSelectedIndex(index);
                max = sz;
            }
            // update tab index
            index++;
        }
    }

    public static ComputationTabsBuilder newBuilder() {
        return new ComputationTabsBuilder();
    }

    /**
     * Returns the live row list of the selected tab's model (its rows field: the S-graph and Clark
     * models' getRows gives their parameter keys).
     */
    public List getSelectedRows() {
        BasinTable table = (BasinTable) tables.get(selectedIndex);
        return ((BasinTableModel) table.getModel()).rows;
    }

    public void showPrimaryRows() {
        tables.forEach(table -> ((BasinTableModel) ((BasinTable) table).getModel()).showPrimaryRows());
    }

    public void showSecondaryRows() {
        tables.forEach(table -> ((BasinTableModel) ((BasinTable) table).getModel()).showSecondaryRows());
    }

    public void sortAlphabetically() {
        tables.forEach(table -> ((BasinTableModel) ((BasinTable) table).getModel()).sortAlphabetically());
    }

    public void sortHydrologically() {
        tables.forEach(table -> ((BasinTableModel) ((BasinTable) table).getModel()).sortHydrologically());
    }

    public void applyFilter(final Filter filter) {
        tables.forEach(table -> ((BasinTableModel) ((BasinTable) table).getModel()).applyFilter(filter));
    }

    public void expandAll() {
        tables.forEach(table -> ((BasinTable) table).packColumns(true));
    }

    public void refreshAllData() {
        // Columns are repacked first, then each row pushes its values into the model and the table
        // redraws.
        tables.forEach(t -> {
            BasinTable table = (BasinTable) t;
            table.packColumns(true);
            ((BasinTableModel) table.getModel()).updateAllRows();
        });
    }

    /**
     * With a single table the lone scroll pane is returned, so no tab strip is shown.
     */
    public Component getComponent() {
        // show the tab
        if (tables.size() == 1) {
            return tabbedPane.getComponent(0);
        }
        return tabbedPane;
    }

    /**
     * Stops every model from following the basin.
     */
    public void detachAll() {
        tables.forEach(t -> {
            BasinTable table = (BasinTable) t;
            ((BasinTableModel) table.getModel()).detachAll();
        });
    }

    /**
     * Returns the parameter keys that the selected model reports, such as the four
     * deficit-constant keys, rather than row contents.
     */
    List getSelectedRowKeys() {
        BasinTable table = (BasinTable) tables.get(selectedIndex);
        BasinTableModel model = (BasinTableModel) table.getModel();
        return model.computeRowKeys();
    }

}
