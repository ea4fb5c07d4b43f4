package hms.gui.basin;

/** Shows the kinematic wave reach's invert in its field, on the event thread; nothing once the panel is disposed. */
class InvertTextTask implements Runnable {

    final KinematicReachPanel panel;
    final String text;

    InvertTextTask(KinematicReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.invertField.setValueText(text);
    }
}
