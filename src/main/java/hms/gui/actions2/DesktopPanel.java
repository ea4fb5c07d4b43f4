package hms.gui.actions2;

import hms.map.MapFrame;
import hms.map.MapView;
import hms.model.ProjectManager;

import java.awt.Component;
import java.awt.Font;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The right side of the main window: the desktop that holds the map, editor, graph and table
 * frames above the message list. The message list shows every message the program reports (they
 * go to the logger "hms", see ErrorProcessor), one a line with its arguments filled in, in the order
 * they came.
 */
public class DesktopPanel extends JSplitPane {
	private final MainFrame mainFrame;
	private final JDesktopPane desktopPane = new JDesktopPane();
	private final JTextArea messageArea = new JTextArea();
	private final JScrollPane messagePanel = new JScrollPane(messageArea);
	private final Handler messageHandler;
	/** Fills a message's pattern with its arguments. */
	private final Formatter formatter = new SimpleFormatter();

	DesktopPanel(ProjectManager projectManager, MainFrame mainFrame) {
		super(JSplitPane.VERTICAL_SPLIT);
		this.mainFrame = mainFrame;
		messageArea.setEditable(false);
		messageArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, messageArea.getFont().getSize()));
		setTopComponent(desktopPane);
		setBottomComponent(messagePanel);
		setResizeWeight(0.8);
		setDividerSize(5);
		messageHandler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record == null || record.getMessage() == null && record.getThrown() == null) {
					return;
				}
				String line = record.getMessage() == null ? String.valueOf(record.getThrown())
						: formatter.formatMessage(record);
				SwingUtilities.invokeLater(() -> addMessage(line));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("hms").addHandler(messageHandler);
	}

	/** The desktop that holds the internal frames. */
	JDesktopPane getDesktopPane() {
		return desktopPane;
	}

	/** The frames on the desktop; none when it is empty. */
	JInternalFrame[] getInternalFrames() {
		return desktopPane.getAllFrames();
	}

	public JInternalFrame[] getFrames() {
		return getInternalFrames();
	}

	/** The selected frame of the desktop; null when none is. */
	JInternalFrame getActiveFrame() {
		return desktopPane.getSelectedFrame();
	}

	/** The view of the map window on the desktop; null when no map is open. */
	MapView getMapPanel() {
		for (JInternalFrame frame : getInternalFrames()) {
			if (frame instanceof MapFrame map) {
				return map.getMapView();
			}
		}
		return null;
	}

	/** The message list (the owner of questions about messages). */
	Component getMessagePanel() {
		return messagePanel;
	}

	void addMessage(String message) {
		messageArea.append(message);
		messageArea.append("\n");
		messageArea.setCaretPosition(messageArea.getDocument().getLength());
	}

	/** View > Clear Messages. */
	void clearMessages() {
		messageArea.setText("");
	}

	/** Shows the latest message and draws the list again. */
	void refreshMessages() {
		messageArea.setCaretPosition(messageArea.getDocument().getLength());
		messagePanel.revalidate();
		messagePanel.repaint();
	}

	/** The message list no longer hears of messages (the window closes). */
	void detach() {
		Logger.getLogger("hms").removeHandler(messageHandler);
	}
}
