/*
 * Collects a basin and a computation method, checks that both are set, and maps the method to the
 * matching BasinTableModel subclass. It passes itself to that subclass, so the base constructor
 * reads its two package-level fields. Ten method values are recognised across the discretization,
 * loss, transform and baseflow families; any other value fails with IllegalStateException.
 */
package hms.gui.basin.discretization;

import hms.model.ModelCategory;
import hms.model.basin.Basin;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;

public class BasinTableModelBuilder implements TableModelSource {

    Basin basinManager;
    ModelCategory computationMethod;

    public BasinTableModelBuilder withBasinManager(Basin basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    public BasinTableModelBuilder withMethod(ModelCategory method) {
        this.computationMethod = method;
        return this;
    }

    /**
     * Missing inputs fail before any model exists, because the base constructor loads rows from
     * the basin at once.
     */
    public BasinTableModel build() {

        if (basinManager == null) {
            throw new IllegalStateException("BasinManager must be provided");
        }

        if (computationMethod == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }

        // discretization
        if (computationMethod.equals(DiscretizationType.STRUCTURED)) {
            return new StructuredBasinTableModel(this);
        } else if (computationMethod.equals(DiscretizationType.UNSTRUCTURED)) {
            return new UnstructuredBasinTableModel(this);
        } else if (computationMethod.equals(DiscretizationType.FILE_SPECIFIED)) {
            // File-specified discretization uses the general DiscretizationTableModel.
            return new DiscretizationTableModel(this);
        }

        // loss rates
        if (computationMethod.equals(LossMethodType.DEFICIT_CONSTANT)) {
            return new DeficitConstantTableModel(this);
        } else if (computationMethod.equals(LossMethodType.GREEN_AMPT)) {
            return new GreenAmptTableModel(this);
        }

        // transform
        if (computationMethod.equals(TransformMethod.MOD_CLARK)) {
            return new ModClarkTableModel(this);
        } else if (computationMethod.equals(TransformMethod.CLARK)) {
            return new ClarkTableModel(this);
        } else if (computationMethod.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
            return new SGraphTableModel2(this);
        }

        // baseflow
        if (computationMethod.equals(BaseflowMethod.LINEAR_RESERVOIR)) {
            // Both linear-reservoir variants share one model class; loadReservoirRows then widens
            // the plain linear-reservoir table to include interflow subbasins.
            return new LinearReservoirTableModel(this);
        } else if (computationMethod.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
            return new LinearReservoirTableModel(this);
        }

        // Reached for any method that none of the equality checks above matched.
        throw new IllegalStateException("Method is not supported");
    }
}
