package hms.gui.calculator;

import hms.expression.PatternRecord;
import hms.expr.ParamRef;
import hms.gui.expression.ExpressionCalculatorDialog;
import hms.model.element.ElementType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The expression calculator of a basin table window ({@link ExpressionCalculatorDialog}): each
 * Calculate click tells its listeners the "expression" as a PatternRecord (the field it fills as
 * key, the expression text).
 */
public class CalculatorDialog extends ExpressionCalculatorDialog {

    public CalculatorDialog(ElementType elementType, List fields) {
        super(elementType, fields);
    }

    public void addListener(PropertyChangeListener listener) {
        addChangeListener(e -> {
            Object value = e.getNewValue();
            if (value instanceof ParamRef ref) {
                value = new PatternRecord(ref.getLabel(), ref.getName());
            }
            listener.propertyChange(new PropertyChangeEvent(this, e.getPropertyName(), e.getOldValue(), value));
        });
    }

    public void setVisible(boolean visible) {
        setDialogVisible(visible);
    }
}
