/*
 * Narrows a list of DiscretizationItem rows in place to those whose names match elements of one
 * basin, which it looks up through ModelRegistry, and returns that same list. The localized text
 * for Filter_AllBasins turns the filter off, and CpFilter and ZoneFilter run this filter first.
 */
package hms.gui.filter;

import hms.Messages;
import hms.gui.diameter.DiscretizationItem;
import hms.model.ModelElement;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class BasinFilter implements Filter {

    private final String basinId;

    BasinFilter(BasinFilterBuilder builder) {
        this.basinId = builder.basinId;
    }

    public static BasinFilterBuilder builder() {
        return new BasinFilterBuilder();
    }

    @Override
    public List filter(List rows) {
        if (basinId.equals(Messages.getString("Filter_AllBasins"))) {
            // Skip filtering and show all rows
            return rows;
        }

        BasinModel pr = ModelRegistry.getInstance().getBasinProxy(basinId);
        try {
            // A row that is not a DiscretizationItem throws ClassCastException, and the finally
            // block still releases the proxy.
            Set ids = pr.getBasinModel().getElements().stream()
                    .map(ModelElement::getName).collect(Collectors.toSet());
            // Remove all discretization items not included in the ids set.
            rows.removeIf(di -> !ids.contains(((DiscretizationItem) di).getName()));
        } finally {
            pr.release();
        }

        return rows;
    }
}
