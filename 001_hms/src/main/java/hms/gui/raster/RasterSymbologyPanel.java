/*
 * Builds the raster symbology side panel and switches its rows between a Stretch mode and
 * method-driven classification layouts. Callers register classification methods with addMethod,
 * and each method brings its own row visibility and editability. Choosing a mode or method
 * rebuilds the grid in contentPanel through rebuildLayout and setControlsEnabled. User edits leave
 * the panel only as property-change events named by localized action strings through fireAction,
 * and outside code reads the settings back through the getters. Min and max values are shown with
 * the precision last passed to setPrecision and are parsed back as floats, with NaN marking text
 * that does not parse.
 */
package hms.gui.raster;

import hms.Messages;
import hms.gui.combo.ColorSchemeComboBox;
import hms.gui.toggle.TogglePanel;
import hms.map.color.ColorSchemeSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/** Side panel for controlling raster symbology */
public class RasterSymbologyPanel extends JPanel {
    /**
     * Carries every outward notification; listeners attached through addChangeListener tell
     * actions apart only by the property name given to fireAction.
     */
    private final PropertyChangeSupport changeSupport;
    /**
     * Holds method names in registration order; each addMethod call appends one entry, so
     * registering a name twice lists it twice while methodListeners keeps only the later listener.
     */
    private final DefaultComboBoxModel<String> methodModel = new DefaultComboBoxModel<>();
    /**
     * Maps each method name to the listener that lays out and enables the rows for that method;
     * names with no entry fall back to a no-op.
     */
    private final Map<String, ActionListener> methodListeners = new HashMap<>();
    private JComboBox<String> modeCombo;
    private JComboBox<String> methodCombo;
    private JComboBox<Integer> classesCombo;
    private JTextField maxField;
    private JTextField minField;
    private ColorSchemeComboBox colorSchemeCombo;
    private JButton applyMaxButton;
    private JButton resetMaxButton;
    private JButton applyMinButton;
    private JButton resetMinButton;
    private JPanel contentPanel;
    private JPanel stretchButtonPanel;
    TogglePanel maxButtonPanel;
    TogglePanel minButtonPanel;
    /**
     * Decimal places used by setMin and setMax; it starts at 0, so values are rounded to whole
     * numbers until setPrecision is called.
     */
    private int precision;

    RasterSymbologyPanel() {
        // Must exist before buildContentPanel runs, because the controls' listeners and the
        // closing fireMethodChanged all go through fireAction.
        changeSupport = new PropertyChangeSupport(this);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        add(buildContentPanel(), BorderLayout.CENTER);
    }

    private JPanel buildContentPanel() {
        contentPanel = new JPanel(new GridBagLayout());

        // Every control is created before any row is laid out, because the row methods add these
        // fields to the grid; the stretch buttons must exist before addStretchButtonRow wraps
        // them.
        initModeCombo();
        initMethodCombo();
        initStretchButtons();
        initMaxField();
        initMaxButtons();
        initMinField();
        initMinButtons();
        initClassesCombo();
        initColorSchemeCombo();

        // At this point the mode is Classify and no method is registered, so getMethod yields the
        // text "null", no listener matches, and the grid stays empty until a method listener runs.
        fireMethodChanged();

        return contentPanel;
    }

    /** Refresh the panel layout for the selected mode and method */
    public void fireMethodChanged() {
        // The mode is compared with the localized Stretch label, so the combo items and this check
        // must use the same Messages key; any other mode, Classify included, hands off to the
        // selected method's listener with a null event.
        if (getMode().equals(Messages.get("RasterEditor_Symbology_Stretch"))) {
            layoutStretchMode();
        } else {
            methodListeners.getOrDefault(getMethod(), e -> {}).actionPerformed(null);
        }
    }

    private void layoutStretchMode() {
        // Stretch shows the min and max rows, both editable, and leaves out the method and classes
        // rows.
        rebuildLayout(false, true, true, false);
        setControlsEnabled(false, true, true, false);
    }

    private void addTitleRow() {
        JLabel titleLabel = new JLabel(Messages.get("RasterEditor_Symbology_Title"));

        contentPanel.add(titleLabel, createConstraints(0, 0));
        contentPanel.add(modeCombo, createConstraints(0, 1));
    }

    private void addStretchButtonRow() {
        // A new TogglePanel wraps the same stretchButtonPanel on every rebuild and starts
        // collapsed.
        TogglePanel panel = new TogglePanel(stretchButtonPanel);

        contentPanel.add(panel, createConstraints(0, 2));
        // Glue in column 3 gets the 1.0 weight from createConstraints and takes up spare width.
        contentPanel.add(Box.createGlue(), createConstraints(0, 3));
        panel.setExpanded(false);
    }

