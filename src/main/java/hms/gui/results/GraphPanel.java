/*
 * Plots one basin element's computed outflow on a single viewport, with the observed flow beside
 * it when the element has a flow gage. refresh finds the element through the project's basin proxy
 * and draws its outflow series. When the data source is a compute's results, it takes the outflow
 * from that compute. dataSet turns a record into the plot's data set and is also called by other
 * result sheets.
 */
package hms.gui.results;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;
import hms.gui.ResultsModel;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;

import java.awt.BorderLayout;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import javax.swing.JPanel;

/**
 * The graph of one element's computed series of a compute: the element (by basin and element
 * name) of the compute its data source names. A flow variable plots the computed outflow, with
 * the observed flow beside it when the element has a flow gage. refresh reads the series again.
 */
public class GraphPanel extends JPanel {

    /**
     * Origin of the integer minute times that dataSet writes; midnight on 1 January 1900 becomes
     * 1440.
     */
    private static final LocalDateTime BASE = LocalDateTime.of(1899, 12, 31, 0, 0);
    /**
     * Values at or below this count as missing and are left out of the plotted data.
     */
    private static final double MISSING_LIMIT = -3.0E38;

    private final ResultsModel dataSource;
    private final ResultVariable variable;
    private final String basin;
    private final String element;
    private final String seriesName;
    private final G2dPanel graph = new G2dPanel();

    public GraphPanel(ResultsModel dataSource, ResultVariable variable, String basin, String element,
            String seriesName) {
        super(new BorderLayout());
        this.dataSource = dataSource;
        this.variable = variable;
        this.basin = basin;
        this.element = element;
        this.seriesName = seriesName;
        add(graph, BorderLayout.CENTER);
    }

    public G2dPanel getGraph() {
        return graph;
    }

    /** Reads the element's series again and draws them. */
    public void refresh() {
        graph.setTitle(dataSource.getProjectName() + ": " + seriesName);
        PlotLayout layout = new PlotLayout();
        layout.setHasLegend(true);
        ViewportLayout viewport = layout.addViewport(1.0);
        BasinElement4 e = findElement();
        // A compute's outflow comes from that compute's results, any other source uses the
        // element's own outflow, and a missing element gives null.
        TimeSeriesRecord outflow = e == null ? null : dataSource instanceof ComputeResultsModel compute
                ? GlobalSummaryFrame.outflowOf(compute.getCompute(), e) : e.getOutflow();
        if (outflow != null) {
            LineStyleFactory styles = new LineStyleFactory();
            viewport.addCurve("Y1", dataSet(element, outflow), styles.lineProperties(outflow.getDataType().toString(), variable));
            if (e.hasFlowGage()) {
                // The observed series is read into the element here, so this call must come before
                // getFlowGageSeries; a source that is not a compute passes null.
                CalibrationSummaryPanel.readObservedFlow(dataSource instanceof ComputeResultsModel compute ? compute.getCompute() : null, e);
                TimeSeriesRecord observed = e.getFlowGageSeries();
                viewport.addCurve("Y1", dataSet(element + " observed", observed),
                        styles.lineProperties(observed.getDataType().toString(), ResultVariable.OBSERVED_AND_REFERENCE_FLOW));
            }
            // Only the computed outflow's units label the axis; the observed curve shares Y1 with
            // it.
            viewport.setAxisLabel("Y1", outflow.getBaseUnits());
        }
        // Runs even when nothing was added, so an element without outflow leaves an empty graph
        // instead of stale curves.
        graph.buildComponents(layout);
        graph.repaint();
    }

    private BasinElement4 findElement() {
        if (ModelRegistry.getProject() == null) {
            return null;
        }
        BasinModel proxy = ModelRegistry.getProject().getBasinProxy(basin);
        if (proxy == null) {
            return null;
        }
        Basin b = proxy.getModel();
        // The proxy is released once its model is taken; the element is looked up in the basin
        // taken before release.
        proxy.release();
        return b == null ? null : b.getElement(element);
    }

    /** The known values of the record with their times (minutes since 31 December 1899). */
    static TimeSeriesDataSet dataSet(String name, TimeSeriesRecord record) {
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        int n = 0;
        int[] times = new int[record.size()];
        double[] values = new double[record.size()];
        for (int i = 0; i < record.size(); i++) {
            double v = record.getValue(i);
            // A record with no start time has every value skipped, giving an empty data set.
            if (record.getStartTime() == null || v <= MISSING_LIMIT) {
                continue;
            }
            LocalDateTime t = record.getStartTime().plusMinutes((long) i * record.getInterval());
            // With a start of 1900-01-01 00:00, a 60-minute interval and i = 2, t is 02:00, giving
            // 1440 + 120 = 1560.
            times[n] = (int) ChronoUnit.MINUTES.between(BASE, t);
            values[n] = v;
            n++;
        }
        // Trimmed to the n known values, so the container's length matches numberValues.
        tsc.times = Arrays.copyOf(times, n);
        tsc.values = Arrays.copyOf(values, n);
        tsc.numberValues = n;
        tsc.interval = record.getInterval();
        tsc.units = record.getBaseUnits();
        tsc.type = record.getDataType().toString();
        tsc.fullName = name;
        return new TimeSeriesDataSet(tsc);
    }
}
