package hms.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A dialog that lists messages, one a line, with a close button. Messages can be added while it
 * is shown, from any thread; the list scrolls to the newest.
 */
public class MessageDialog extends JDialog {

    private final JTextArea area = new JTextArea(15, 60);

    public MessageDialog() {
        super((Window) null);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton close = new JButton(UIManager.getString("OptionPane.okButtonText"));
        close.addActionListener(e -> dispose());
        buttons.add(close);
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(new JScrollPane(area), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    public MessageDialog(List<String> messages) {
        this();
        for (String m : messages) {
            append(m);
        }
    }

    private void append(String message) {
        if (area.getDocument().getLength() > 0) {
            area.append("\n");
        }
        area.append(message == null ? "" : message);
        area.setCaretPosition(area.getDocument().getLength());
    }

    /** Adds a message at the end. */
    public void addMessage(String message) {
        if (SwingUtilities.isEventDispatchThread()) {
            append(message);
        } else {
            SwingUtilities.invokeLater(() -> append(message));
        }
    }

    /** The messages shown, one a line. */
    public String getMessages() {
        return area.getText();
    }
}
