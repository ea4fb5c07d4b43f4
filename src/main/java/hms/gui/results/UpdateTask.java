package hms.gui.results;

import hms.gui.Refreshable;

/** Refreshes a result sheet on the event dispatch thread, unless it was closed meanwhile (its updater released). */
class UpdateTask implements Runnable {

    private final ResultFrame frame;
    private final Refreshable target;

    UpdateTask(ResultFrame frame, Refreshable target) {
        this.frame = frame;
        this.target = target;
    }

    @Override
    public void run() {
        if (frame.updater != null) {
            target.refresh();
        }
    }
}
