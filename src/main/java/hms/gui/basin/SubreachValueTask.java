package hms.gui.basin;

/** Shows the kinematic wave reach's number of subreaches in its spinner, on the event thread. */
class SubreachValueTask implements Runnable {

    final KinematicReachPanel panel;
    final Integer count;

    SubreachValueTask(KinematicReachPanel panel, Integer count) {
        this.panel = panel;
        this.count = count;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        // the spinner shows 2 to 25 subreaches of a stored count
        panel.subreachSpinner.setValue(Math.max(2, Math.min(25, count)));
    }
}
