package hms.gui.basin;

import hms.Messages;
import hms.model.ModelElement;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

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
            String text = javax.swing.JOptionPane.showInputDialog(this, descriptionLabel.getText(),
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
        return true;
    }

    @Override
    public void dispose() {
    }

    public BasinElement getElement() {
        return this.element;
    }
}
