/*
 * Edits one uncertain parameter of a Monte Carlo analysis, chosen by its place in the analysis's
 * parameter list. A distribution's values are read by parsing the text its describe method writes
 * into key/value pairs (values). They fill one card per distribution, picked by the combo's label,
 * and Apply sends the non-blank fields back as PropertyEntry items through applyShifts. The reload
 * methods rebuild the lists and queue the field updates on the event thread. The watchers made in
 * the constructor call back into the reload and change methods, and dispose (also run from
 * removeNotify) stops them.
 */
package hms.gui.editor;

import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.UncertainParameter;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The editor of an uncertain parameter of an uncertainty analysis, shown below the explorer when
 * the parameter's node is selected: the element and the element's parameter (the common fields),
 * the probability distribution its values are drawn from and that distribution's values, one
 * card per distribution (an empirical distribution picks one of the project's probability
 * tables). Apply sets them on the parameter as the analysis file reads them
 * (ProbabilityDistribution.applyShifts); a Monte Carlo compute then samples the new
 * distribution. The list at the bottom picks another parameter of the analysis. The panel
 * follows the project's probability and parameter-value tables (PairedDataWatcher) and the
 * analysis's settings (PropertyWatcher).
 */
public class UncertaintyPanel extends JPanel {

    /** The message key of the label of each distribution, as the distribution combo lists them. */
    private static final Map<DistributionType, String> LABEL_KEYS = new LinkedHashMap<>();
    static {
        // Insertion order is the order the combo lists the labels and the order typeOf searches
        // them; a distribution with no entry here can never be chosen in the combo.
        LABEL_KEYS.put(DistributionType.BETA, "UncertaintyParm_Simple_Beta");
        LABEL_KEYS.put(DistributionType.CONSTANT, "UncertaintyParm_Simple_Constant");
        LABEL_KEYS.put(DistributionType.EMPIRICAL, "UncertaintyParm_Simple_Empirical");
        LABEL_KEYS.put(DistributionType.EXPONENTIAL, "UncertaintyParm_Simple_Exponential");
        LABEL_KEYS.put(DistributionType.GAMMA, "UncertaintyParm_Simple_Gamma");
        LABEL_KEYS.put(DistributionType.GEV, "UncertaintyParm_Simple_Gev");
        LABEL_KEYS.put(DistributionType.GUMBEL, "UncertaintyParm_Simple_Gumbel");
        LABEL_KEYS.put(DistributionType.KAPPA, "UncertaintyParm_Simple_Kappa");
        LABEL_KEYS.put(DistributionType.LOG_NORMAL, "UncertaintyParm_Simple_LogNormal");
        LABEL_KEYS.put(DistributionType.NORMAL, "UncertaintyParm_Simple_Normal");
        LABEL_KEYS.put(DistributionType.TRIANGULAR, "UncertaintyParm_Simple_Triangular");
        LABEL_KEYS.put(DistributionType.UNIFORM, "UncertaintyParm_Simple_Uniform");
        LABEL_KEYS.put(DistributionType.WEIBULL, "UncertaintyParm_Simple_Weibull");
    }

    /** A text field that takes its value as text. */
    static class ValueField extends JTextField {
        ValueField() {
            super(10);
        }

        /**
         * A null value, such as a key the distribution did not write, shows as an empty field,
         * which apply then leaves out.
         */
        void setValue(String value) {
            setText(value == null ? "" : value);
        }
    }

    /** The distribution choices; applying one shows its card. */
    class DistributionCombo extends JComboBox<String> {
        void applySelection(String label) {
            // A label not found in LABEL_KEYS gives null and leaves the card shown as it was.
            DistributionType type = typeOf(label);
            if (type != null) {
                ((CardLayout) cards.getLayout()).show(cards, type.name());
            }
        }
    }

