/*
 * Fills a plain JComboBox, not the searchable widget, with the toString text of every GuiOption
 * value, in declaration order.
 */
package hms.gui.combo;

import hms.gui.GuiOption;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class GuiOptionComboBox extends JComboBox<String> {

    public GuiOptionComboBox() {
        super();
        String [] methodNames = Arrays.stream(GuiOption.values())
                .map(GuiOption::toString)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(methodNames));
    }

}
