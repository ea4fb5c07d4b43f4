package hms.gui;

import hms.Messages;
import hms.fileutil.TaskExecutor;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.tasks.DelineateTask;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Delineate Elements dialog: names the selected basin model and, when accepted, delineates its
 * elements in the background (DelineateTask, with the basin's stored subbasin threshold).
 */
public class DelineateDialog extends JDialog {
	private final Frame owner;
	private final BasinModel basin;

	public DelineateDialog(Frame owner) {
		super(owner, Messages.getString("GS_DelineateElements_L"), true);
		this.owner = owner;
		this.basin = ModelRegistry.getBasin();
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(new JLabel(basin == null ? "" : basin.getName()), BorderLayout.CENTER);
		JButton ok = new JButton(Messages.getString("Global_OK"));
		ok.addActionListener(e -> {
			dispose();
			delineate();
		});
		JButton cancel = new JButton(Messages.getString("Global_Cancel"));
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
	}

	/** Shows the dialog over its owner; nothing when no basin model is selected. */
	public void run() {
		if (basin == null) {
			return;
		}
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/** Delineates the basin's elements in the background. */
	void delineate() {
		DelineateTask task = new DelineateTask(owner);
		task.setBasin(basin);
		TaskExecutor.execute(task);
	}
}
