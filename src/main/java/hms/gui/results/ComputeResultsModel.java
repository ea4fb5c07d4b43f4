package hms.gui.results;

import hms.gui.ResultsModel;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

/** A compute of the project as the source of a results window: its name and kind. */
public class ComputeResultsModel implements ResultsModel {

    private final ComputeResult compute;

    public ComputeResultsModel(ComputeResult compute) {
        this.compute = compute;
    }

    /** The compute the window shows. */
    public ComputeResult getCompute() {
        return compute;
    }

    @Override
    public String getProjectName() {
        return compute.getName();
    }

    @Override
    public ComponentType getProjectType() {
        return compute.getType();
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getHelpId() {
        return "";
    }

    @Override
    public String getIconName() {
        return "";
    }
}
