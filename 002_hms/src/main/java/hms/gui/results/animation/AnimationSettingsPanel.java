package hms.gui.results.animation;

import hms.Messages;
import hms.map.color.ColorManagerType;
import hms.map.spatial.animation.AnimationSettings;
import hms.map.util.TooltipText;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatter;

import rma.swing.RmaJDecimalField;

/**
 * The Animation settings panel takes up the whole dialog. It has three parts.<br>
 * At the top is a button to invoke the ColorRampDialog that allow you to set a custom
 * ColorRampManager.<br>
 * Below are the controls applying to the ColorRamp and the animation:<br>
 * the minimum and maximum displayed, the FrameRate and the loop option.<br>
 * At the bottom are two buttons Apply and Close.<br>
 */
public class AnimationSettingsPanel extends JPanel {
    JCheckBox loopCheckBox = new JCheckBox(Messages.getString("AnimationSettingsLoop"));
    private JButton colorRampButton = new JButton(Messages.getString("AnimationSettingsColorRamp"));
    /**
     * The frame rate defaults to 24 and ranges from 1 to 100 in steps of 1.
     */
    JSpinner frameRateSpinner = new JSpinner(new SpinnerNumberModel(24, 1, 100, 1));

    RmaJDecimalField minValueField = new RmaJDecimalField();
    RmaJDecimalField maxValueField = new RmaJDecimalField();

    private JLabel minLabel = new JLabel(Messages.getString("AnimationSettingsMinValue"));
    private JLabel maxLabel = new JLabel(Messages.getString("AnimationSettingsMaxValue"));
    private JLabel frameRateLabel = new JLabel(Messages.getString("AnimationSettingsFrameRate"));

    /**
     * Once set true it stays true. Changing a value back does not clear it.
     */
    boolean modified = false;
    JButton applyButton = new JButton(Messages.getString("AnimationSettingsApply"));
    private JButton closeButton = new JButton(Messages.getString("AnimationSettingsClose"));

    AnimationSettings settings;
    JDialog dialog;

    /**
     * Construct an animation settings panel to alter the values in the provided
     * AnimationSettings.
     * 
     * @param owner The dialog hosting this panel
     * @param settings An object containing initial values for the animation settings
     */
    public AnimationSettingsPanel(JDialog owner, AnimationSettings settings) {
        super(new GridBagLayout());
        this.dialog = owner;

        this.settings = settings;

        this.buildLayout();
        this.addListeners();
        this.updateToolTips();

        // Loading values fires the field listeners and updateEnabledState, which enables apply.
        // Apply is therefore disabled last, so the dialog opens with nothing to apply.
        this.loadValues();
        this.applyButton.setEnabled(false);
    }

    /* Install the appropriate tool tip text on the components */

    private void updateToolTips() {
        this.colorRampButton.setToolTipText(TooltipText.format(new String[] {Messages.getString("AnimationSettingsColorRampToolTip1"), Messages.getString("AnimationSettingsColorRampToolTip2")}));

        String minVal = TooltipText.format(new String[] {Messages.getString("AnimationSettingsMinValToolTip1"), Messages.getString("AnimationSettingsMinValToolTip2")});

        this.minLabel.setToolTipText(minVal);
        this.minValueField.setToolTipText(minVal);

        String maxVal = TooltipText.format(new String[] {Messages.getString("AnimationSettingsMaxValToolTip1"), Messages.getString("AnimationSettingsMaxValToolTip2")});

        this.maxLabel.setToolTipText(maxVal);
        this.maxValueField.setToolTipText(maxVal);

        String frameRateLabel = Messages.getString("AnimationSettingsFrameRateToolTip");
        this.frameRateLabel.setToolTipText(frameRateLabel);
        this.frameRateSpinner.setToolTipText(frameRateLabel);

        this.loopCheckBox.setToolTipText(Messages.getString("AnimationSettingsLoopToolTip"));

    }

    /** Load the values into the controls of the widget. */
    private void loadValues() {
        this.updateEnabledState();
        this.loopCheckBox.setSelected(this.settings.isLoopPlay());
        this.frameRateSpinner.setValue(this.settings.getFrameRate());

        this.minValueField.setValue(this.settings.getMinValue());
        this.maxValueField.setValue(this.settings.getMaxValue());

    }

