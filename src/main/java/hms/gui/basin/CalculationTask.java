package hms.gui.basin;

import hms.Messages;
import hms.expression.ExpressionRunner;
import hms.expression.PatternRecord;
import hms.gui.calculator.CalculatorDialog;
import hms.gui.sediment.SedimentElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Fills a column of a basin table window from a calculator expression, row by row (the rows of the
 * window's list manager, by {@link ExpressionRunner}: grid terms, then the elements' area and GIS
 * characteristics, then Python); a bad expression closes the progress dialog and shows its message
 * over the calculator.
 */
class CalculationTask extends SwingWorker<Void, Void> {

    private final BasinFrame view;
    private final PatternRecord expression;
    private final JDialog progress;
    private final CalculatorDialog calculator;

    CalculationTask(BasinFrame view, PatternRecord expression, JDialog progress, CalculatorDialog calculator) {
        this.view = view;
        this.expression = expression;
        this.progress = progress;
        this.calculator = calculator;
    }

    @Override
    protected Void doInBackground() {
        List<SedimentElement> rows = new ArrayList<>(view.listManager.getRows());
        ExpressionRunner runner = ExpressionRunner.builder()
                .setBasinManager(view.basin)
                .setSettings(expression)
                .setComponents(rows)
                .build();
        runner.addListener(ev -> {
            if (ev.getPropertyName().equals("PyException")) {
                SwingUtilities.invokeLater(() -> {
                    progress.dispose();
                    JOptionPane.showMessageDialog(calculator.getComponent(), ev.getNewValue(), Messages.getString("CalculationTask_PythonError"),
                            JOptionPane.ERROR_MESSAGE);
                });
            }
        });
        runner.run();
        return null;
    }

    @Override
    protected void done() {
        progress.dispose();
        view.listManager.fireRowsChanged();
    }
}
