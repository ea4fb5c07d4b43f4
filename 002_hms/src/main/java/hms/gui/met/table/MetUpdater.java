/*
 * Listens to the meteorology manager, edits the table model's row list directly, and then fires a
 * full table refresh. An inserted element replaces any row with the same name, and a removed
 * element drops every row with that name. Each dropped row is first detached from the table's
 * listener.
 */
package hms.gui.met.table;

import hms.gui.diameter.DiscretizationItem;
import hms.model.met.MetElement;
import hms.model.met.MetListener;
import hms.model.met.MeteorologyManager;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.snow.SnowMethod;

/**
 * Keeps the rows of a {@link MetTableModel} in sync with the meteorology elements.
 */
class MetUpdater extends MetListener {

    final MetTableModel table;

    MetUpdater(MetTableModel table, MeteorologyManager meteorology) {
        super(meteorology);
        this.table = table;
    }

    @Override
    public void onInsert(MetElement met) {
        // Listeners are removed before removeIf, because once the rows leave the list the table
        // can no longer reach them.
        table.rows.stream().filter(i -> ((DiscretizationItem) i).getName().equals(met.getName()))
                .forEach(d -> ((DiscretizationItem) d).removePropertyChangeListener(table));
        table.rows.removeIf(di -> ((DiscretizationItem) di).getName().equals(met.getName()));

        if (table.method instanceof SnowMethod) {
            DiscretizationItem di = DiscretizationItem.create(met.getSnowData());
            di.addPropertyChangeListener(table);
            // The new row goes to the end whatever the sort mode or filter, so with alphabetic
            // rows [B, C], inserting A gives [B, C, A].
            table.rows.add(di);
        }

        if (table.method instanceof EvapotranspirationMethod) {
            DiscretizationItem di = DiscretizationItem.create(met.getEvapData());
            di.addPropertyChangeListener(table);
            table.rows.add(di);
        }

        table.fireTableDataChanged();
    }

    @Override
    public void onRemove(MetElement met) {
        table.rows.stream().filter(i -> ((DiscretizationItem) i).getName().equals(met.getName()))
                .forEach(d -> ((DiscretizationItem) d).removePropertyChangeListener(table));
        table.rows.removeIf(di -> ((DiscretizationItem) di).getName().equals(met.getName()));

        table.fireTableDataChanged();
    }
}
