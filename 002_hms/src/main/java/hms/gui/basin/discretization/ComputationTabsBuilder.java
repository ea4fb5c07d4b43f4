/*
 * Validates a basin and a method, then creates the BasinTable instances that ComputationTabs
 * shows. Clark transform gets three tables (specified, variable, Maricopa), S-graph transform gets
 * two, and any other method gets one generic table. The tables list goes to ComputationTabs as it
 * is, so its order fixes the tab order.
 */
package hms.gui.basin.discretization;

import hms.model.ModelCategory;
import hms.model.basin.Basin;
import hms.model.basin.mesh.TransformMethod;

import java.util.ArrayList;
import java.util.List;

public class ComputationTabsBuilder {

    private Basin basinManager;
    private ModelCategory computationMethod;
    /**
     * Each build call appends to this list, and the resulting ComputationTabs keeps this same
     * list.
     */
    final List tables = new ArrayList();

    public ComputationTabsBuilder withBasinManager(Basin basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    public ComputationTabsBuilder withMethod(ModelCategory method) {
        this.computationMethod = method;
        return this;
    }

    public ComputationTabs build() {

        if (basinManager == null) {
            throw new IllegalStateException("BasinManager must be provided");
        }

        if (computationMethod == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }

        // Every table receives the same basin and method.
        if (computationMethod.equals(TransformMethod.CLARK)) {
            tables.add(ClarkTable.newBuilder()
                    .setBasin(basinManager)
                    .setMethod(computationMethod)
                    .build());

            tables.add(ClarkVariableTablePanel.newBuilder()
                    .setBasin(basinManager)
                    .setMethod(computationMethod)
                    .build());

            tables.add(ClarkMaricopaTable.newTableBuilder()
                    .setBasin(basinManager)
                    .setMethod(computationMethod)
                    .build());

        } else if (computationMethod.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
            tables.add(SGraphTable.newBuilder()
                    .setBasin(basinManager)
                    .setMethod(computationMethod)
                    .build());

            tables.add(SGraphTablePanel.newBuilder()
                    .setBasin(basinManager)
                    .setMethod(computationMethod)
                    .build());
        } else {
            tables.add(BasinTable.newBuilder()
                    .setBasin(basinManager)
                    .setMethod(computationMethod)
                    .build());
        }

        return new ComputationTabs(this);
    }
}
