/*
 * Replaces grid tokens of the form [type:name] in a template with per-subbasin zonal means,
 * handing the work to FormulaEvaluator and re-firing its progress events. The result maps each
 * subbasin to its own text, and other bracketed text is left for ExpressionResolver.
 */
package hms.expr;

import hms.model.basin.Basin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateExpander {
    private final String text;
    private final Basin basinManager;
    private final Set subbasins;
    private final PropertyChangeSupport changeSupport;


    TemplateExpander(TemplateExpanderBuilder builder) {
        this.text = builder.text;
        this.basinManager = builder.basinManager;
        this.subbasins = builder.subbasins;

        changeSupport = new PropertyChangeSupport(this);
    }

    public static TemplateExpanderBuilder builder() {
        return new TemplateExpanderBuilder();
    }

    public Map expand() {
        String formula = text;

        // Only bracketed text containing a colon counts as a grid token, and every match is kept,
        // duplicates included.
        Pattern p = Pattern.compile("\\[(.*?:.*?)]");
        Matcher m = p.matcher(formula);
        List<String> tokens = new ArrayList<>();
        while (m.find()) {
            tokens.add(m.group(0));
        }

        Map returnValue = new HashMap();

        // With no grid tokens, no files are read and every subbasin gets the template unchanged.
        // An empty subbasin set gives an empty map.
        if (tokens.isEmpty()) {
            subbasins.forEach(s -> returnValue.put(s, formula));
            return returnValue;
        }
        FormulaEvaluator formulaEvaluator = FormulaEvaluator.builder()
                .tokens(tokens)
                .basinManager(basinManager)
                .formula(formula)
                .subbasins(subbasins)
                .build();

        formulaEvaluator.addChangeListener(evt -> {
            if (evt.getPropertyName().equals("progress")) {
                changeSupport.firePropertyChange(evt);
            }
        });

        // The result is a new HashMap, which ExpressionResolver later rewrites in place.
        returnValue.putAll(formulaEvaluator.evaluate());
        return returnValue;
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
