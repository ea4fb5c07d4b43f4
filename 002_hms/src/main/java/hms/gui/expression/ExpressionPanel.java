/*
 * Panel where an expression is composed: a row of field and token pickers sits above a label
 * showing the target field, with a text area below. Each picker reports insertions as "InputArea"
 * property changes, and their text goes into the area at the caret; getExpression returns whatever
 * the area holds.
 */
package hms.gui.expression;

import hms.model.element.ElementType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class ExpressionPanel extends JPanel {

    private JTextArea textArea;
    private JLabel label;
    private ElementType elementType;

    ExpressionPanel(ElementType elementType) {
        this.elementType = elementType;

        setLayout(new BorderLayout());

        // The text area is built first so its field is set before the input row attaches listeners
        // that insert into it.
        JPanel textAreaPanel = buildTextAreaRow();
        JPanel labelPanel = buildLabelRow();
        JPanel inputPanel = buildInputRow();

        JPanel el = new JPanel();
        el.setLayout(new BoxLayout(el, BoxLayout.PAGE_AXIS));
        el.add(inputPanel);
        el.add(labelPanel);

        add(el, BorderLayout.NORTH);
        add(textAreaPanel, BorderLayout.CENTER);
    }

    private JPanel buildInputRow() {
        final JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.X_AXIS));

        JPanel fields = new FieldsPanel(elementType);
        fields.addPropertyChangeListener( e -> {
            // Components report all their bound property changes to such listeners, so only
            // "InputArea" events with a String value are inserted; the text goes in at the caret,
            // not at the end.
            if (e.getPropertyName().equals("InputArea") && e.getNewValue() instanceof String) {
                textArea.insert(e.getNewValue().toString(), textArea.getCaretPosition());
            }
        });
        inputPanel.add(fields);

        // filler
        inputPanel.add(Box.createHorizontalStrut(25));

        JPanel tokens = new TokensPanel();
        tokens.addPropertyChangeListener(e->{
            if (e.getPropertyName().equals("InputArea") && e.getNewValue() instanceof String) {
                textArea.insert(e.getNewValue().toString(), textArea.getCaretPosition());
            }
        });
        inputPanel.add(tokens);

        return inputPanel;
    }

    private JPanel buildLabelRow() {
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        label = new JLabel();
        labelPanel.add(label);
        labelPanel.add(new JLabel(""));
        return labelPanel;
    }

    /**
     * Build the bottom area of the panel which is the Text Area for defining the expressions.
     */
    private JPanel buildTextAreaRow() {
        JPanel textAreaPanel = new JPanel();
        textAreaPanel.setLayout(new BorderLayout());

        // Eight rows high; zero columns leaves the width to the layout. The label font replaces
        // the text area's default font.
        textArea = new JTextArea(8, 0);
        textArea.setFont(new JLabel("").getFont());
        textArea.setLineWrap(true);
        // A zero-width outer line, a one-pixel light gray line and two pixels of padding around
        // the text.
        Border outer = BorderFactory.createLineBorder(this.getBackground(), 0);
        Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1);
        Border padding = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        CompoundBorder out = BorderFactory.createCompoundBorder(outer, border);
        textArea.setBorder(BorderFactory.createCompoundBorder(out, padding));
        textAreaPanel.add(textArea, BorderLayout.CENTER);
        return textAreaPanel;
    }

    /**
     * The expression to calculate.
     */
    public String getExpression() {
        // Returns the raw text, untrimmed and possibly empty.
        return textArea.getText();
    }

    public void setFieldName(String field) {
        // Shows the target as, for example, "Flow ="; a null field shows "null =".
        label.setText(String.format("%s =", field));
    }
}
