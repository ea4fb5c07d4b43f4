package hms.expression;

import hms.model.basin.Basin;
import hms.model.basin.identifiers.Identifier;

import java.util.Map;

/**
 * Builder for {@link BasinExpressionEvaluator}.
 *
 * <p>Both fields must be provided before calling {@link #build()}; otherwise an
 * {@link IllegalArgumentException} is thrown.</p>
 */
public class BasinExpressionEvaluatorBuilder {

    //region Fields
    /** The expression map to evaluate; each key is an element identifier, each value is
     * an expression string containing zero or more {@code [Variable]} tokens. */
    Map<Identifier, String> expressions;
    /** The basin model from which component parameters are resolved. */
    Basin basinManager;
    //endregion

    //region Builder methods
    /**
     * Sets the map of expressions to evaluate.
     *
     * @param expressions
     *        map from element identifier to its expression string;
     *        must not be {@code null}
     * @return
     *        this builder
     */
    public BasinExpressionEvaluatorBuilder setExpressions(Map<Identifier, String> expressions) {
        this.expressions = expressions;
        return this;
    }

    /**
     * Sets the basin model that provides current parameter values.
     *
     * @param basinManager
     *        the basin model;
     *        must not be {@code null}
     * @return
     *        this builder
     */
    public BasinExpressionEvaluatorBuilder setBasinManager(Basin basinManager) {
        this.basinManager = basinManager;
        return this;
    }
    //endregion

    //region Terminal operation
    /**
     * Constructs and returns the configured {@link BasinExpressionEvaluator}.
     *
     * @return
     *         a new {@link BasinExpressionEvaluator}; never {@code null}
     * @throws IllegalArgumentException
     *         if {@code expressions} is {@code null}, or {@code basinManager} is {@code null}
     */
    public BasinExpressionEvaluator build() {
        if (expressions == null) {
            throw new IllegalArgumentException("expressions must be provided");
        }
        if (basinManager == null) {
            throw new IllegalArgumentException("BasinManager must be provided");
        }
        return new BasinExpressionEvaluator(this);
    }
    //endregion
}
