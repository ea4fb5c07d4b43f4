package hms.gui.results;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.ComputeResult;
import hms.model.element.DataSelection;
import hms.model.element.Run;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.Trial;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Results > Global Summary: a sheet of the peak discharge, time of peak and volume of every
 * element of a compute (or of the elements named), kept current as the compute runs again; an
 * optimization trial's sheet also shows its parameters' start and optimised values and the
 * objective function before and after.
 */
public class GlobalSummaryFrame extends ResultFrame {

    private final List<?> elementNames;
    private final GlobalSummaryModel tableModel;
    /** The search results under the summary of an optimization trial; null for other computes. */
    private TrialSummaryModel trialModel;

    public GlobalSummaryFrame(DataSelection model, List<?> elementNames) {
        super(model, MessageFormat.format(Messages.getString("GlobalSum_Title"), model.getName()));
        this.elementNames = elementNames;
        this.tableModel = new GlobalSummaryModel(basinOf(model), elementNames);
        tableModel.outflow = element -> outflowOf(model, element);
        tableModel.load(basinOf(model), elementNames);
        setTitle(getSheetTitle());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
        if (model instanceof Trial trial) {
            trialModel = new TrialSummaryModel(trial);
            getContentPane().add(new JScrollPane(new JTable(trialModel)), BorderLayout.SOUTH);
        }
        updater = new ResultUpdater(model, this);
        fitSize();
    }

    public GlobalSummaryModel getTableModel() {
        return tableModel;
    }

    @Override
    public void refresh() {
        tableModel.load(basinOf(model), elementNames);
        if (trialModel != null) {
            trialModel.load();
        }
    }

    public TrialSummaryModel getTrialModel() {
        return trialModel;
    }

    /**
     * The outflow of the element that the compute's sheets show: a depth-area analysis's own of
     * its point (kept apart from its run's; null for another element), a run's, forecast's, trial's
     * or uncertainty analysis's (its last sample's; a trial's and an analysis's kept apart from its
     * run's) as its store holds it (after a reopen too, and
     * when another run of the basin computed since), else the element's (a run's only when it is of
     * the run's compute: an element renamed since has none in the store); null for a run without
     * results (its elements' outflow is another compute's).
     */
    public static TimeSeriesRecord outflowOf(DataSelection selection, BasinElement4 element) {
        if (selection instanceof DepthAreaAnalysis analysis) {
            return analysis.getOutflow(element.getName());
        }
        ComputeResult stored = selection instanceof Trial trial && trial.hasResults() && trial.getRun() != null ? trial
                : selection instanceof MonteCarloAnalysis analysis && analysis.hasResults() && analysis.getRun() != null ? analysis
                : selection instanceof Run run && run.hasResults() ? run : null;
        TimeSeriesRecord kept = stored != null
                ? DepthAreaAnalysis.storedSeries(stored.getDssFileName(), element.getName(), "FLOW", stored.getFPart(),
                        stored instanceof MonteCarloAnalysis analysis ? analysis.getRun().getTimeWindow() : stored.getTimeWindow()) : null;
        TimeSeriesRecord own = element.getOutflow();
        return kept != null || selection instanceof Run && (stored == null || own == null || !own.getSeries().fPart().equals(stored.getFPart())) ? kept : own;
    }

    /** The basin a compute computed: the open project's basin of that name. */
    static Basin basinOf(DataSelection selection) {
        if (ModelRegistry.getProject() == null) {
            return null;
        }
        BasinModel proxy = ModelRegistry.getProject().getBasinProxy(selection.getBasinName());
        if (proxy == null) {
            return null;
        }
        Basin basin = proxy.getModel();
        proxy.release();
        return basin;
    }
}