    /**
     * Install components into the panel layout
     */
    private void buildLayout() {
        // Two-column grid. Labels go in column 0 and editors in column 1, on rows 1 to 3. The
        // color ramp button and the button panel span both columns.
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(5, 5, 0, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(this.colorRampButton, c);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        this.add(this.minLabel, c);
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(this.minValueField, c);

        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        this.add(this.maxLabel, c);
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(this.maxValueField, c);

        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        this.add(this.frameRateLabel, c);
        c.gridx = 1;
        c.gridy = 3;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(this.frameRateSpinner, c);

        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(this.loopCheckBox, c);

        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Insets are cleared for the button panel because each inner button carries its own.
        c.insets = new Insets(0, 0, 0, 0);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        this.add(buttonPanel, c);

        GridBagConstraints c2 = new GridBagConstraints();
        c2.insets = new Insets(5, 0, 5, 5);
        c2.gridx = 0;
        c2.gridy = 0;
        c2.gridwidth = 1;
        c2.anchor = GridBagConstraints.EAST;
        c2.fill = GridBagConstraints.NONE;
        buttonPanel.add(this.applyButton, c2);

        c2.gridx = 1;
        c2.gridy = 0;
        c2.gridwidth = 1;
        c2.anchor = GridBagConstraints.EAST;
        c2.fill = GridBagConstraints.NONE;
        buttonPanel.add(this.closeButton, c2);
    }

    /** Called on initialization, at times when the CMG could possibly change, perform range checks */
    final void updateEnabledState() {
        /* Check if the color manager is not absolute */
        boolean custom = this.settings.getColorManager() == null;

        if (!custom) {
            custom = !ColorManagerType.ABSOLUTE.equals(this.settings.getColorManager().getScale().getType());
        }

        /* Enable the min field if not absolute, the lower bound is open or the lowest value is infinite */
        this.minValueField.setEnabled(custom || this.settings.getColorManager().getScale().isMinOpen()
                || Double.isInfinite(this.settings.getColorManager().getScale().getValues().firstEntry().getValue()));

        /* Same for upper bound */
        this.maxValueField.setEnabled(custom || this.settings.getColorManager().getScale().isMaxOpen()
                || Double.isInfinite(this.settings.getColorManager().getScale().getValues().lastEntry().getValue()));

        // Apply is always enabled here, even if the values match the settings.
        this.applyButton.setEnabled(true);
    }

    /** Add listeners to the components */
    private void addListeners() {
        /* Add the listener for the colorRampButton. Open the ColorRampDialog. */
        this.colorRampButton.addActionListener(new ColorRampListener(this));

        this.loopCheckBox.addActionListener(new LoopCheckListener(this));

        /*
         * Set the spinner to commit on valid edit to promptly enable the apply button when a value
         * changes
         */
        DefaultFormatter format = (DefaultFormatter) ((JFormattedTextField) this.frameRateSpinner.getEditor().getComponent(0)).getFormatter();
        format.setCommitsOnValidEdit(true);
        this.frameRateSpinner.addChangeListener(new FrameRateListener(this));

        /*
         * Implement a document listener to know the instant the text in a field is altered
         * Implement a focus listener to compensate for the field being replace by another method
         * such as the apply button
         */
        this.minValueField.getDocument().addDocumentListener(new MinValueDocListener(this));
        // Focus loss rechecks the value in case it was changed without a document edit.
        this.minValueField.addFocusListener(new MinValueFocusListener(this));
        this.maxValueField.getDocument().addDocumentListener(new MaxValueDocListener(this));
        this.maxValueField.addFocusListener(new MaxValueFocusListener(this));

        /* Save the settings to the xml file and disable the button */
        this.applyButton.addActionListener(new ApplyListener(this));

        /* Hide the dialog */
        this.closeButton.addActionListener(new CloseListener(this));
    }

    /**
     * Called when the maxValueField changes. Whether by focus lost (by another method) or changed
     * by text string editing. This enables the button, and sets the panel to modified if the max
     * value has changed.
     */
    final void onMaxChanged() {
        double value = this.maxValueField.getValue();
        // Apply follows this field's and the min field's comparison with the saved values.
        // modified only ever turns on here.
        boolean changed = value != this.settings.getMaxValue();
        this.applyButton.setEnabled(changed || this.minValueField.getValue() != this.settings.getMinValue());
        this.modified |= changed;
    }

    /**
     * Called when the minValueField changes. Whether by focus lost (by another method) or changed
     * by text string editing. This enables the button, and sets the panel to modified if the min
     * value has changed.
     */
    final void onMinChanged() {
        double value = this.minValueField.getValue();
        // Apply follows this field's and the max field's comparison with the saved values.
        // modified only ever turns on here.
        boolean changed = value != this.settings.getMinValue();
        this.applyButton.setEnabled(changed || this.maxValueField.getValue() != this.settings.getMaxValue());
        this.modified |= changed;
    }

    /**
     * Returns true if this panel was used to change the value.
     * 
     * @return True if a ColorRampManager was used, or the Min or Max values were changed
     */
    public boolean isModified() {
        return this.modified;
    }
}
