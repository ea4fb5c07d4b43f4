/*
 * Relays project events to a ResultsView only when they concern the project that owner shows,
 * matching by analysis type and by name through DataComparators.comparator(). Series toggles must
 * also match owner's element name and label. Matching refresh events call refreshResults on
 * target, and matching toggles show or hide its results. After release clears target, or while
 * owner has no project, a matching check or call raises a NullPointerException that the handlers
 * catch, so such events are ignored.
 */
package hms.gui.results;

import hms.core.ProjectListenerBase;
import hms.core.ResultsContext;
import hms.model.data.DataComparators;
import hms.model.project.Project3;

// A project event listener object for use in ResultsView
class ResultsProjectListener extends ProjectListenerBase {
    /**
     * Cleared by release; owner stays set.
     */
    private ResultsView target;
    final ResultsView owner;

    public ResultsProjectListener(ResultsView owner, ResultsContext context, ResultsView target) {
        super(context);
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void release() {
        super.release();
        target = null;
    }

    @Override
    public void onProjectRefresh(Project3 project) {
        try {
            // Type is compared first, so a null project on owner fails here and is caught before
            // any name comparison.
            if (owner.project.getType().equals(project.getType()) &&
                DataComparators.comparator().equals(owner.project.getName(), project.getName())
            ) {
                target.refreshResults();
            }
        }
        catch (NullPointerException ex) {}
    }

    @Override
    public void onProjectToggle(Project3 project, boolean isShowing) {
        try {
            if (owner.project.getType().equals(project.getType()) &&
                DataComparators.comparator().equals(owner.project.getName(), project.getName())
            ) {
                // isShowing alone chooses between displaying and hiding.
                if (isShowing) target.displayResults();
                else target.hideResults();
            }
        }
        catch (NullPointerException ex) {}
    }

    @Override
    public void onSeriesToggle(Project3 project, String name, String label, boolean isShowing) {
        try { // any of these objects may be null
            if (owner.project.getType().equals(project.getType()) &&
                DataComparators.comparator().equals(owner.project.getName(), project.getName()) &&
                DataComparators.comparator().equals(owner.elementName, name) &&
                DataComparators.comparator().equals(owner.elementLabel, label)
            ) {
                if (isShowing) target.displayResults();
                else target.hideResults();
            }
        }
        catch (NullPointerException ex) {}
    }
}
