/*
 * Narrows DiscretizationItem rows to one element of a basin plus the elements that collectUpstream
 * adds for it, after first narrowing them to the whole basin with BasinFilter. The
 * Filter_AllBasins text ends filtering before any work is done. After the basin step, the
 * Filter_AllCPs text also ends it early. The list is changed in place and then returned.
 */
package hms.gui.filter;

import hms.Messages;
import hms.gui.diameter.DiscretizationItem;
import hms.model.ModelElement;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinOrderComparator;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class CpFilter implements Filter {

    private final String basinId;
    private final String cpId;

    CpFilter(CpFilterBuilder builder) {
        this.basinId = builder.basinId;
        this.cpId = builder.cpId;
    }

    public static CpFilterBuilder builder() {
        return new CpFilterBuilder();
    }

    @Override
    public List filter(List rows) {
        if (basinId.equals(Messages.getString("Filter_AllBasins"))) {
            // Skip filtering and show all rows
            return rows;
        }

        BasinModel pr = ModelRegistry.getInstance().getBasinProxy(basinId);
        // one reference, held until the release below on every exit
        hms.model.basin.Basin basin = pr.acquire();
        try {
            // Runs even when cpId is the all-CPs text, so that case still leaves only the rows of
            // the chosen basin.
            BasinFilter.builder().setBasinId(basinId).build().filter(rows);

            if (cpId.equals(Messages.getString("Filter_AllCPs"))) {
                // Skip filtering and show all rows
                return rows;
            }

            BasinElement4 cp = basin.getElement(cpId);
            // The set is ordered by a BasinOrderComparator over the element's network, and as a
            // TreeSet it treats elements that compare equal as one; only their names are used
            // afterwards.
            SortedSet<BasinElement> subBasins = new TreeSet<>(new BasinOrderComparator(cp.getNetwork()));
            subBasins.add(cp);
            cp.collectUpstream(subBasins, true, false);

            final Set ids = subBasins.stream().map(BasinElement::getName)
                    .collect(Collectors.toSet());
            // Remove all discretization items not included in the ids set.
            rows.removeIf(di -> !ids.contains(((DiscretizationItem) di).getName()));
        } finally {
            pr.release();
        }

        return rows;
    }

    public static String getFilterName() {
        return Messages.getString("CpFilter");
    }

}