    private void addMethodRow() {
        JLabel methodLabel = new JLabel(Messages.get("RasterEditor_Symbology_Method_L"));

        contentPanel.add(methodLabel, createConstraints(1, 0));
        contentPanel.add(methodCombo, createConstraints(1, 1));
    }

    private void addMaxRow() {
        JLabel maxLabel = new JLabel(Messages.get("RasterEditor_Symbology_Max_L"));

        contentPanel.add(maxLabel, createConstraints(2, 0));
        contentPanel.add(maxField, createConstraints(2, 1));
        contentPanel.add(maxButtonPanel, createConstraints(2, 2));
        contentPanel.add(Box.createGlue(), createConstraints(2, 3));
    }

    private void addMinRow() {
        JLabel minLabel = new JLabel(Messages.get("RasterEditor_Symbology_Min_L"));

        contentPanel.add(minLabel, createConstraints(3, 0));
        contentPanel.add(minField, createConstraints(3, 1));
        contentPanel.add(minButtonPanel, createConstraints(3, 2));
        contentPanel.add(Box.createGlue(), createConstraints(3, 3));
    }

    private void addClassesRow() {
        JLabel classesLabel = new JLabel(Messages.get("RasterEditor_Symbology_Classes_L"));

        contentPanel.add(classesLabel, createConstraints(4, 0));
        contentPanel.add(classesCombo, createConstraints(4, 1));
    }

    private void addColorSchemeRow() {
        JLabel colorSchemeLabel = new JLabel(Messages.get("RasterEditor_Symbology_ColorScheme_L"));

        contentPanel.add(colorSchemeLabel, createConstraints(5, 0));
        contentPanel.add(colorSchemeCombo, createConstraints(5, 1));
    }

    private void initModeCombo() {
        DefaultComboBoxModel<String> items = new DefaultComboBoxModel<>();
        List<String> list = new ArrayList<>();
        list.add(Messages.get("RasterEditor_Symbology_Classify"));
        list.add(Messages.get("RasterEditor_Symbology_Stretch"));

        items.addAll(list);
        modeCombo = new JComboBox<>(items);
        // Sizes the combo's width from the Jenks method label instead of from its own items.
        modeCombo.setPrototypeDisplayValue(Messages.get("RasterEditor_Symbology_Method_Jenks"));
        modeCombo.setSelectedIndex(0);
        // Only reports the change; the grid is rebuilt when fireMethodChanged is called, not here.
        modeCombo.addActionListener(e -> fireAction(Messages.get("RasterEditor_Action_SymbologyChanged")));
    }

    private void initMethodCombo() {
        methodCombo = new JComboBox<>(methodModel);
        // Forwards the combo's own event to the listener registered for the newly selected name;
        // unknown names do nothing.
        methodCombo.addActionListener(e ->
                methodListeners.getOrDefault(getMethod(), e1 -> {}).actionPerformed(e)
        );
    }

    private void initMaxField() {
        maxField = new MaxValueField(this);
        maxField.addFocusListener(new MaxFocusListener(this));

        Border line = BorderFactory.createLineBorder(Color.GRAY);
        Border empty = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        maxField.setBorder(BorderFactory.createCompoundBorder(line, empty));
    }

    private void initMinField() {
        minField = new MinValueField(this);
        minField.addFocusListener(new MinFocusListener(this));

        Border line = BorderFactory.createLineBorder(Color.GRAY);
        Border empty = BorderFactory.createEmptyBorder(3, 3, 3, 3);

        minField.setBorder(BorderFactory.createCompoundBorder(line, empty));
    }

    private void initStretchButtons() {
        stretchButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JButton apply = new JButton(Messages.get("RasterEditor_Button_Apply"));
        JButton reset = new JButton(Messages.get("RasterEditor_Button_Reset"));

        stretchButtonPanel.add(apply);
        stretchButtonPanel.add(reset);
        stretchButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    }

    private void initMaxButtons() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

        applyMaxButton = new JButton(Messages.get("RasterEditor_Button_Apply"));
        // Apply reports MinMaxChanged only when both fields parse and min is not above max, then
        // disables apply and reset together.
        applyMaxButton.addActionListener(e -> {
            if (validateMinMax(true)) {
                fireAction(Messages.get("RasterEditor_Action_MinMaxChanged"));
                setMaxButtonsEnabled(false);
            }
        });

        resetMaxButton = new JButton(Messages.get("RasterEditor_Button_Reset"));
        // Reset skips validation and only reports the request.
        resetMaxButton.addActionListener(e -> fireAction(Messages.get("RasterEditor_Action_ResetMax")));

