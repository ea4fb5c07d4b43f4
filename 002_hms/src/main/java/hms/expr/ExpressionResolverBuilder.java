/*
 * Gathers the expression map and basin for an ExpressionResolver. build rejects either one missing
 * with IllegalArgumentException, so resolve can rely on both being set.
 */
package hms.expr;

import hms.model.basin.Basin;

import java.util.Map;

public class ExpressionResolverBuilder {
    /**
     * The same map object is handed to the resolver, which rewrites its values.
     */
    Map expressions;
    Basin basinManager;

    public ExpressionResolverBuilder expressions(Map expressions) {
        this.expressions = expressions;
        return this;
    }

    public ExpressionResolverBuilder basinManager(Basin basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    public ExpressionResolver build() {
        if (expressions == null)
            throw new IllegalArgumentException("expressions must be provided");
        if (basinManager == null)
            throw new IllegalArgumentException("BasinManager must be provided");

        return new ExpressionResolver(this);
    }

}
