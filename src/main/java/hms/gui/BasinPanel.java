package hms.gui;

import hms.Messages;
import hms.model.basin.BasinModel;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A row naming the basin model a dialog works on (its label, then the model's name). release lets
 * go of the basin model when the dialog closes.
 */
public class BasinPanel extends JPanel {

	private BasinModel basin;
	private final JLabel nameLabel;

	public BasinPanel(BasinModel basin) {
		this.basin = basin;
		setLayout(new FlowLayout(FlowLayout.LEADING));
		add(new JLabel(Messages.get("Basin_Name_L")));
		nameLabel = new JLabel(basin == null ? "" : basin.getName());
		add(nameLabel);
	}

	/** The basin model named; null after release. */
	public BasinModel getBasin() {
		return basin;
	}

	/** The dialog closes: the panel no longer holds the basin model. */
	public void release() {
		basin = null;
	}
}