    private final MonteCarloAnalysis analysis;
    /**
     * The position in analysis.getParameters(); it changes when another row is picked in the lower
     * list, and parameter() checks it against the list's current size.
     */
    private int index;
    /**
     * Set by dispose and never cleared.
     */
    boolean disposed;
    private PairedDataWatcher dataWatcher;
    private PropertyWatcher propertyWatcher;
    /**
     * Every card is added under its DistributionType's name(), which is the name applySelection
     * passes to the CardLayout.
     */
    private final JPanel cards = new JPanel(new CardLayout());
    /** The fields of each distribution's card, by the keys its distribution writes. */
    private final Map<DistributionType, Map<String, JComponent>> cardFields = new LinkedHashMap<>();

    final JLabel headerFirstControl = new JLabel(Messages.getString("CO_TrialSettings_Element"));
    final JLabel headerSecondControl = new JLabel(Messages.getString("PE2_Popup_OptTrial_Parameter"));
    final JLabel headerThirdControl = new JLabel(Messages.getString("UncertaintyParm_Distribution"));
    final ValueField firstCommonField = new ValueField();
    final ValueField secondCommonField = new ValueField();
    final DistributionCombo distributionCombo = new DistributionCombo();

    /** The cards of gamma, Gumbel, log-normal, normal, triangular and uniform. */
    final JPanel optionFirstControl = new JPanel(new GridLayout(0, 2, 4, 4));
    final JPanel optionSecondControl = new JPanel(new GridLayout(0, 2, 4, 4));
    final JPanel optionThirdControl = new JPanel(new GridLayout(0, 2, 4, 4));
    final JPanel optionFourthControl = new JPanel(new GridLayout(0, 2, 4, 4));
    final JPanel optionFifthControl = new JPanel(new GridLayout(0, 2, 4, 4));
    final JPanel optionSixthControl = new JPanel(new GridLayout(0, 2, 4, 4));

    final ValueField gammaFirstField = new ValueField();
    final ValueField gammaSecondField = new ValueField();
    final ValueField gammaThirdField = new ValueField();
    final ValueField gumbelFirstField = new ValueField();
    final ValueField gumbelSecondField = new ValueField();
    final ValueField logNormalFirstField = new ValueField();
    final ValueField logNormalSecondField = new ValueField();
    final ValueField logNormalThirdField = new ValueField();
    final ValueField normalFirstField = new ValueField();
    final ValueField normalSecondField = new ValueField();
    final ValueField triangularFirstField = new ValueField();
    final ValueField triangularSecondField = new ValueField();
    final ValueField triangularThirdField = new ValueField();
    final ValueField uniformFirstField = new ValueField();
    final ValueField uniformSecondField = new ValueField();

    /** Apply, Revert (the parameter's values again) and the analysis's name. */
    final JButton extraFirstControl = new JButton(Messages.getString("Global_Apply"));
    final JButton extraSecondControl = new JButton(Messages.getString("RasterEditor_Button_Reset"));
    final JLabel extraThirdControl = new JLabel();

    /** The project's probability tables, for an empirical distribution. */
    final JList<String> upperList = new JList<>(new DefaultListModel<>());
    final JLabel upperListControl = new JLabel(Messages.getString("Probability Table Name"));
    /** The analysis's parameters; picking one edits it. */
    final JList<String> lowerList = new JList<>(new DefaultListModel<>());
    final JLabel lowerListControl = new JLabel(Messages.getString("PE2_Popup_OptTrial_Parameter"));

