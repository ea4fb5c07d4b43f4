/*
 * Runs one expression template for a list of parameter editors in three stages. Grid tokens become
 * zonal means, bracketed unit fields become row statistics, and the resulting text is evaluated
 * and written to each editor. Progress from the first two stages and script errors from the last
 * are re-fired to this object's listeners.
 */
package hms.expr;

import hms.gui.diameter.ParameterSink;
import hms.model.basin.Basin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenarioRunner {
    Basin basinManager;
    List items;
    ParamRef snapshot;
    private final PropertyChangeSupport changeSupport;

    ScenarioRunner(ScenarioRunnerBuilder builder) {
        this.basinManager = builder.basinManager;
        this.items = builder.items;
        this.snapshot = builder.snapshot;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static ScenarioRunnerBuilder builder() {
        return new ScenarioRunnerBuilder();
    }


    public void run() {
        final Map editorRowMap = new HashMap();
        // Rows are the keys carried through every stage and are used to find each editor again.
        // Items sharing a row leave only the last one in the map.
        items.forEach(item -> editorRowMap.put(((ParameterSink) item).getRow(), item));

        TemplateExpander templateExpander = TemplateExpander.builder()
                .basinManager(basinManager)
                .subbasins(editorRowMap.keySet())
                .text(snapshot.getName())
                .build();

        templateExpander.addChangeListener(evt -> {
            if (evt.getPropertyName().equals("progress")) {
                changeSupport.firePropertyChange(evt);
            }
        });

        Map templateExpanded = templateExpander.expand();

        ExpressionResolver expressionResolver = ExpressionResolver.builder()
                .basinManager(basinManager)
                .expressions(templateExpanded)
                .build();

        Map expressions = expressionResolver.resolve();


        // Expressions run one after another. A script error is reported and the loop moves on to
        // the next row.
        expressions.forEach((k, v) -> {
            final ParameterSink item = (ParameterSink) editorRowMap.get(k);

            // Each row gets its own evaluator, bound to its editor with the snapshot label as the
            // key.
            ExpressionEvaluator expressionEvaluator = ExpressionEvaluator.builder()
                    .target(item)
                    .key(snapshot.getLabel())
                    .expression((String) v)
                    .build();

            expressionEvaluator.addChangeListener(evt -> {
                if (evt.getPropertyName().equals("PyException")) {
                    changeSupport.firePropertyChange(evt);
                }
            });
            expressionEvaluator.evaluate();
        });
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
