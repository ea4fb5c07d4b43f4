package hms.gui.diameter;

/**
 * Shared by a method editor and the main window: the window keeps it while the editor is open,
 * and asks it to close the editor (when the project closes); it forgets the editor once closed.
 */
public class ModelDialogListener {

	private ModelDialog dialog;

	public ModelDialogListener(ModelDialog dialog) {
		this.dialog = dialog;
	}

	/** The open editor, or null once it closed. */
	public ModelDialog getDialog() {
		return dialog;
	}

	public boolean isOpen() {
		return dialog != null;
	}

	/** Closes the editor if it is still open. */
	public void close() {
		ModelDialog d = dialog;
		if (d != null) {
			d.dispose();
		}
	}

	void dialogClosed(ModelDialog closed) {
		if (closed == dialog) {
			dialog = null;
		}
	}
}
