/*
 * Shows a given text in the panel's message label, doing nothing if the panel has already been
 * disposed.
 */
package hms.gui.basin;

class SetLabelTextTask implements Runnable {

    final String text;
    final ParameterEntryPanel form;

    SetLabelTextTask(ParameterEntryPanel form, String text) {

        this.form = form;
        this.text = text;
    }

    @Override
    public void run() {
        if (form.disposed) {
            return;
        }
        form.messageLabel.setText(text);
    }
}
