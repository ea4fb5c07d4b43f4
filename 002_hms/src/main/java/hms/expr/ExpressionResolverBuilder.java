package hms.expr;

import hms.model.basin.BasinModel;

import java.util.Map;

public class ExpressionResolverBuilder {
    Map expressions;
    BasinModel basinManager;

    public ExpressionResolverBuilder expressions(Map expressions) {
        this.expressions = expressions;
        return this;
    }

    public ExpressionResolverBuilder basinManager(BasinModel basinManager) {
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
