package hms.gui.diameter;

import hms.Hms;
import hms.Messages;
import hms.model.ComponentType;
import hms.model.ModelCategory;
import hms.model.Project;
import hms.model.basin.BasinModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The editor of one method of a basin model, opened by the main window for the elements that
 * were selected when it was asked for; it lists them under the basin's name. It shows itself
 * when built; the listener it is given hears when it closes.
 */
public abstract class ModelDialog extends JDialog {

	protected final Project project;
	protected final BasinModel basin;
	protected final ModelCategory method;
	/** The element names selected when the editor was opened. */
	protected final List<String> selectedElements = new ArrayList<>();
	protected final JTable table;
	protected volatile boolean disposed;
	private ModelDialogListener modelDialogListener;
	/** The method's table of the basin's elements, in place of the name list (see showTable). */
	protected hms.gui.basin.currentRecord methodTable;

	protected ModelDialog(Project project, BasinModel basin, List childFiles, boolean modal, ModelCategory method) {
		super(Hms.hmsFrame(), method.getDisplayName() + " - " + basin.getName(), modal);
		this.project = project;
		this.basin = basin;
		this.method = method;
		if (childFiles != null) {
			for (Object o : childFiles) {
				selectedElements.add(String.valueOf(o));
			}
		}
		DefaultTableModel model = new DefaultTableModel(new Object[] {basin.getName()}, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (String name : selectedElements) {
			model.addRow(new Object[] {name});
		}
		table = new JTable(model);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(getOwner());
		if (modal) {
			SwingUtilities.invokeLater(() -> setVisible(true));
		} else {
			setVisible(true);
		}
	}

	/** An Apply button under the table, which writes the edited rows to the elements. */
	protected void addApply(Runnable apply) {
		JButton button = new JButton(Messages.get("Global_Apply"));
		button.addActionListener(e -> apply.run());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Shows the table the basin table window has for the method (001 BasinFrame's table models)
	 * in place of the name list, with an Apply that writes the edited rows to the elements.
	 */
	protected void showTable() {
		if (disposed) {
			return;
		}
		methodTable = hms.gui.basin.currentRecord.of(basin.acquire(), (ComponentType) method, selectedElements);
		getContentPane().removeAll();
		getContentPane().add(methodTable.getView(), BorderLayout.CENTER);
		addApply(methodTable::apply);
		pack();
	}

	public ModelCategory getMethod() {
		return method;
	}

	public BasinModel getBasin() {
		return basin;
	}

	public void setModelDialogListener(ModelDialogListener modelDialogListener) {
		this.modelDialogListener = modelDialogListener;
	}

	@Override
	public void dispose() {
		disposed = true;
		super.dispose();
		if (methodTable != null) {
			methodTable.release();
			methodTable = null;
			basin.release();
		}
		if (modelDialogListener != null) {
			modelDialogListener.dialogClosed(this);
		}
	}
}
