/*
 * Collects a basin and a method category and turns them into the matching BasinTable subclass.
 * Both setters return the builder for chaining, and build is the last call.
 */
package hms.gui.basin.discretization;

import hms.model.ModelCategory;
import hms.model.basin.Basin;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.type.DiscretizationType;

public class BasinTableBuilder {
  Basin basin;
  ModelCategory method;

  public BasinTableBuilder setBasin(Basin basin) {
    this.basin = basin;
    return this;
  }

  public BasinTableBuilder setMethod(ModelCategory method) {
    this.method = method;
    return this;
  }

  /**
   * Throws IllegalStateException when either value is missing. It then compares the method by
   * equals against each discretization, loss, transform and baseflow constant in turn, and the
   * first match wins; for example, TransformMethod.CLARK yields a ClarkTable.
   */
  public BasinTable build() {
    if (basin == null) {
      throw new IllegalStateException("BasinManager must be provided");
    }
    if (method == null) {
      throw new IllegalStateException("ComputationMethod must be provided");
    }
    if (method.equals(DiscretizationType.STRUCTURED)) {
      return new StructuredBasinTable(this);
    } else if (method.equals(DiscretizationType.UNSTRUCTURED)) {
      return new UnstructuredBasinTable(this);
    } else if (method.equals(DiscretizationType.FILE_SPECIFIED)) {
      return new DiscretizationTable(this);
    } else if (method.equals(LossMethodType.DEFICIT_CONSTANT)) {
      return new DeficitConstantTable(this);
    } else if (method.equals(LossMethodType.GREEN_AMPT)) {
      return new GreenAmptPanel(this);
    } else if (method.equals(TransformMethod.MOD_CLARK)) {
      return new ModClarkTable(this);
    } else if (method.equals(TransformMethod.CLARK)) {
      return new ClarkTable(this);
    } else if (method.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
      return new SGraphTable(this);
    } else if (method.equals(BaseflowMethod.LINEAR_RESERVOIR) ||
               method.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
      return new LinearReservoirTable(this);
    }
    // Reached by any category not listed above, so a new method needs a branch here as well as its
    // own table class.
    throw new IllegalStateException("Method is not supported");
  }
}
