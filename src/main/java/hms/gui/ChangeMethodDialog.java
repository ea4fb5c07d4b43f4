package hms.gui;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The Parameters > ... > Change dialogs: the method picked here is given to the elements selected
 * in the dialog's list, which lists the selected elements of one kind (subbasins or reaches) of
 * the basin, all of that kind when none is selected; the basin is then marked changed and its
 * listeners are told as of an element's data (the characteristics computed from the geometry
 * stay). Each dialog names the methods offered and how an element takes one.
 */
abstract class ChangeMethodDialog<T> extends JDialog {
	private final BasinModel proxy;
	private final List<String> names;
	private final JComboBox<T> method;

	ChangeMethodDialog(Frame owner, String titleKey, BasinModel proxy, List<?> selections, ElementType kind,
			T[] methods) {
		super(owner, Messages.getString(titleKey), true);
		this.proxy = proxy;
		this.names = elementNames(proxy, selections, kind);
		this.method = new JComboBox<>(methods);
		method.setRenderer(new DefaultListCellRenderer() {
			@Override
			@SuppressWarnings("unchecked")
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
					boolean focus) {
				return super.getListCellRendererComponent(list, value == null ? "" : label((T) value), index, selected,
						focus);
			}
		});
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JPanel top = new JPanel(new BorderLayout(6, 0));
		top.add(new JLabel(Messages.getString("PM_Change_Method_L")), BorderLayout.WEST);
		top.add(method, BorderLayout.CENTER);
		content.add(top, BorderLayout.NORTH);
		// the elements listed start selected; the change is for those still selected on OK
		JList<String> list = new JList<>(names.toArray(new String[0]));
		list.setSelectionInterval(0, names.size() - 1);
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		JButton ok = new JButton(Messages.getString("Global_OK"));
		ok.addActionListener(e -> {
			names.retainAll(list.getSelectedValuesList());
			apply(method.getItemAt(method.getSelectedIndex()));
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

	/** The elements the change is for: the selected ones of the kind, or all of it without a selection. */
	private static List<String> elementNames(BasinModel proxy, List<?> selections, ElementType kind) {
		List<String> result = new ArrayList<>();
		if (proxy == null) {
			return result;
		}
		Basin basin = proxy.getModel();
		try {
			List<BasinElement4> elements = selections == null || selections.isEmpty() ? basin.getElements(kind)
					: basin.getSelectedElements(selections, kind);
			for (BasinElement4 element : elements) {
				result.add(element.getName());
			}
		} finally {
			proxy.release();
		}
		return result;
	}

	/** The text a method is shown by in the list of methods. */
	String label(T value) {
		return value.toString();
	}

	/** The method the element has now; null when it is not of the kind the dialog changes. */
	abstract T current(BasinElement4 element);

	/** Gives the method to the element (only called when it has another one). */
	abstract void set(BasinElement4 element, T newMethod);

	/** Gives the method to the elements listed (those still selected in the list). */
	void apply(T newMethod) {
		if (proxy == null || newMethod == null || names.isEmpty()) {
			return;
		}
		Basin basin = proxy.getModel();
		try {
			for (String name : names) {
				BasinElement4 element = basin.getElement(name);
				if (element != null && current(element) != newMethod) {
					set(element, newMethod);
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
