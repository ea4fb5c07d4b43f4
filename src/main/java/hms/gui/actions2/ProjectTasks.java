package hms.gui.actions2;

import hms.ErrorProcessor;

import java.util.concurrent.Callable;

import javax.swing.SwingWorker;

/**
 * Runs a project task of the File menu (open, save, rename, delete) away from the event thread;
 * the engine tells the main window of the result, and a failure is reported.
 */
final class ProjectTasks {

	private ProjectTasks() {
	}

	static void run(Callable<?> task) {
		new SwingWorker<Object, Object>() {
			@Override
			protected Object doInBackground() throws Exception {
				return task.call();
			}

			@Override
			protected void done() {
				try {
					get();
				} catch (Exception ex) {
					ErrorProcessor.notifyError(ex);
				}
			}
		}.execute();
	}
}