    // The label and field of each value of beta, constant, exponential, GEV, kappa and Weibull,
    // and of the shift of the distributions whose card has no shift of its own.
    final JLabel detailFirstControl = new JLabel("Lower Limit");
    final ValueField detailSecondControl = new ValueField();
    final JLabel detailThirdControl = new JLabel("Upper Limit");
    final ValueField detailFourthControl = new ValueField();
    final JLabel detailFifthControl = new JLabel("Alpha");
    final ValueField detailSixthControl = new ValueField();
    final JLabel detailSeventhControl = new JLabel("Beta");
    final ValueField detailEighthControl = new ValueField();
    final JLabel detailNinthControl = new JLabel("Location");
    final ValueField detailTenthControl = new ValueField();
    final JLabel detailEleventhControl = new JLabel("Mean");
    final ValueField detailTwelfthControl = new ValueField();
    final JLabel detailThirteenthControl = new JLabel("Location");
    final ValueField detailFourteenthControl = new ValueField();
    final JLabel detailFifteenthControl = new JLabel("Scale");
    final ValueField detailSixteenthControl = new ValueField();
    final JLabel detailSeventeenthControl = new JLabel("Shape");
    final ValueField detailEighteenthControl = new ValueField();
    final JLabel detailNineteenthControl = new JLabel("Location");
    final ValueField detailTwentiethControl = new ValueField();
    final JLabel detailTwentyFirstControl = new JLabel("Scale");
    final ValueField detailTwentySecondControl = new ValueField();
    final JLabel detailTwentyThirdControl = new JLabel("Shape K");
    final ValueField detailTwentyFourthControl = new ValueField();
    final JLabel detailTwentyFifthControl = new JLabel("Shape H");
    final ValueField detailTwentySixthControl = new ValueField();
    final JLabel detailTwentySeventhControl = new JLabel("Shape");
    final ValueField detailTwentyEighthControl = new ValueField();
    final JLabel detailTwentyNinthControl = new JLabel("Scale");
    final ValueField detailThirtiethControl = new ValueField();
    final JLabel detailThirtyFirstControl = new JLabel(Messages.getString("Shift"));
    final ValueField detailThirtySecondControl = new ValueField();

