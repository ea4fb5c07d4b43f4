package hms.expression;

import hms.model.basin.Basin;
import hms.model.basin.identifiers.Identifier;

import java.util.List;
import java.util.Set;

/**
 * Builder for {@link SubbasinExpressionResolver}.
 *
 * <p>All fields must be provided before {@link
 * SubbasinExpressionResolver#resolve()} is called.</p>
 */
public class SubbasinExpressionResolverBuilder {

    //region Fields
    Basin basinManager;
    /** Ordered list of expression-key tokens to evaluate. */
    List<String> expressionKeys;
    Set<Identifier> keys;
    /** The original expression string used to substitute computed values back in. */
    String expression;
    //endregion

    //region Builder methods
    /**
     * Sets the basin model that provides the grid and subbasin geometry.
     *
     * @param basinManager
     *        the basin model;
     *        must not be {@code null}
     * @return
     *        this builder
     */
    public SubbasinExpressionResolverBuilder setBasinManager(Basin basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    /**
     * Sets the ordered list of grid-type expression tokens (enclosed in square
     * brackets) that need to be evaluated.
     *
     * @param expressionKeys
     *        token strings in the form {@code [GridType: DataItem]};
     *        must not be {@code null}
     * @return
     *        this builder
     */
    public SubbasinExpressionResolverBuilder setExpressionKeys(List<String> expressionKeys) {
        this.expressionKeys = expressionKeys;
        return this;
    }

    /**
     * Sets the identifiers of the elements for which results should be computed.
     *
     * @param keys
     *        the set of element identifiers;
     *        must not be {@code null}
     * @return
     *        this builder
     */
    public SubbasinExpressionResolverBuilder setKeys(Set<Identifier> keys) {
        this.keys = keys;
        return this;
    }

    /**
     * Sets the original expression string into which resolved grid values will be
     * substituted.
     *
     * @param expression
     *        the expression string;
     *        must not be {@code null}
     * @return
     *        this builder
     */
    public SubbasinExpressionResolverBuilder setExpression(String expression) {
        this.expression = expression;
        return this;
    }
    //endregion

    //region Terminal operation
    /**
     * Constructs and returns the configured {@link SubbasinExpressionResolver}.
     *
     * @return
     *         a new {@link SubbasinExpressionResolver}; never {@code null}
     */
    public SubbasinExpressionResolver build() {
        return new SubbasinExpressionResolver(this);
    }
    //endregion
}
