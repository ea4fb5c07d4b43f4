package hms.gui.calib;

import hms.gui.OpenWindow;
import hms.gui.results.ComputeFinder;
import hms.gui.results.ComputeResultsModel;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.ResultVariable;
import hms.gui.results.ResultsFrame;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The result graph of an element of a compute that the forecast calibration dialog opens beside
 * itself, at the point given: one graph window per element of the displays.
 */
class RunResultsWindow implements OpenWindow {

    final Point location;
    final List<DataDisplayInfo> displays;
    private final List<ResultsFrame> frames = new ArrayList<>();

    RunResultsWindow(Point location, List<DataDisplayInfo> displays) {
        this.location = location;
        this.displays = displays;
    }

    @Override
    public void open() {
        Project project = ModelRegistry.getProject();
        List<String> elements = new ArrayList<>();
        for (DataDisplayInfo info : displays) {
            ComputeResult compute = project == null ? null : ComputeFinder.find(project, info.getType(), info.getName());
            if (compute == null || elements.contains(info.getElement())) {
                continue;
            }
            elements.add(info.getElement());
            ResultsFrame frame = new ResultsFrame(new ComputeResultsModel(compute), ResultVariable.FLOW,
                    compute.getBasinName(), info.getElement(), info.getElement());
            frames.add(frame);
            frame.showGraph();
            // placed after the graph's own initializer has sized and centred it
            SwingUtilities.invokeLater(() -> frame.setLocation(location));
        }
    }

    @Override
    public void close() {
        for (ResultsFrame frame : frames) {
            frame.dispose();
        }
        frames.clear();
    }
}