    /** The editor of the parameter at that place in the analysis's list. */
    public UncertaintyPanel(MonteCarloAnalysis analysis, int index) {
        super(new BorderLayout(4, 4));
        this.analysis = analysis;
        this.index = index;

        // Two columns, so each label sits to the left of its field or combo.
        JPanel header = new JPanel(new GridLayout(0, 2, 4, 4));
        header.add(headerFirstControl);
        header.add(firstCommonField);
        header.add(headerSecondControl);
        header.add(secondCommonField);
        header.add(headerThirdControl);
        header.add(distributionCombo);
        add(header, BorderLayout.NORTH);

        // Each key string is used three ways: as the message key of the card's label, as the key
        // that values() parses from the distribution's text, and (via removeBlanks) as the key
        // apply writes.
        card(DistributionType.GAMMA, optionFirstControl, "Shape", gammaFirstField, "Scale", gammaSecondField, "Shift", gammaThirdField);
        card(DistributionType.GUMBEL, optionSecondControl, "Location", gumbelFirstField, "Scale", gumbelSecondField);
        card(DistributionType.LOG_NORMAL, optionThirdControl, "Mean", logNormalFirstField, "Standard Deviation", logNormalSecondField,
                "Shift", logNormalThirdField);
        card(DistributionType.NORMAL, optionFourthControl, "Mean", normalFirstField, "Standard Deviation", normalSecondField);
        card(DistributionType.TRIANGULAR, optionFifthControl, "Minimum", triangularFirstField, "Most Likely", triangularSecondField,
                "Maximum", triangularThirdField);
        card(DistributionType.UNIFORM, optionSixthControl, "Minimum", uniformFirstField, "Maximum", uniformSecondField);
        // These labels are built with the raw key as their text; detailCard reads that key before
        // replacing it with the translated label.
        detailCard(DistributionType.BETA, detailFirstControl, detailSecondControl, detailThirdControl, detailFourthControl,
                detailFifthControl, detailSixthControl, detailSeventhControl, detailEighthControl);
        detailCard(DistributionType.CONSTANT, detailNinthControl, detailTenthControl);
        detailCard(DistributionType.EXPONENTIAL, detailEleventhControl, detailTwelfthControl);
        detailCard(DistributionType.GEV, detailThirteenthControl, detailFourteenthControl, detailFifteenthControl,
                detailSixteenthControl, detailSeventeenthControl, detailEighteenthControl);
        detailCard(DistributionType.KAPPA, detailNineteenthControl, detailTwentiethControl, detailTwentyFirstControl,
                detailTwentySecondControl, detailTwentyThirdControl, detailTwentyFourthControl, detailTwentyFifthControl,
                detailTwentySixthControl);
        detailCard(DistributionType.WEIBULL, detailTwentySeventhControl, detailTwentyEighthControl, detailTwentyNinthControl,
                detailThirtiethControl);
        // The empirical card has no value fields: its table is whichever row is selected in
        // upperList.
        JPanel empirical = new JPanel(new BorderLayout(4, 4));
        upperList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        empirical.add(upperListControl, BorderLayout.NORTH);
        empirical.add(new JScrollPane(upperList), BorderLayout.CENTER);
        cards.add(empirical, DistributionType.EMPIRICAL.name());
        // An empty map, so the field loops in reloadParameterValues and apply do nothing for an
        // empirical distribution.
        cardFields.put(DistributionType.EMPIRICAL, Map.of());

        JPanel center = new JPanel(new BorderLayout(4, 4));
        center.add(cards, BorderLayout.CENTER);
        // One shift row under all the cards, used by every distribution except gamma and
        // log-normal, whose own cards carry a Shift field.
        JPanel shift = new JPanel(new GridLayout(0, 2, 4, 4));
        shift.add(detailThirtyFirstControl);
        shift.add(detailThirtySecondControl);
        center.add(shift, BorderLayout.SOUTH);
        add(center, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new BorderLayout(4, 4));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(extraThirdControl);
        buttons.add(extraFirstControl);
        buttons.add(extraSecondControl);
        bottom.add(buttons, BorderLayout.NORTH);
        lowerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lowerList.setVisibleRowCount(3);
        bottom.add(lowerListControl, BorderLayout.CENTER);
        bottom.add(new JScrollPane(lowerList), BorderLayout.SOUTH);
        add(bottom, BorderLayout.SOUTH);

        extraThirdControl.setText(analysis.getName());
        // JComboBox fires this when the selection changes, including when addItem fills an empty
        // combo or setSelectedItem is called, so the shown card follows every selection.
        distributionCombo.addActionListener(e -> {
            if (distributionCombo.getSelectedItem() != null) {
                distributionCombo.applySelection((String) distributionCombo.getSelectedItem());
            }
        });
        extraFirstControl.addActionListener(e -> apply());
        extraSecondControl.addActionListener(e -> reloadParameterValues());
        lowerList.addListSelectionListener(e -> {
            // The index check stops a loop: reloadParameterValues itself calls
            // setSelectedIndex(index), which fires this listener again. Clearing the list fires it
            // with index -1, which the >= 0 check ignores.
            if (!e.getValueIsAdjusting() && lowerList.getSelectedIndex() >= 0 && lowerList.getSelectedIndex() != this.index) {
                this.index = lowerList.getSelectedIndex();
                reloadParameterValues();
            }
        });

        // The table list is filled first, so that when the queued empirical task selects its table
        // by name, that name is already in the list.
        reloadDistributionData(true);
        reloadDistributionChoices(true);
        reloadParameterValues();
        // Without a paired data manager there are no tables to follow, and reloadDistributionData
        // leaves the table list empty for the same reason.
        if (ModelRegistry.getPairedDataManager() != null) {
            dataWatcher = new PairedDataWatcher(this, ModelRegistry.getPairedDataManager(), this);
        }
        propertyWatcher = new PropertyWatcher(this, analysis.getPropertyManager(), this);
    }

