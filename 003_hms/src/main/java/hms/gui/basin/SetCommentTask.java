/*
 * Puts a given comment into the panel's comment field as its saved text, unless the panel has
 * already been disposed.
 */
package hms.gui.basin;

class SetCommentTask implements Runnable {

    final String value;
    final ParameterEntryPanel form;

    SetCommentTask(ParameterEntryPanel form, String value) {

        this.form = form;
        this.value = value;
    }

    @Override
    public void run() {
        if (form.disposed) {
            return;
        }
        form.commentField.setSavedText(value);
    }
}
