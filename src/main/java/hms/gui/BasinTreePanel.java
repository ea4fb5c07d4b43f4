package hms.gui;

import hms.Messages;
import hms.model.basin.BasinModel;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The line under a basin-wide parameter table that names the basin model the table shows
 * (001 calls it BasinSummaryPanel).
 */
public class BasinTreePanel extends JPanel {

    public BasinTreePanel(BasinModel basin) {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(new JLabel(Messages.get("Global_Print_Basin")));
        add(new JLabel(basin.getName()));
    }
}
