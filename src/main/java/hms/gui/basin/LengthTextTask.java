package hms.gui.basin;

/** Shows the kinematic wave reach's length in its field, on the event thread; nothing once the panel is disposed. */
class LengthTextTask implements Runnable {

    final KinematicReachPanel panel;
    final String text;

    LengthTextTask(KinematicReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.lengthField.setValueText(text);
    }
}
