/*
 * Replaces bracketed unit-field references in each row's expression with that row's statistic,
 * converted to the field's unit and read from the basin analysis cache. The input map is rewritten
 * in place and returned, and a "progress" event may follow each entry.
 */
package hms.expr;

import app.reach.ReachAnalysis;
import app.reach.SubbasinRecord;
import hms.gui.basintable.UnitLookup;
import hms.gui.diameter.EditorRow;
import hms.gui.expression.UnitFieldSource;
import hms.model.basin.Basin;

import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.measure.Unit;

public class ExpressionResolver {
    private final Map expressions;
    private final Basin basinManager;
    private final PropertyChangeSupport changeSupport;

    private final AtomicInteger finishedCount;
    private final AtomicInteger startedCount;


    ExpressionResolver(ExpressionResolverBuilder builder) {
        this.expressions = builder.expressions;
        this.basinManager = builder.basinManager;
        this.changeSupport = new PropertyChangeSupport(this);

        this.finishedCount = new AtomicInteger();
        this.startedCount = new AtomicInteger();
    }

    public static ExpressionResolverBuilder builder() {
        return new ExpressionResolverBuilder();
    }

    public Map resolve() {
        // Get the basin's analysis.
        final ReachAnalysis analysis = basinManager.getAnalysis();

        // Get unit lookup.
        final UnitLookup unitLookup = UnitLookup.create(analysis.getUnits());

        // Get unitFields.
        final UnitFieldSource unitFieldSource = UnitFieldSource.forUnits(analysis.getUnits());
        final Set allUnitFields = unitFieldSource.allFields();

        int total = expressions.size();
        // Keys must be EditorRow instances, because their names select the reach statistics.
        expressions.forEach((key, value) -> {
            String stringValue = (String) value;
            // The match is lazy, so group 1 is the text between one [ and the next ]. Bracketed
            // text that is not a unit field stays as it is for the later evaluation stage.
            Pattern p = Pattern.compile("\\[(.*?)]");
            Matcher m = p.matcher(stringValue);

            while (m.find()) {
                String textToReplace = m.group(1);
                if (allUnitFields.contains(textToReplace)) {
                    final SubbasinRecord stats = analysis.getCache().getReach(((EditorRow) key).getName());
                    final Unit unit = unitLookup.getUnit(textToReplace);
                    final double x = stats.getStatByName(unitFieldSource.stripUnit(textToReplace)).convertTo(unit);

                    // The matcher keeps scanning the original string, while replace swaps every
                    // copy of the bracketed text, so a repeated reference is fully replaced on its
                    // first hit.
                    stringValue = stringValue.replace(m.group(0), Double.toString(x));
                }
            }

            // The old and new values are the share done before and after this entry: with 4
            // entries, the first fires 0 then 25. With over 100 entries both values can truncate
            // to the same integer, and PropertyChangeSupport then sends no event.
            int percentage1 = (int) (((float) startedCount.getAndIncrement() / total) * 100);
            int percentage2 = (int) (((float) finishedCount.incrementAndGet() / total) * 100);

            changeSupport.firePropertyChange("progress", percentage1, percentage2);
            // Only the value of an existing key changes, so the map's structure stays fixed while
            // forEach runs.
            expressions.put(key, stringValue);
        });

        return expressions;
    }
}
