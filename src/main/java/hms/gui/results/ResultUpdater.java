package hms.gui.results;

import hms.gui.Refreshable;
import hms.gui.ResultsView;
import hms.model.element.DataSelection;
import hms.model.element.ResultListener;
import hms.model.project.Project2;

/**
 * Keeps a result sheet current: told of each new compute of the sheet's selection, it has the
 * sheet update itself later on the event dispatch thread. release stops it listening.
 */
public class ResultUpdater extends ResultListener implements Refreshable {

    private ResultsView view;

    public ResultUpdater(DataSelection selection, ResultsView view) {
        super(selection);
        this.view = view;
    }

    @Override
    public void onResultChanged(Project2 window, boolean resultLoaded) {
        refresh();
    }

    /** Has the sheet update itself; nothing once released. */
    @Override
    public void refresh() {
        ResultsView v = view;
        if (v != null) {
            v.updateLater();
        }
    }

    public void release() {
        detach();
        view = null;
    }
}
