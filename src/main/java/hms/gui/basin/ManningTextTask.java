package hms.gui.basin;

/** Shows the kinematic wave reach's Manning's n in its field, on the event thread; nothing once the panel is disposed. */
class ManningTextTask implements Runnable {

    final KinematicReachPanel panel;
    final String text;

    ManningTextTask(KinematicReachPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.manningField.setValueText(text);
    }
}
