package hms.expression;

import hms.model.basin.Basin;
import hms.model.basin.identifiers.Identifier;

import java.util.Set;

/**
 * Builder for {@link TimeSeriesExpressionResolver}.
 *
 * <p>All three fields ({@code expression}, {@code basinManager}, {@code keys}) must be
 * provided before the resolver is used.</p>
 */
public class TimeSeriesExpressionResolverBuilder {

    //region Fields
    /** The user-authored expression string, potentially containing grid-type tokens. */
    String expression;
    /** The basin model providing the data for grid sampling. */
    Basin basinManager;
    /** The set of element identifiers for which results should be produced. */
    Set<Identifier> keys;
    //endregion

    //region Builder methods
    /**
     * Sets the expression string to be resolved.
     *
     * @param expression
     *        the expression string; must not be {@code null}
     * @return
     *        this builder
     */
    public TimeSeriesExpressionResolverBuilder setExpression(String expression) {
        this.expression = expression;
        return this;
    }

    /**
     * Sets the basin model used to load terrain grid data.
     *
     * @param basinManager
     *        the basin model;
     *        must not be {@code null}
     * @return
     *        this builder
     */
    public TimeSeriesExpressionResolverBuilder setBasinManager(Basin basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    /**
     * Sets the identifiers of the elements for which results should be computed.
     *
     * @param keys
     *        the set of element identifiers; must not be {@code null}
     * @return
     *        this builder
     */
    public TimeSeriesExpressionResolverBuilder setKeys(Set<Identifier> keys) {
        this.keys = keys;
        return this;
    }
    //endregion

    //region Terminal operation
    /**
     * Constructs and returns the configured {@link TimeSeriesExpressionResolver}.
     *
     * @return
     *         a new {@link TimeSeriesExpressionResolver};
     *         never {@code null}
     */
    public TimeSeriesExpressionResolver build() {
        return new TimeSeriesExpressionResolver(this);
    }
    //endregion
}