    private void card(DistributionType type, JPanel card, Object... keysAndFields) {
        Map<String, JComponent> fields = new LinkedHashMap<>();
        // The varargs alternate key and field, so an odd count would throw at keysAndFields[i +
        // 1].
        for (int i = 0; i < keysAndFields.length; i += 2) {
            card.add(new JLabel(Messages.getString((String) keysAndFields[i])));
            card.add((JComponent) keysAndFields[i + 1]);
            fields.put((String) keysAndFields[i], (JComponent) keysAndFields[i + 1]);
        }
        // Registered only after every row is added, so the card and its field map describe the
        // same rows.
        cards.add(card, type.name());
        cardFields.put(type, fields);
    }

    private void detailCard(DistributionType type, JComponent... labelsAndFields) {
        JPanel card = new JPanel(new GridLayout(0, 2, 4, 4));
        Map<String, JComponent> fields = new LinkedHashMap<>();
        // The varargs alternate a JLabel and its ValueField; the casts in this loop and in
        // reloadParameterValues rely on that.
        for (int i = 0; i < labelsAndFields.length; i += 2) {
            card.add(labelsAndFields[i]);
            card.add(labelsAndFields[i + 1]);
            // The key must be read before the next line translates the label; otherwise the field
            // map would be keyed by translated text that values() never produces.
            fields.put(((JLabel) labelsAndFields[i]).getText(), labelsAndFields[i + 1]);
            // the label is made with the value's name, which is also the key of its text
            ((JLabel) labelsAndFields[i]).setText(Messages.getString(((JLabel) labelsAndFields[i]).getText()));
        }
        cards.add(card, type.name());
        cardFields.put(type, fields);
    }

