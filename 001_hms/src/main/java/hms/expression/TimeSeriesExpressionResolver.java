package hms.expression;

import hms.model.basin.Basin;
import hms.model.basin.identifiers.Identifier;
import hms.model.data.GridType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Top-level dispatcher that inspects an expression string for grid tokens
 * and routes their evaluation to the {@link SubbasinExpressionResolver}.
 *
 * <p>Grid tokens are identified by their {@link GridType} display name enclosed in square
 * brackets, followed by a colon and a data-item label
 * ({@code [<grid type>: <data item>]}).
 * The logic proceeds in two steps:</p>
 * <ol>
 *   <li>Scan the expression for tokens that match a known {@link GridType}.
 *       <ul>
 *         <li>If tokens are found, a {@link SubbasinExpressionResolver} is used to compute
 *             a scalar value per subbasin by sampling the named grids.</li>
 *         <li>If no tokens are found, the expression is returned unchanged for all keys.</li>
 *       </ul>
 *   </li>
 *   <li>Progress events from the active sub-resolver are forwarded to this resolver's own
 *       listeners so callers only need to attach a single listener.</li>
 * </ol>
 *
 * @see SubbasinExpressionResolver
 * @see hms.model.data.GridType
 */
public class TimeSeriesExpressionResolver {

    //region Fields
    private final String expression;
    private final Basin basinManager;
    private final Set<Identifier> keys;
    private final PropertyChangeSupport changeSupport;
    //endregion

    //region Constructor
    /**
     * Package-private constructor; use {@link #builder()} instead.
     *
     * @param builder
     *        the builder supplying all required fields
     */
    TimeSeriesExpressionResolver(TimeSeriesExpressionResolverBuilder builder) {
        this.expression = builder.expression;
        this.basinManager = builder.basinManager;
        this.keys = builder.keys;
        this.changeSupport = new PropertyChangeSupport(this);
    }
    //endregion

    //region Builder
    /**
     * Returns a new {@link TimeSeriesExpressionResolverBuilder}.
     *
     * @return a fresh builder instance
     */
    public static TimeSeriesExpressionResolverBuilder builder() {
        return new TimeSeriesExpressionResolverBuilder();
    }
    //endregion

    //region Public API
    /**
     * Resolves the expression for each target key and returns a map from element identifier
     * to the resolved expression string.
     *
     * <p>Grid-type detection is case-sensitive and matches on the exact display name
     * produced by {@link GridType#getDisplayName()}.</p>
     *
     * @return
     *         a map from {@link Identifier} to
     *         resolved expression string;
     *         never {@code null}
     */
    public Map<Identifier, String> resolve() {
        final GridType[] gridTypes = GridType.values();
        final List<String> expressionKeys = new ArrayList<>();

        // Scan the expression for bracketed tokens that reference a known grid type
        for (GridType gridType : gridTypes) {
            Matcher matcher = Pattern.compile("\\[(" + gridType.getDisplayName() + ": .*?)]").matcher(expression);

            while (matcher.find()) {
                expressionKeys.add(matcher.group(0));
            }
        }

        final Map<Identifier, String> expressions = new HashMap<>();

        if (expressionKeys.isEmpty()) {
            // No grid-type tokens: the expression applies identically to every element
            keys.forEach(key -> expressions.put(key, expression));
        } else {
            SubbasinExpressionResolver resolver = SubbasinExpressionResolver.builder()
                    .setExpressionKeys(expressionKeys)
                    .setBasinManager(basinManager)
                    .setExpression(expression)
                    .setKeys(keys)
                    .build();

            // Forward progress events from the sub-resolver to our own listeners
            resolver.addListener(event -> {
                if (event.getPropertyName().equals("progress")) {
                    changeSupport.firePropertyChange(event);
                }
            });

            expressions.putAll(resolver.resolve());
        }
        return expressions;
    }

    /**
     * Registers a listener for {@code "progress"} property-change events.
     * Events are forwarded from the underlying {@link SubbasinExpressionResolver}.
     *
     * @param listener
     *        the listener to add; must not be {@code null}
     */
    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    //endregion
}
