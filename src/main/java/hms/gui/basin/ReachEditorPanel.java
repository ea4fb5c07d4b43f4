package hms.gui.basin;

import hms.Category;
import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Reach;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The base of the reach routing tabs of the element editor. It holds the reach and its basin
 * (whose savePermitted decides whether the fields are editable), builds the first row a tab adds
 * to its layout (the basin name caption in {@code headerPanel}; the basin name and an optional
 * message line in {@code statusPanel}), and carries the {@code disposed} flag that the tab's
 * queued updates check.
 */
@SuppressWarnings("serial")
public abstract class ReachEditorPanel extends BasePanel {

    /** The reach the tab edits. */
    protected Reach element;

    /** The basin of the reach; its savePermitted decides whether the fields are editable. */
    protected final Basin permissions;

    /** Set by the tab's dispose; updates queued before it do nothing once it is set. */
    protected boolean disposed;

    protected JPanel headerPanel;
    protected JPanel statusPanel;
    private JLabel messageLabel;

    protected ReachEditorPanel(Reach element, Basin basin) {
        this.element = element;
        this.permissions = basin;
    }

    /** Builds the first row: the basin name caption, the basin name and the message line. */
    public void buildComponents() {
        Font font = getFont();
        Font bold = new Font(font.getName(), Font.BOLD, font.getSize());
        JLabel caption = new JLabel(Messages.getString("Basin_Name_L"));
        caption.setToolTipText(Messages.getString("Basin_Name_TT"));
        caption.setFont(bold);
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        headerPanel.add(caption);

        JLabel name = new JLabel(permissions.getName());
        name.setFont(bold);
        messageLabel = new JLabel();
        statusPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
        statusPanel.add(name);
        statusPanel.add(messageLabel);
    }

    /** True when the tab's fields for the category differ from the model. */
    public boolean hasChanges(Category category) {
        return false;
    }

    @Override
    public boolean isModified(Category category) {
        return hasChanges(category);
    }

    /** Loads the fields again from the reach. */
    public void refreshFields() {
    }

    @Override
    public void refresh() {
        refreshFields();
    }

    /** Shows a text on the message line; call on the event thread. */
    public void showMessage(String text) {
        setMessage(text);
    }

    void setMessage(String text) {
        if (messageLabel != null) {
            messageLabel.setText(text);
        }
    }
}
