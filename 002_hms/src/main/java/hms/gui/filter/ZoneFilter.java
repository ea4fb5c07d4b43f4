package hms.gui.filter;

import hms.Messages;
import hms.gui.diameter.DiscretizationItem;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Narrows rows to a basin, then to the elements of a zone configuration, then to a single zone
 * within that configuration.
 */
public class ZoneFilter implements Filter {

    private final String basinId;
    private final String cpId;
    private final String zoneId;

    ZoneFilter(ZoneFilterBuilder builder) {
        this.basinId = builder.basinId;
        this.cpId = builder.cpId;
        this.zoneId = builder.zoneId;
    }

    public static ZoneFilterBuilder builder() {
        return new ZoneFilterBuilder();
    }

    @Override
    public List filter(List rows) {
        if (basinId.equals(Messages.getString("Filter_AllBasins"))) {
            // Skip filtering and show all rows
            return rows;
        }

        BasinModel pr = ModelRegistry.getInstance().getBasinProxy(basinId);
        try {
            // Basin narrowing edits rows in place before the zone steps narrow them further.
            BasinFilter.builder().setBasinId(basinId).build().filter(rows);

            Basin bm = pr.getBasinModel();

            // Handle the case only the CP is filtered
            if (!cpId.equals(Messages.getString("Filter_AllZCs"))) {
                // Collects the union of element names over every zone in configuration cpId.
                final Set ids = new HashSet<>();
                bm.getZoneConfiguration(cpId).getZones().forEach(zc -> ids.addAll(zc.getElements()));

                //  Remove all discretization items not included in the ids set.
                rows.removeIf(di -> !ids.contains(((DiscretizationItem) di).getName()));
            }

            // Handles the case when both CP and Zone are filtered
            if (!zoneId.equals(Messages.getString("Filter_AllZones"))) {
                // zoneId is looked up inside configuration cpId. Because this step runs after the
                // one above, the rows kept are those present in both sets.
                final Set ids = new HashSet<>(bm.getZoneConfiguration(cpId).getZone(zoneId).getElements());

                // Remove all discretization items not included in the ids set.
                rows.removeIf(di -> !ids.contains(((DiscretizationItem) di).getName()));
            }
        } finally {
            // Runs on every exit from the try block.
            pr.release();
        }

        return rows;
    }

    public static String getFilterName() {
        return Messages.getString("ZoneFilter");
    }
}