        panel.add(applyMaxButton);
        panel.add(resetMaxButton);
        // Both buttons start disabled and their toggle panel starts collapsed.
        setMaxButtonsEnabled(false);

        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        maxButtonPanel = new TogglePanel(panel);
        maxButtonPanel.setExpanded(false);
    }

    private void initMinButtons() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

        applyMinButton = new JButton(Messages.get("RasterEditor_Button_Apply"));
        applyMinButton.addActionListener(e -> {
            // Passing false makes a bad min entry the one that raises the input dialog; see
            // validateMinMax.
            if (validateMinMax(false)) {
                fireAction(Messages.get("RasterEditor_Action_MinMaxChanged"));
                setMinButtonsEnabled(false);
            }
        });

        resetMinButton = new JButton(Messages.get("RasterEditor_Button_Reset"));
        resetMinButton.addActionListener(e -> fireAction(Messages.get("RasterEditor_Action_ResetMin")));

        panel.add(applyMinButton);
        panel.add(resetMinButton);
        setMinButtonsEnabled(false);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        minButtonPanel = new TogglePanel(panel);
        minButtonPanel.setExpanded(false);
    }

    private void initClassesCombo() {
        // range excludes its end, so the choices are class counts 1 through 31.
        List<Integer> classes = IntStream.range(1, 32).boxed().collect(Collectors.toList());
        DefaultComboBoxModel<Integer> classModel = new DefaultComboBoxModel<>();

        classModel.addAll(classes);
        classesCombo = new JComboBox<>(classModel);
        classesCombo.addActionListener(e -> fireAction(Messages.get("RasterEditor_Action_ClassesChanged")));
    }

    private void initColorSchemeCombo() {
        colorSchemeCombo = new ColorSchemeComboBox();

        Map<String, List<Color>> schemeNameToColors = new ColorSchemeSource().getSchemes();
        // With no schemes the method returns before the tooltip and the action listener are set,
        // so later color choices raise no ColorChanged event.
        if (schemeNameToColors == null) {
            return;
        }

        schemeNameToColors.forEach((schemeName, colors) ->
            colorSchemeCombo.addScheme(schemeName, colors.toArray(new Color[0]))
        );

        updateColorSchemeTooltip();
        colorSchemeCombo.addActionListener(e -> {
            // Ignores events raised while the combo has no items.
            if (colorSchemeCombo.getItemCount() == 0) {
                return;
            }

            fireAction(Messages.get("RasterEditor_Action_ColorChanged"));
        });
    }

    /**
     * Row becomes gridy and col becomes gridx; column 3 weighs 1.0 and the others 0.5, so in a
     * four-column row the column-3 cell gets 1.0 / (0.5 * 3 + 1.0) = 40% of the spare width. Every
     * cell fills horizontally and has a 5-pixel gap below it.
     */
    private GridBagConstraints createConstraints(int row, int col) {
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(0, 0, 5, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = row;
        c.gridx = col;
        c.weightx = (col == 3) ? 1.0 : 0.5;

        return c;
    }

    /** Update the tooltip over the combo box to the color scheme's name */
    public void updateColorSchemeTooltip() {
        // A null name, as when nothing is selected, leaves the earlier tooltip in place.
        String schemeName = colorSchemeCombo.getSelectedSchemeName();
        if (schemeName != null) {
            colorSchemeCombo.setToolTipText(schemeName);
        }
    }

    /**
     * Catches any parse failure, null text included, and returns NaN; the error dialog appears
     * only when isMax is true, so the caller decides whether this field reports. For example "2.5"
     * gives 2.5f and "abc" gives NaN.
     */
    private float parseValue(String text, boolean isMax) {
        try {
            return Float.parseFloat(text);
        } catch (Exception e) {
            if (isMax) {
                JOptionPane.showMessageDialog(
                        this, "Max/Min Value must be a float.",
                        "Error: Invalid Input",
                        JOptionPane.ERROR_MESSAGE
                );
            }

            return Float.NaN;
        }
    }

    /**
     * Parses both fields and lets only the field chosen by checkDem show the parse dialog: true
     * reports a bad max, false a bad min, and the other field fails without a message. Equal
     * values pass; max "10" with min "12" shows "Min > Max" and returns false.
     */
    private boolean validateMinMax(boolean checkDem) {
        float max = parseValue(maxField.getText(), checkDem);
        float min = parseValue(minField.getText(), !checkDem);

        if (Float.isNaN(min) || Float.isNaN(max)) {
            return false;
        }

        if (min > max) {
            JOptionPane.showMessageDialog(
                    this, "Min > Max",
                    "Error: Invalid Input",
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        return true;
    }

    private void setMaxButtonsEnabled(boolean enabled) {
        applyMaxButton.setEnabled(enabled);
        resetMaxButton.setEnabled(enabled);
    }

    private void setMinButtonsEnabled(boolean enabled) {
        applyMinButton.setEnabled(enabled);
        resetMinButton.setEnabled(enabled);
    }

    private void rebuildLayout(boolean method, boolean min, boolean max, boolean classes) {
        // Clears every row and re-adds the chosen ones; each cell's place comes from its gridy, so
        // the order of the add calls does not decide row order.
        contentPanel.removeAll();

        addTitleRow();
        addStretchButtonRow();

        if (method) {
            addMethodRow();
        }

        // Min is added before max, but its gridy of 3 still puts it below the max row at gridy 2.
        if (min) {
            addMinRow();
        }

        if (max) {
            addMaxRow();
        }

        if (classes) {
            addClassesRow();
        }

        addColorSchemeRow();

        contentPanel.revalidate();
        contentPanel.repaint();
    }

    /**
     * Enabling is separate from visibility, so a row can be shown yet read-only, as addMethod's
     * editable flags allow.
     */
    private void setControlsEnabled(boolean method, boolean min, boolean max, boolean classes) {
        methodCombo.setEnabled(method);
        minField.setEnabled(min);
        maxField.setEnabled(max);
        classesCombo.setEnabled(classes);
    }

    /** Notify the registered listeners of the given action */
    public void fireAction(String property) {
        // With null old and new values PropertyChangeSupport does not suppress the event, so every
        // call reaches the listeners, repeated ones included.
        changeSupport.firePropertyChange(property, null, null);
    }

    public static String formatFloat(float value, int precision) {
        // Builds a format such as "%.2f", so formatFloat(3.14159f, 2) returns "3.14" and precision
        // 0 gives "3".
        return String.format(Locale.ROOT, "%." + precision + "f", value);
    }

    public void setMode(String mode) {
        modeCombo.setSelectedItem(mode);
    }

    public String getMode() {
        // String.valueOf turns an empty selection into the text "null" rather than null.
        return String.valueOf(modeCombo.getSelectedItem());
    }

    public void setModeEnabled(boolean enabled) {
        modeCombo.setEnabled(enabled);
    }

    public void setColorScheme(String name) {
        colorSchemeCombo.setSelectedScheme(name);
    }

    public String getColorScheme() {
        return colorSchemeCombo.getSelectedSchemeName();
    }

    public void setMethod(String type) {
        methodCombo.setSelectedItem(type);
    }

    public String getMethod() {
        return String.valueOf(methodCombo.getSelectedItem());
    }

    public void setMin(float min) {
        // Uses the precision held at call time, so setPrecision must come first for new digits to
        // take effect.
        minField.setText(formatFloat(min, precision));
    }

    public float getMin() {
        // Passes false so that a bad entry yields NaN without a dialog.
        return parseValue(minField.getText(), false);
    }

    public void setMax(float max) {
        maxField.setText(formatFloat(max, precision));
    }

    public float getMax() {
        return parseValue(maxField.getText(), false);
    }

    public void setClasses(int classes) {
        classesCombo.setSelectedItem(classes);
    }

    public int getClasses() {
        // Falls back to 1 when nothing, or something that is not an Integer, is selected.
        return (classesCombo.getSelectedItem() instanceof Integer) ?
                ((Integer) classesCombo.getSelectedItem()) : 1;
    }

    public List<Color> getColors() {
        // Asks the scheme combo for as many colors as the selected class count.
        return colorSchemeCombo.getColors(getClasses());
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void addMethod(DataSourceChange change) {
        // The flags are copied into locals now, so the listener keeps this registration's
        // settings.
        String name = change.getName();
        boolean minVisible = change.isMinVisible();
        boolean maxVisible = change.isMaxVisible();
        boolean classVisible = change.isClassVisible();

        boolean minEditable = change.isMinEditable();
        boolean maxEditable = change.isMaxEditable();
        boolean classEditable = change.isClassEditable();

        // Selecting this method shows and enables the method row, applies this method's min, max
        // and class flags, then reports MethodChanged.
        ActionListener listener = e -> {
            rebuildLayout(true, minVisible, maxVisible, classVisible);
            setControlsEnabled(true, minEditable, maxEditable, classEditable);
            fireAction(Messages.get("RasterEditor_Action_MethodChanged"));
        };

        methodListeners.put(name, listener);
        methodModel.addElement(name);
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
