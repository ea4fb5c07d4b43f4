package hms.gui.expression;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Buttons of the operators of an expression (evaluated as Python arithmetic); a pressed button is
 * reported as an "InputArea" property change carrying its token.
 */
class TokensPanel extends JPanel {

    private static final String[] TOKENS = {"+", "-", "*", "/", "**", "(", ")"};

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    TokensPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        for (String token : TOKENS) {
            JButton button = new JButton(token);
            button.addActionListener(e -> changes.firePropertyChange("InputArea", null, token));
            add(button);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Called by JPanel's constructor before the support exists.
        if (changes != null) {
            changes.addPropertyChangeListener(listener);
        }
    }
}
