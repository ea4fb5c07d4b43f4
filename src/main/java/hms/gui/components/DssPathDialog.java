/*
 * Shows the record paths of a store file in a single-selection list and hands the chosen one back.
 * The caller sets the folder and the file name, and each of these reloads the list through load;
 * then it sets the target field, whose text is preselected, and the listener. choose writes the
 * selected path into the target and sends "dss_path_selected". close is reached from Cancel, from
 * the window's close button and after every choice, and it sends "dss_path_closed", so a choice
 * produces both events in that order.
 */
package hms.gui.components;

import hec.heclib.dss.HecDssCatalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Lists the record paths of a store file. Choosing one (OK or a double click) writes it into the
 * target field and tells the action listener ("dss_path_selected"); closing tells it
 * "dss_path_closed".
 */
public class DssPathDialog extends JDialog {

    private final DefaultListModel<String> paths = new DefaultListModel<>();
    private final JList<String> list = new JList<>(paths);
    private String directory = "";
    private String fileName = "";
    private PathTextField target;
    private ActionListener listener;

    public DssPathDialog(Component parent, String title, boolean modal) {
        // A parent that is itself a window owns the dialog directly; any other component lends its
        // enclosing window.
        super(parent instanceof Window w ? w : SwingUtilities.getWindowAncestor(parent), title,
                modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    choose();
                }
            }
        });
        // The button captions come from the look and feel's option pane texts.
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> choose());
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> close());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        // The close button does nothing by itself; the window listener routes it through close so
        // that the closed event is sent.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        setSize(520, 360);
    }

    /** The folder a relative file name is read in. */
    public void setDirectory(String directory) {
        // This is never null, so file and load can trim and test it without checks.
        this.directory = directory == null ? "" : directory;
        load();
    }

    /** The store file whose records are listed. */
    public void setDSSFilename(String fileName) {
        this.fileName = fileName == null ? "" : fileName;
        load();
    }

    public void setTargetField(PathTextField target) {
        this.target = target;
        if (target != null) {
            // The text is selected only if the paths are already loaded and contain it; otherwise
            // the list ends with nothing selected, so set the file name before the target.
            list.setSelectedValue(target.getText(), true);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    private File file() {
        File f = new File(fileName.trim());
        // A relative name is resolved in the folder when one is set: run.dss in folder project
        // becomes project/run.dss.
        if (!f.isAbsolute() && !directory.isBlank()) {
            f = new File(directory, fileName.trim());
        }
        return f;
    }

    private void load() {
        // The list is cleared first, so a blank or missing file leaves it empty rather than
        // showing the previous file's paths.
        paths.clear();
        if (fileName.isBlank() || !file().exists()) {
            return;
        }
        HecDssCatalog catalog = new HecDssCatalog(file().getPath());
        try {
            String[] records = catalog.getCatalog(true, null);
            if (records != null) {
                for (String p : records) {
                    paths.addElement(p);
                }
            }
        } finally {
            // The catalog is finished whether or not reading it throws.
            catalog.done();
        }
    }

    private void notifyListener(String command) {
        if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
        }
    }

    private void choose() {
        String chosen = list.getSelectedValue();
        // With nothing selected, the dialog stays open and no event is sent.
        if (chosen == null) {
            return;
        }
        if (target != null) {
            target.setText(chosen);
        }
        notifyListener("dss_path_selected");
        close();
    }

    /** Takes the dialog away. */
    public void close() {
        setVisible(false);
        dispose();
        // The closed event is sent after dispose, so the listener sees the dialog already
        // disposed.
        notifyListener("dss_path_closed");
    }
}
