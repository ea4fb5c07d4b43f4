/*
 * Runs the compute method of one named run, optimization, depth-area analysis or forecast in a
 * project, chosen by an integer code, and returns its int result as an Integer through execute or
 * call. Any Throwable is reported to ErrorProcessor and gives -1, and a code outside 0 to 3 gives
 * -2.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.Project;

import java.util.concurrent.Callable;

public class CountTask
implements Callable
{
    private Project project;
    private String name;
    /**
     * 0 selects a run, 1 an optimization, 2 a depth-area analysis and 3 a forecast. Any other
     * value skips every branch and reaches the -2 return.
     */
    private int countType;
    
    public CountTask(final Project project, final String name, final int countType) {
        this.project = project;
        this.name = name;
        this.countType = countType;
    }
    
    public Integer execute() throws Exception {
        try {
            if (this.countType == 0) {
                // The compute result is passed back unchanged, so callers see exactly what the
                // manager's object returned.
                final int i = this.project.getRunManager().getRun(this.name).compute();
                return new Integer(i);
            }
            if (this.countType == 1) {
                final int i2 = this.project.getOptimizationManager().getOptimization(this.name).compute();
                return new Integer(i2);
            }
            if (this.countType == 2) {
                final int i2 = this.project.getDepthAreaAnalysisManager().getAnalysis(this.name, false).compute();
                return new Integer(i2);
            }
            if (this.countType == 3) {
                final int i3 = this.project.getForecastManager().getForecast(this.name).compute();
                return new Integer(i3);
            }
        }
        catch (Throwable th) {
            ErrorProcessor.notifyError(th);
            return new Integer(-1);
        }
        // unknown type
        return new Integer(-2);
    }
    
    @Override
    public Object call() throws Exception {
        return this.execute();
    }
}
