package hms.gui;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.mesh.TransformMethod;
import hms.model.element.ElementType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Parameters > Transform > Change: the transform method picked here is given to the selected
 * subbasins of the basin (all of its subbasins when none is selected); the basin is then marked
 * changed and its listeners are told as of an element's data (the characteristics stay).
 */
public class ChangeTransformDialog extends JDialog {
	/** The methods a subbasin can be given here. */
	private static final TransformMethod[] METHODS = { TransformMethod.CLARK, TransformMethod.KINEMATIC_WAVE,
			TransformMethod.MOD_CLARK, TransformMethod.SCS_TRANSFORM, TransformMethod.SNYDER,
			TransformMethod.S_GRAPH_TRANSFORM, TransformMethod.TABULAR_TRANSFORM };

	private final BasinModel proxy;
	private final List<String> names;
	private final JComboBox<TransformMethod> method = new JComboBox<>(METHODS);

	public ChangeTransformDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, Messages.getString("PM_Change_SubbasinTransform_L"), true);
		this.proxy = proxy;
		this.names = subbasinNames(proxy, selections);
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JPanel top = new JPanel(new BorderLayout(6, 0));
		top.add(new JLabel(Messages.getString("PM_Change_Method_L")), BorderLayout.WEST);
		top.add(method, BorderLayout.CENTER);
		content.add(top, BorderLayout.NORTH);
		content.add(new JScrollPane(new JList<>(names.toArray(new String[0]))), BorderLayout.CENTER);
		JButton ok = new JButton(Messages.getString("Global_OK"));
		ok.addActionListener(e -> {
			apply((TransformMethod) method.getSelectedItem());
			dispose();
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

	/** The subbasins the change is for: the selected ones, or all without a selection. */
	private static List<String> subbasinNames(BasinModel proxy, List<?> selections) {
		List<String> result = new ArrayList<>();
		if (proxy == null) {
			return result;
		}
		Basin basin = proxy.getModel();
		try {
			List<BasinElement4> subbasins = selections == null || selections.isEmpty()
					? basin.getElements(ElementType.SUBBASIN)
					: basin.getSelectedElements(selections, ElementType.SUBBASIN);
			for (BasinElement4 element : subbasins) {
				result.add(element.getName());
			}
		} finally {
			proxy.release();
		}
		return result;
	}

	/** Gives the method to the subbasins listed. */
	void apply(TransformMethod newMethod) {
		if (proxy == null || newMethod == null || names.isEmpty()) {
			return;
		}
		Basin basin = proxy.getModel();
		try {
			for (String name : names) {
				BasinElement4 element = basin.getElement(name);
				if (element instanceof Subbasin2 subbasin && subbasin.getTransformMethod() != newMethod) {
					subbasin.setTransformMethod(newMethod);
				}
			}
			basin.componentDataModified();
		} finally {
			proxy.release();
		}
	}

	/** Lays the dialog out over its owner and shows it. */
	public void display() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
}
