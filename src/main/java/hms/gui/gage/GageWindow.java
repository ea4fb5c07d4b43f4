package hms.gui.gage;

import hms.Hms;
import hms.Messages;
import hms.model.data.DataGage;
import hec.heclib.util.HecTime;

import java.awt.Frame;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The window that creates a time window of a gage (the gage popup's Create Time-Window entry):
 * the user gives its start and end date and time, which the gage's active data variant then
 * holds and the gage's explorer node lists.
 */
public class GageWindow extends JDialog {

    private static final Logger logger = Logger.getLogger(GageWindow.class.getName());

    private final DataGage gage;
    private final JTextField start = new JTextField();
    private final JTextField end = new JTextField();
    private final JOptionPane pane;

    public GageWindow(Frame owner, DataGage gage) {
        super(owner, Messages.getString("PE1_Popup_Gage_CreateWindow"), true);
        this.gage = gage;
        Object[] fields = {Messages.getString("PE1_TimeWindow_Start"), start, Messages.getString("PE1_TimeWindow_End"), end};
        pane = new JOptionPane(fields, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
            if (isVisible() && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                setVisible(false);
            }
        });
        getContentPane().add(pane);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /** Shows the window; on OK a valid window (end after start) is added to the gage. */
    public void display() {
        setVisible(true);
        Object value = pane.getValue();
        dispose();
        if (!(value instanceof Integer option) || option != JOptionPane.OK_OPTION) {
            return;
        }
        HecTime startTime = new HecTime(start.getText().trim());
        HecTime endTime = new HecTime(end.getText().trim());
        if (!startTime.isDefined() || !endTime.isDefined() || !endTime.greaterThan(startTime)) {
            logger.log(Level.WARNING, "time window {0} - {1} not valid", new Object[] {start.getText(), end.getText()});
            return;
        }
        if (!gage.getDataSourceInfo().addTimeWindow(startTime, endTime)) {
            logger.log(Level.WARNING, "time window not added to gage {0}", gage.getName());
        } else {
            // the gage's node lists its time windows
            Hms.hmsFrame().getExplorer().reload();
        }
    }
}
