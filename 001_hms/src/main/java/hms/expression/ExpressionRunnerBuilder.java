package hms.expression;

import hms.gui.sediment.SedimentElement;
import hms.model.basin.Basin;

import java.util.List;

/**
 * Builder for {@link ExpressionRunner}.
 *
 * <p>All three fields must be provided before the runner is used.</p>
 *
 * @see ExpressionRunner#builder()
 */
public class ExpressionRunnerBuilder {

    //region Fields
    /** The basin model that supplies both grid data and basin-parameter values. */
    Basin basinManager;
    /** The sediment elements whose result field will be updated. */
    List<SedimentElement> components;
    /** The persisted expression settings specifying key and expression. */
    PatternRecord settings;
    //endregion

    //region Builder methods
    /**
     * Sets the basin model used to resolve time-series grid tokens and basin-parameter
     * tokens in the expression.
     *
     * @param basinManager
     *        the basin model; must not be {@code null}
     * @return
     *        this builder
     */
    public ExpressionRunnerBuilder setBasinManager(Basin basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    /**
     * Sets the list of sediment elements to which the evaluated expression result will
     * be written.
     *
     * @param components
     *        the elements to process; must not be {@code null}
     * @return
     *        this builder
     */
    public ExpressionRunnerBuilder setComponents(List<SedimentElement> components) {
        this.components = components;
        return this;
    }

    /**
     * Sets the persisted expression configuration (key name, expression string).
     *
     * @param settings
     *        the expression settings; must not be {@code null}
     * @return
     *        this builder
     */
    public ExpressionRunnerBuilder setSettings(PatternRecord settings) {
        this.settings = settings;
        return this;
    }
    //endregion

    //region Terminal operation
    /**
     * Constructs and returns the {@link ExpressionRunner} with the provided configuration.
     *
     * @return
     *         a new {@link ExpressionRunner} instance;
     *         never {@code null}
     */
    public ExpressionRunner build() {
        return new ExpressionRunner(this);
    }
    //endregion
}
