package hms.expression;

import hms.gui.sediment.SedimentElement;
import hms.model.basin.Basin;
import hms.model.basin.identifiers.Identifier;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orchestrates the three-phase expression evaluation pipeline.
 *
 * <p>An expression has up to three phases:</p>
 * <ol>
 *   <li><strong>Time-series resolution</strong> – grid tokens
 *       are replaced with per-subbasin terrain statistics computed from raster grids.</li>
 *   <li><strong>Basin-parameter resolution</strong> – square-bracketed parameter names
 *       that map to basin data fields are replaced inside each per-element expression
 *       string by the {@link BasinExpressionEvaluator}.</li>
 *   <li><strong>Python evaluation</strong> – the fully substituted expression is
 *       evaluated by the embedded Jython interpreter, and the result is stored back into
 *       the target element as a string value.</li>
 * </ol>
 *
 * <p>A {@code ExpressionRunner} instance is configured with a {@link Basin},
 * a list of target {@link hms.gui.sediment.SedimentElement SedimentElement}s, and an
 * {@link PatternRecord} that describes the expression and result key.
 * Call {@link #run()} to execute the pipeline; listeners registered via
 * {@link #addListener(PropertyChangeListener)} receive progress and error events.</p>
 *
 * <h2>Construction</h2>
 * <pre>{@code
 * ExpressionRunner runner = ExpressionRunner.builder()
 *     .setBasinManager(basin)
 *     .setComponents(sedimentElements)
 *     .setSettings(patternRecord)
 *     .build();
 * runner.addListener(evt -> System.out.println(evt.getNewValue()));
 * runner.run();
 * }</pre>
 *
 * @see PatternRecord
 * @see TimeSeriesExpressionResolver
 * @see BasinExpressionEvaluator
 * @see PythonEvaluator
 */
@SuppressWarnings("UnusedDeclaration")
public class ExpressionRunner {

    //region Fields
    /** Source model used to look up both time-series grids and basin-parameter data. */
    Basin basinManager;
    /** The sediment elements whose result field will be written after evaluation. */
    List<SedimentElement> components;
    /** Persisted expression settings: key name and expression string. */
    PatternRecord settings;
    /** Forwards property-change events to all registered listeners. */
    private final PropertyChangeSupport changeSupport;
    //endregion

    //region Constructor
    /**
     * Package-private constructor called by {@link ExpressionRunnerBuilder}.
     * Application code should obtain instances via {@link #builder()}.
     *
     * @param builder
     *        the fully populated builder
     */
    ExpressionRunner(ExpressionRunnerBuilder builder) {
        this.basinManager = builder.basinManager;
        this.components = builder.components;
        this.settings = builder.settings;
        this.changeSupport = new PropertyChangeSupport(this);
    }
    //endregion

    //region Builder
    /**
     * Returns a new {@link ExpressionRunnerBuilder} for constructing an
     * {@code ExpressionRunner} with a fluent API.
     *
     * @return a fresh builder instance; never {@code null}
     */
    public static ExpressionRunnerBuilder builder() {
        return new ExpressionRunnerBuilder();
    }
    //endregion

    //region Public API
    /**
     * Executes the expression evaluation pipeline for all configured components.
     *
     * <p>The pipeline proceeds as follows:</p>
     * <ol>
     *   <li>Build an {@code identifier → SedimentElement} lookup table.</li>
     *   <li>Pass the identifiers and expression to {@link TimeSeriesExpressionResolver},
     *       which replaces grid-type tokens with computed terrain values.</li>
     *   <li>Forward the resolved expressions to {@link BasinExpressionEvaluator},
     *       which substitutes basin-parameter tokens.</li>
     *   <li>For each element, pass the now fully substituted expression to
     *       {@link PythonEvaluator} and write the result back into the element.</li>
     * </ol>
     *
     * <p>Progress and errors are reported through the {@code "progress"} and
     * {@code "PyException"} property-change events respectively.</p>
     */
    public void run() {
        Map<Identifier, SedimentElement> elements = new HashMap<>();
        components.forEach(c -> elements.put(c.getId(), c));

        // Phase 1 – resolve time-series grid tokens
        TimeSeriesExpressionResolver resolver = TimeSeriesExpressionResolver.builder()
                .setBasinManager(basinManager)
                .setKeys(elements.keySet())
                .setExpression(settings.getExpression())
                .build();
        resolver.addListener(event -> {
            if (event.getPropertyName().equals("progress")) {
                changeSupport.firePropertyChange(event);
            }
        });

        // Phase 2 – substitute basin-parameter tokens, then phase 3 – Python evaluation
        BasinExpressionEvaluator.builder()
                .setBasinManager(basinManager)
                .setExpressions(resolver.resolve())
                .build()
                .resolve()
                .forEach((key, value) -> {
                    PythonEvaluator evaluator = PythonEvaluator.builder()
                            .setTarget(elements.get(key))
                            .setKey(settings.getKey())
                            .setExpression(value)
                            .build();
                    evaluator.addListener(event -> {
                        if (event.getPropertyName().equals("PyException")) {
                            changeSupport.firePropertyChange(event);
                        }
                    });
                    evaluator.evaluate();
                });
    }

    /**
     * Registers a listener for {@code "progress"} and {@code "PyException"} events
     * fired during {@link #run()}.
     *
     * @param listener
     *        the listener to add; must not be {@code null}
     */
    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    //endregion
}
