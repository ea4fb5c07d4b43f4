package hms.gui.basin;

/** Shows the kinematic wave reach's slope in its field, on the event thread; nothing once the panel is disposed. */
class SlopeTextTask implements Runnable {

    final KinematicReachPanel panel;
    final String text;

    SlopeTextTask(KinematicReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.slopeField.setValueText(text);
    }
}
