/*
 * Runs a parameter calculation off the event thread. It gathers the presenter's items that can
 * receive parameters and builds a ScenarioRunner over the frame's basin and the chosen expression.
 * The runner's progress and Python error events are forwarded to the frame's progress bar and to
 * an error message. The modal progress dialog is disposed when the run ends, through done, or
 * earlier when an error is reported.
 */
package hms.gui.basin.discretization;

import hms.expr.ParamRef;
import hms.expr.ScenarioRunner;
import hms.gui.diameter.ParameterSink;
import hms.gui.expression.ExpressionCalculatorDialog;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

class CalculationWorker extends SwingWorker {
  final ParamRef expression;
  final JDialog dialog;
  final ExpressionCalculatorDialog parentDialog;
  final DiscretizationFrame view;

  CalculationWorker(
      DiscretizationFrame view,
      ParamRef expression,
      JDialog dialog,
      ExpressionCalculatorDialog dialog2) {
    this.view = view;
    this.expression = expression;
    this.dialog = dialog;
    this.parentDialog = dialog2;
  }

  protected Void runCalculation() {
    ArrayList<ParameterSink> parameterSinks = new ArrayList<>();
    // Only items implementing ParameterSink are handed to the runner; any other presenter item is
    // skipped.
    view.presenter.getItems().forEach(item -> {
      if (item instanceof ParameterSink) {
        parameterSinks.add((ParameterSink)item);
      }
    });
    ScenarioRunner runner = ScenarioRunner.builder()
        .basinManager(view.basin)
        .snapshot(expression)
        .items(parameterSinks)
        .build();

    runner.addChangeListener(ev -> {
      // The first progress event switches the frame's bar from indeterminate to a painted value in
      // its 0 to 100 range, so a value of 40 shows 40%.
      if (ev.getPropertyName().equals("progress")) {
        view.progressBar.setStringPainted(true);
        view.progressBar.setIndeterminate(false);
        view.progressBar.setValue((Integer)ev.getNewValue());
      }
    });
    runner.addChangeListener(ev -> {
      if (ev.getPropertyName().equals("PyException")) {
        // On the event thread, the modal progress dialog is closed before the error message is
        // shown over the expression dialog.
        SwingUtilities.invokeLater(() -> {
          dialog.dispose();
          JOptionPane.showMessageDialog(
              parentDialog.getComponent(),
              ev.getNewValue(),
              "Python error",
              JOptionPane.ERROR_MESSAGE);
        });
      }
    });

    runner.run();

    // The result is unused; null satisfies the Void return type.
    return null;
  }

  @Override
  public void done() {
    // Runs on the event thread once the background work ends, whether it returned or threw, and
    // releases the modal dialog whose setVisible call blocks the frame's handler.
    dialog.dispose();
  }

  @Override
  protected Object doInBackground() throws Exception {
    return runCalculation();
  }
}
