package hms.gui.basin;

/** Shows the spinner's starting count when the kinematic wave reach has no number of subreaches. */
class SubreachDefaultTask implements Runnable {

    final KinematicReachPanel panel;
    final Integer count;

    SubreachDefaultTask(KinematicReachPanel panel, Integer count) {
        this.panel = panel;
        this.count = count;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.subreachSpinner.setValue(count);
    }
}
