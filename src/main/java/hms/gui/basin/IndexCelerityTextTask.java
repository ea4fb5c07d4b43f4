package hms.gui.basin;

/** Shows the kinematic wave reach's index celerity in its field, on the event thread; nothing once the panel is disposed. */
class IndexCelerityTextTask implements Runnable {

    final KinematicReachPanel panel;
    final String text;

    IndexCelerityTextTask(KinematicReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.celerityField.setValueText(text);
    }
}
