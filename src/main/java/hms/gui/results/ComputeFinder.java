package hms.gui.results;

import hms.model.Project;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

/**
 * The compute of a project that a result sheet shows, found by kind and name: a simulation run, or
 * an optimization trial, forecast, depth-area or uncertainty analysis once it has results. A
 * trial, a depth-area and an uncertainty analysis compute their simulation run, whose basin then
 * holds what they computed; a forecast computes its own window of its basin.
 */
public final class ComputeFinder {

    private ComputeFinder() {
    }

    /** The compute of that kind and name; null when the project has none, or (not a run) it has no results yet. */
    public static ComputeResult find(Project project, ComponentType type, String name) {
        ComputeResult compute = named(project, type, name);
        return compute != null && (type == ComponentType.RUN || compute.hasResults()) ? compute : null;
    }

    /** The compute of that kind and name, with results or not; null when the project has none. */
    public static ComputeResult named(Project project, ComponentType type, String name) {
        ComputeResult compute;
        switch (type) {
            case RUN:
                compute = project.getRunManager().getRun(name);
                break;
            case TRIAL:
                compute = project.getOptimizationManager().getOptimization(name);
                break;
            case FORECAST:
                compute = project.getForecastManager().getForecast(name);
                break;
            case DEPTH_AREA:
                compute = project.getDepthAreaAnalysisManager().getAnalysis(name, false);
                break;
            case MONTE_CARLO:
                compute = project.getMonteCarloManager().getAnalysis(name);
                break;
            default:
                return null;
        }
        return compute;
    }
}
