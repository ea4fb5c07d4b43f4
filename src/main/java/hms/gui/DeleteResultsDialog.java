/*
 * Lists the open project's simulation runs in a multi-select list. Delete asks for confirmation,
 * then submits one background task through TaskExecutor.submitSingle that looks up each selected
 * run by name and deletes its results. The task returns 0 on success; on a RuntimeException it
 * reports the error through ErrorProcessor and returns -1. The Future of the last confirmed delete
 * is kept for deleted().
 */
package hms.gui;

import hms.ErrorProcessor;
import hms.Messages;
import hms.fileutil.TaskExecutor;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.Run;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Tools > Delete Results: the project's simulation runs are listed; the results of the runs
 * selected (their records in the run's store) are deleted away from the event thread, after the
 * user confirms.
 */
public class DeleteResultsDialog extends BaseDialog {
	private final JList<String> list;
	private Future<?> deleted;

	public DeleteResultsDialog(Frame owner) {
		super(owner);
		setTitle(Messages.getString("TM_Delete_L"));
		setModal(false);
		// The names are read once, here, so runs created while the dialog is open are not listed.
		list = new JList<>(ComponentManagerDialog.computeNames(ModelRegistry.getProject(), ComponentType.RUN)
				.toArray(new String[0]));
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JButton delete = new JButton(Messages.getString("CM_Manager_Delete"));
		delete.addActionListener(e -> deleteSelected());
		JButton close = new JButton(Messages.getString("CM_Manager_Close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(delete);
		buttons.add(close);
		JPanel root = new JPanel(new BorderLayout(6, 6));
		root.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		root.add(new JScrollPane(list), BorderLayout.CENTER);
		root.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(root);
		setSize(360, 300);
		setLocationRelativeTo(owner);
	}

	private void deleteSelected() {
		// The names are captured on the event thread before the task is submitted, so clearing the
		// selection afterwards does not change what gets deleted.
		List<String> names = list.getSelectedValuesList();
		Project project = ModelRegistry.getProject();
		if (names.isEmpty() || project == null) {
			return;
		}
		int answer = JOptionPane.showConfirmDialog(this, Messages.getString("TM_Delete_Confirm"), getTitle(),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Any answer but Yes, including closing the confirmation box, deletes nothing.
		if (answer != JOptionPane.YES_OPTION) {
			return;
		}
		deleted = TaskExecutor.submitSingle(() -> {
			try {
				for (String name : names) {
					Run run = project.getRunManager().getRun(name);
					// A selected name with no run (null) is skipped.
					if (run != null) {
						run.deleteResults();
					}
				}
				return 0;
			} catch (RuntimeException ex) {
				ErrorProcessor.notifyError(ex);
				return -1;
			}
		});
		list.clearSelection();
	}

	/** The delete given by the last confirmed Delete; null before. */
	Future<?> deleted() {
		return deleted;
	}
}
