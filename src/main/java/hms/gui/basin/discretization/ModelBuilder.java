package hms.gui.basin.discretization;

/**
 * Builds the S-graph table model of the basin and method it is given.
 */
public class ModelBuilder extends TableModelBuilderBase {

    @Override
    public TableModelBase build() {
        if (basin == null) {
            throw new IllegalStateException("BasinManager must be provided");
        }
        if (method == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }
        return new SGraphTableModel(this);
    }
}
