package hms.gui.basin;

/**
 * Shows a text on a reach tab's message line, run on the event thread; a tab disposed by then
 * is left as it is.
 */
class ShowMessageTask implements Runnable {
    private final ReachEditorPanel panel;
    private final String text;

    ShowMessageTask(ReachEditorPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (!panel.disposed) {
            panel.setMessage(text);
        }
    }
}
