/*
 * Throws IllegalStateException when the basin or the computation method is missing, checking the
 * basin first; otherwise it returns a new SGraphTablePanel built from this builder.
 */
package hms.gui.basin.discretization;

/**
 * Builder pattern for constructing instances of {@link SGraphTablePanel}.
 */
public class SGraphTablePanelBuilder extends BasinTableBuilder {

    /** {@inheritDoc} */
    @Override
    public BasinTable build() {
        if (basin == null) {
            throw new IllegalStateException("BasinManager must be provided");
        }

        if (method == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }
        return new SGraphTablePanel(this);
    }
}
