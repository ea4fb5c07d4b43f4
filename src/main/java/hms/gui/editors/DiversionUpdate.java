package hms.gui.editors;

/**
 * Event-thread task queued when the inflow diversion's table or the stored tables change: the
 * diversion editor selects the element's table again. It does nothing once the editor is disposed.
 */
class DiversionUpdate implements Runnable {
	final DiversionPanel owner;

	DiversionUpdate(DiversionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}
		owner.refresh();
	}
}
