package hms.expression;

import hms.model.basin.BasinElement4;
import hms.model.basin.Basin;
import hms.model.basin.BasinTerrainSettings;
import hms.model.basin.identifiers.Identifier;
import hms.model.element.ElementType;
import hms.gui.calculator.ParameterCatalog;
import hms.model.data.UnitLookup;
import hms.Messages;
import hms.terrain.data.ReachData;
import hms.terrain.data.SubbasinData;
import hms.terrain.TerrainData;

import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.measure.Unit;

/**
 * Resolves basin component parameters in a user-provided expression by scanning for
 * square-bracketed variable tokens and substituting values from the current basin model.
 *
 * <h2>Variable Token Format</h2>
 * A variable token has the form {@code [VariableName]}.
 * Tokens that do not match any known parameter name are left as-is in the resolved
 * expression string.
 */
@SuppressWarnings("UnusedDeclaration")
public class BasinExpressionEvaluator {

    /** Special key used internally when the token refers to an area characteristic. */
    private static final String areaCharacteristicKey = Messages.get("AreaCharacteristic");

    //region Fields
    private final Map<Identifier, String> expressions;
    private final Basin basinManager;
    private final PropertyChangeSupport changeSupport;
    private final AtomicInteger completedCount;
    private final AtomicInteger startedCount;
    //endregion

    //region Constructor
    BasinExpressionEvaluator(BasinExpressionEvaluatorBuilder builder) {
        this.expressions = builder.expressions;
        this.basinManager = builder.basinManager;
        this.changeSupport = new PropertyChangeSupport(this);
        this.completedCount = new AtomicInteger();
        this.startedCount = new AtomicInteger();
    }
    //endregion

    //region Builder
    /**
     * Returns a new {@link BasinExpressionEvaluatorBuilder}.
     *
     * @return a fresh builder instance
     */
    public static BasinExpressionEvaluatorBuilder builder() {
        return new BasinExpressionEvaluatorBuilder();
    }
    //endregion

    //region Public API
    /**
     * Evaluates all expressions and returns a map from element identifier to the fully
     * resolved expression string.
     *
     * <p>Progress is emitted through the {@code "progress"} property-change event after
     * each element is processed, carrying an {@code int} value in the range 0–100.</p>
     *
     * @return
     *         the same map passed into the builder, with each expression value replaced by
     *         its resolved equivalent; never {@code null}
     */
    public Map<Identifier, String> resolve() {
        final BasinTerrainSettings terrainData = basinManager.getTerrainData();
        final UnitLookup unitLookup = UnitLookup.of(terrainData.getUnits());
        final ParameterCatalog parameterCatalog = ParameterCatalog.of(terrainData.getUnits());
        final Set<String> parameters = parameterCatalog.names();

        final int total = expressions.size();

        expressions.forEach((key, value) -> {
            Matcher matcher = Pattern.compile("\\[(.*?)]").matcher(value);

            while (matcher.find()) {
                String token = matcher.group(1);

                // Skip tokens that are not known basin-component parameters
                if (!parameters.contains(token)) {
                    continue;
                }

                BasinElement4 component = basinManager.getElement(key.getName());

                // Skip tokens whose element is not in the basin
                if (component == null) {
                    continue;
                }

                double replacement;

                if (token.contains(areaCharacteristicKey)) {
                    // Area characteristics are read from the element itself
                    replacement = component.getData().getValue();
                } else {
                    Unit<?> unit = unitLookup.lookup(token);
                    String parameterName = parameterCatalog.keyFor(token);
                    ElementType t = component.getType();

                    if (t.equals(ElementType.SUBBASIN)) {
                        SubbasinData subbasinData = terrainData.getSubbasins().get(component.getId());
                        if (subbasinData == null) {
                            continue;
                        }
                        replacement = subbasinData.get(parameterName).convert(unit);
                    } else if (t.equals(ElementType.REACH)) {
                        ReachData reachData = terrainData.getReaches().get(component.getId());
                        if (reachData == null) {
                            continue;
                        }
                        replacement = reachData.get(parameterName).convert(unit);
                    } else {
                        throw new IllegalArgumentException("Unsupported component type: " + t);
                    }
                }

                value = value.replace(matcher.group(0), Double.toString(replacement));
            }

            // Update progress counters
            int oldStarted = (int) ((float) startedCount.getAndIncrement() / total * 100);
            int newStarted = (int) ((float) completedCount.incrementAndGet() / total * 100);
            changeSupport.firePropertyChange("progress", oldStarted, newStarted);

            expressions.put(key, value);
        });
        return expressions;
    }
    //endregion
}