    /** The distribution of that label in the combo; null for none. */
    private static DistributionType typeOf(String label) {
        // Compares against translated labels, so the lookup matches whatever Messages returns for
        // the current language.
        for (Map.Entry<DistributionType, String> entry : LABEL_KEYS.entrySet()) {
            if (Messages.getString(entry.getValue()).equals(label)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The parameter edited; null when the analysis has no parameter at that place any more. */
    private UncertainParameter parameter() {
        List<UncertainParameter> parameters = analysis.getParameters();
        return index >= 0 && index < parameters.size() ? parameters.get(index) : null;
    }

    /**
     * Fills the distribution choices: every distribution, as the Add dialog offers them (the
     * empirical one draws from a probability table of the project). Selecting the parameter's own
     * distribution (select) or keeping the one shown.
     */
    void reloadDistributionChoices(boolean select) {
        // Remembered before removeAllItems so that, when select is false, the same label is picked
        // again after the rebuild.
        Object shown = distributionCombo.getSelectedItem();
        distributionCombo.removeAllItems();
        for (Map.Entry<DistributionType, String> entry : LABEL_KEYS.entrySet()) {
            distributionCombo.addItem(Messages.getString(entry.getValue()));
        }
        UncertainParameter parameter = parameter();
        if (select && parameter != null && parameter.getDistribution() != null) {
            // With select set, the parameter's own distribution replaces whatever was shown.
            shown = Messages.getString(LABEL_KEYS.get(parameter.getDistribution().getType()));
        }
        if (shown != null) {
            distributionCombo.setSelectedItem(shown);
        }
    }

    /**
     * Fills the list of the project's probability tables, selecting the parameter's table
     * (select) or keeping the one selected.
     */
    void reloadDistributionData(boolean select) {
        // When select is true but the distribution is not empirical, the describe text has no such
        // key, so selected becomes null and the cleared list stays unselected.
        String selected = upperList.getSelectedValue();
        if (select && parameter() != null) {
            selected = values(parameter().getDistribution()).get("Probability Table Name");
        }
        DefaultListModel<String> model = (DefaultListModel<String>) upperList.getModel();
        model.clear();
        if (ModelRegistry.getPairedDataManager() != null) {
            for (PairedData table : ModelRegistry.getPairedDataManager().getPairedData(PairedDataType.PROBABILITY_DISTRIBUTION)) {
                model.addElement(table.getName());
            }
        }
        if (selected != null) {
            upperList.setSelectedValue(selected, true);
        }
    }

    /** Shows the parameter's element, name, distribution and values as the analysis holds them. */
    void reloadParameterValues() {
        // Rows are built as "element - parameter", the same text apply sends in its property
        // change event, so the row at index matches the parameter edited.
        DefaultListModel<String> names = (DefaultListModel<String>) lowerList.getModel();
        names.clear();
        for (UncertainParameter p : analysis.getParameters()) {
            names.addElement(p.getElementName() + " - " + p.getParameterName());
        }
        UncertainParameter parameter = parameter();
        if (parameter == null || parameter.getDistribution() == null) {
            // Disabling goes through invokeLater, the same queue as the field updates, so it runs
            // after any update queued earlier.
            SwingUtilities.invokeLater(new EnableControlsTask(this, false));
            return;
        }
        // Fires the list listener, which the index check in the constructor makes do nothing.
        lowerList.setSelectedIndex(index);
        ProbabilityDistribution distribution = parameter.getDistribution();
        Map<String, String> v = values(distribution);
        String element = parameter.getElementName();
        String name = parameter.getParameterName();
        // Gamma, Gumbel, log-normal, normal, triangular and uniform each have their own queued
        // task that receives the element, the parameter name and the card's values; the remaining
        // distributions share the default lambda.
        switch (distribution.getType()) {
            case GAMMA -> SwingUtilities.invokeLater(new SetGammaParams(this, element, name, v.get("Shape"), v.get("Scale"), v.get("Shift")));
            case GUMBEL -> SwingUtilities.invokeLater(new SetGumbelParams(this, element, name, v.get("Location"), v.get("Scale")));
            case LOG_NORMAL -> SwingUtilities.invokeLater(new SetLogNormalParams(this, element, name, v.get("Mean"),
                    v.get("Standard Deviation"), v.get("Shift")));
            case NORMAL -> SwingUtilities.invokeLater(new SetNormalParams(this, element, name, v.get("Mean"), v.get("Standard Deviation")));
            case TRIANGULAR -> SwingUtilities.invokeLater(new SetTriangularParams(this, element, name, v.get("Minimum"),
                    v.get("Most Likely"), v.get("Maximum")));
            case UNIFORM -> SwingUtilities.invokeLater(new SetUniformParams(this, element, name, v.get("Minimum"), v.get("Maximum")));
            // For the detail-card distributions and empirical: the common fields, the combo and
            // the card are set, and then each field is filled by its key. For example, a Weibull
            // distribution whose text has "Shape: 2" and no "Scale" line shows 2 and an empty
            // field.
            default -> SwingUtilities.invokeLater(() -> {
                firstCommonField.setValue(element);
                secondCommonField.setValue(name);
                String label = Messages.getString(LABEL_KEYS.get(distribution.getType()));
                distributionCombo.setSelectedItem(label);
                distributionCombo.applySelection(label);
                for (Map.Entry<String, JComponent> field : cardFields.get(distribution.getType()).entrySet()) {
                    ((ValueField) field.getValue()).setValue(v.get(field.getKey()));
                }
                if (distribution.getType() == DistributionType.EMPIRICAL) {
                    upperList.setSelectedValue(v.get("Probability Table Name"), true);
                }
            });
        }
        // Gamma and log-normal carry their shift in their own card; for them the shared shift
        // field keeps its old text. For the others it is set here directly rather than queued,
        // with an empty field when the distribution writes no Shift.
        if (distribution.getType() != DistributionType.GAMMA && distribution.getType() != DistributionType.LOG_NORMAL) {
            detailThirtySecondControl.setValue(v.get("Shift"));
        }
        // Queued after the value task, and invokeLater runs tasks in order, so the controls are
        // enabled only after their values are set.
        SwingUtilities.invokeLater(new EnableControlsTask(this, true));
    }

    /** A change of the analysis's settings (its run, element or number of samples). */
    void handlePropertyChange(String name, String value) {
        // The name and value are not examined; any change reloads everything, and it is queued so
        // that it runs on the event thread.
        SwingUtilities.invokeLater(this::reloadParameterValues);
    }

    /**
     * Sets the element, the parameter's name, the distribution chosen and its values on the
     * parameter (blank values are left as they are), then shows what the parameter took.
     */
    void apply() {
        UncertainParameter parameter = parameter();
        // A label the combo holds but LABEL_KEYS cannot map back gives null, and nothing is
        // written.
        DistributionType type = typeOf((String) distributionCombo.getSelectedItem());
        if (parameter == null || type == null) {
            return;
        }
        if (!firstCommonField.getText().isBlank()) {
            parameter.setElementName(firstCommonField.getText().trim());
        }
        if (!secondCommonField.getText().isBlank()) {
            parameter.setParameterName(secondCommonField.getText().trim());
        }
        // The distribution returned here is the one the entries are written to.
        ProbabilityDistribution distribution = parameter.setDistributionType(type);
        List<PropertyEntry> entries = new ArrayList<>();
        // Text is trimmed, so a field holding only spaces is skipped like an empty one. For
        // example, on the normal card, Mean "2.5" with Standard Deviation blank gives a single
        // entry for Mean.
        for (Map.Entry<String, JComponent> field : cardFields.get(type).entrySet()) {
            String text = ((JTextField) field.getValue()).getText().trim();
            if (!text.isEmpty()) {
                entries.add(new PropertyEntry(DataTimeUtil.removeBlanks(field.getKey()), text));
            }
        }
        // The table name key is written directly, with no spaces, rather than derived from a field
        // key.
        if (type == DistributionType.EMPIRICAL && upperList.getSelectedValue() != null) {
            entries.add(new PropertyEntry("ProbabilityTableName", upperList.getSelectedValue()));
        }
        // The shared shift field is added only for the distributions without their own shift; for
        // gamma or log-normal its text is ignored.
        if (type != DistributionType.GAMMA && type != DistributionType.LOG_NORMAL && !detailThirtySecondControl.getText().isBlank()) {
            entries.add(new PropertyEntry("Shift", detailThirtySecondControl.getText().trim()));
        }
        distribution.applyShifts(entries);
        // Reloading from the parameter shows the values it actually kept, which can differ from
        // what was typed.
        reloadParameterValues();
        // the explorer names the parameter's node by its element and name
        firePropertyChange("parameter", null, parameter.getElementName() + " - " + parameter.getParameterName());
    }

    /** The values the distribution writes, by key. */
    private static Map<String, String> values(ProbabilityDistribution distribution) {
        // Insertion order follows the describe text, and a key that appears twice keeps its last
        // value.
        Map<String, String> values = new LinkedHashMap<>();
        if (distribution == null) {
            return values;
        }
        StringWriter text = new StringWriter();
        // Closing the PrintWriter flushes it, so the text read after this block holds everything
        // describe wrote.
        try (PrintWriter out = new PrintWriter(text)) {
            distribution.describe(out);
        }
        // \R splits on any line break, so the parsing works whichever line ending describe uses.
        for (String line : text.toString().split("\\R")) {
            int colon = line.indexOf(':');
            // Only the first colon splits a line, so a value may itself contain colons:
            // "Probability Table Name: A:B" gives the value "A:B". Lines with no colon, or
            // starting with one, are skipped.
            if (colon > 0) {
                values.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return values;
    }

    /** Stops following the tables and the analysis's settings. */
    public void dispose() {
        // The watchers are disposed but never recreated, so once this runs the panel no longer
        // follows the tables or the analysis's settings.
        disposed = true;
        if (dataWatcher != null) {
            dataWatcher.dispose();
        }
        if (propertyWatcher != null) {
            propertyWatcher.dispose();
        }
    }

    @Override
    public void removeNotify() {
        // Runs whenever the panel leaves a displayable hierarchy, so a panel that is removed and
        // added again stays detached.
        super.removeNotify();
        dispose();
    }
}
