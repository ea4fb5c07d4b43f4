package hms.gui.basin;

import hms.Messages;
import hms.gui.ElementChooserDialog;
import hms.gui.widget.SearchableComboBox;
import hms.model.ModelElement;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.data.DataComparators;

import java.awt.Frame;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Tab of the element editor for one basin element. It holds the header rows every element tab
 * starts with (basin name, element name, description, downstream element); a subclass lays them
 * out in {@link #initComponents} after {@link #initHeader}, adds its own rows, and applies its
 * edits in save before calling this one.
 */
public abstract class ElementEditor extends BasePanel implements ComponentEditor {

    protected final BasinElement element;
    protected final Basin basin;

    protected JLabel basinNameLabel;
    protected JTextField basinNameField;
    protected JLabel elementNameLabel;
    protected JTextField elementNameField;
    protected JLabel descriptionLabel;
    protected JTextField descriptionField;
    protected JButton descriptionButton;
    protected JLabel downstreamLabel;
    protected JTextField downstreamField;
    protected JButton downstreamButton;
    /** The downstream element chosen with the button, linked when the tab is saved; null when none was chosen. */
    private BasinElement chosenDownstream;

    protected ElementEditor(BasinElement element, Basin basin) {
        this.element = element;
        this.basin = basin;
    }

    /** Builds the tab's components; subclasses start with {@link #initHeader}. */
    public abstract void initComponents();

    /**
     * Creates the header rows and fills them from the element.
     *
     * @param editableName true when the element name can be typed in the header
     */
    protected void initHeader(boolean editableName) {
        basinNameLabel = new JLabel(Messages.getString("Element_BasinName_L"));
        basinNameLabel.setToolTipText(Messages.getString("Element_BasinName_TT"));
        basinNameField = new JTextField();
        basinNameField.setEditable(false);
        elementNameLabel = new JLabel(Messages.getString("Element_Name_L"));
        elementNameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
        elementNameField = new JTextField();
        elementNameField.setEditable(editableName);
        descriptionLabel = new JLabel(Messages.getString("Element_Description_L"));
        descriptionField = new JTextField();
        descriptionButton = new JButton("...");
        descriptionButton.addActionListener(e -> {
            String text = JOptionPane.showInputDialog(this, descriptionLabel.getText(),
                    descriptionField.getText());
            if (text != null) {
                descriptionField.setText(text);
            }
        });
        downstreamLabel = new JLabel(Messages.getString("Element_Downstream_L"));
        downstreamLabel.setToolTipText(Messages.getString("Element_Downstream_TT"));
        downstreamField = new JTextField();
        downstreamField.setEditable(false);
        downstreamButton = new JButton("...");
        downstreamButton.setToolTipText(Messages.getString("Element_Downstream_Button_TT"));
        downstreamButton.addActionListener(e -> chooseDownstream());
        loadHeader();
    }

    private void loadHeader() {
        if (basinNameField == null) {
            return;
        }
        basinNameField.setText(basin == null ? "" : basin.getName());
        elementNameField.setText(element.getName());
        descriptionField.setText(element instanceof ModelElement m && m.getDescription() != null
                ? m.getDescription() : "");
        BasinElement downstream = element.getDownstreamLink() == null ? null : element.getDownstreamLink().getTo();
        downstreamField.setText(downstream == null
                ? Messages.getString("Element_No_Downstream_Name") : downstream.getName());
    }

    /**
     * Lists the basin's other elements, by name with their descriptions, in the element chooser;
     * the one chosen shows as the downstream element, linked when the tab is saved.
     */
    private void chooseDownstream() {
        SortedMap<String, String> choices = new TreeMap<>(DataComparators.nameOrder());
        for (BasinElement4 other : basin.getElements()) {
            if (other != element) {
                choices.put(other.getName(), other.getDescription() == null ? "" : other.getDescription());
            }
        }
        SearchableComboBox<String> combo = new SearchableComboBox<>(choices.keySet());
        combo.setSelectedItem(downstreamField.getText());
        new ElementChooserDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this),
                ElementChooserDialog.ELEMENTS, combo, choices).open();
        if (choices.containsKey(combo.getSelectedItem())) {
            chosenDownstream = basin.getElement((String) combo.getSelectedItem());
            downstreamField.setText(chosenDownstream.getName());
        }
    }

    /** Reloads the header from the element. */
    @Override
    public void refresh() {
        loadHeader();
    }

    /** Writes the header's description back to the element. */
    public boolean save() {
        if (descriptionField != null && element instanceof ModelElement m) {
            m.setDescription(descriptionField.getText());
        }
        BasinElement before = element.getDownstreamLink() == null ? null : element.getDownstreamLink().getTo();
        BasinElement chosen = chosenDownstream;
        chosenDownstream = null;
        if (chosen != null && chosen != before) {
            // a link the basin refuses (it would close a loop) gives the element its old downstream back
            if (before != null) {
                element.unlink(before);
            }
            if (element.linkTo(chosen, true) != 0 && before != null) {
                element.linkTo(before, true);
            }
            loadHeader();
        }
        return true;
    }

    @Override
    public void dispose() {
    }

    public BasinElement getElement() {
        return this.element;
    }
}
