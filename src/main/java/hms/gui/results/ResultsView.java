package hms.gui.results;

import hms.model.project.Project3;

/**
 * A view of the results of one compute (the project it shows), optionally of one element's
 * series (its name and label): told of the compute's events, it refreshes, shows or hides its
 * results.
 */
public abstract class ResultsView {

    protected Project3 project;
    protected String elementName;
    protected String elementLabel;

    protected ResultsView(Project3 project, String elementName, String elementLabel) {
        this.project = project;
        this.elementName = elementName;
        this.elementLabel = elementLabel;
    }

    public abstract void refreshResults();

    public abstract void displayResults();

    public abstract void hideResults();
}
