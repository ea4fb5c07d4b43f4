package hms.gui.basin;

/** Shows the kinematic wave reach's index flow in its field, on the event thread; nothing once the panel is disposed. */
class IndexFlowTextTask implements Runnable {

    final KinematicReachPanel panel;
    final String text;

    IndexFlowTextTask(KinematicReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.flowField.setValueText(text);
    }
}
