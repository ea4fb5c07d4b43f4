package hms.gui.toggle;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel that shows or hides the component it wraps behind a small arrow button: collapsed only
 * the arrow is shown, expanded the component beside it. The arrow flips the state.
 */
public class TogglePanel extends JPanel {

    private final JComponent content;

    private final JButton toggle = new JButton();

    private boolean expanded = true;

    public TogglePanel(JComponent content) {
        super(new BorderLayout());
        this.content = content;
        toggle.setMargin(new Insets(0, 2, 0, 2));
        toggle.setFocusable(false);
        toggle.addActionListener(e -> setExpanded(!expanded));
        add(toggle, BorderLayout.WEST);
        add(content, BorderLayout.CENTER);
        setExpanded(true);
    }

    /** Shows (true) or hides (false) the wrapped component. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        content.setVisible(expanded);
        toggle.setText(expanded ? "\u25C2" : "\u25B8");
        revalidate();
        repaint();
    }

    public boolean isExpanded() {
        return expanded;
    }
}
