/*
 * Edits one element of a basin's element list: its length, slope, Manning value, reach count, area
 * and cross-section shape, plus one or two dimensions that depend on the shape. buildComponents
 * creates the controls from the element at elementIndex in basinData, and commitValues parses the
 * control texts back into that element and marks whether the element is in use. The shape combo
 * drives the rest: getSelectedShape turns its localized text into a CrossSectionShape, and the
 * label, value, visibility and commit steps all branch on that shape. Most updates have an
 * immediate form for the event thread and a deferred form. The deferred form reads model values at
 * call time and hands them to small Runnable classes; ValueFieldUpdater and the refresh lambda
 * skip their work once released is set.
 */
package hms.gui.basin;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import hms.Category;
import hms.Messages;
import hms.gui.widget.SearchableComboBox;
import hms.gui.components.Layouts;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.CrossSectionShape;
import hms.model.basin.elements.BasinElement;
import hms.model.basin.elements.ElementList;
import hms.model.data.DataComparators;
import hms.model.data.Units;

public class BasinCollectPanel extends BasinPanel implements ActionListener {

    // Protected instance variables
    protected ElementList basinData = ElementList.of(basinModel);
    /**
     * Position of the edited element in basinData; index 1 selects a different length label key in
     * buildComponents.
     */
    protected int elementIndex;
    protected JLabel valueLabel;
    /**
     * setFieldsEnabled and FieldEnabler switch exactly the eight editable controls declared here
     * together: length, slope, Manning, reaches, area, shape and both dimension fields.
     */
    protected NumberField lengthField;
    protected NumberField slopeField;
    protected NumberField manningField;
    protected IntSpinner reachesSpinner;
    protected NumberField areaField;
    protected SearchableComboBox<String> shapeCombo;
    /**
     * The two dimension rows change meaning with the shape: row one holds diameter, width, bottom
     * width or side, and row two is used only for the trapezoid side.
     */
    protected LabeledField dimensionLabel1;
    protected NumberField dimensionField1;
    protected LabeledField dimensionLabel2;
    protected NumberField dimensionField2;
    /**
     * Both listeners are created in the constructor and detached by release; commitValues replaces
     * modelListener with a new instance while it writes the element.
     */
    private BasinListener basinListener;
    private ModelListener modelListener;

    // Class constructors
    public BasinCollectPanel (Subbasin2 basinModel, int elementIndex, Basin basin) {
        // super runs first so the inherited basinModel is set; the basinData field initializer
        // runs right after it returns, before the listeners below are built on it.
        super(basinModel, basin);
        this.elementIndex = elementIndex;
        this.basinListener = new BasinListener(this, this, this.basinModel);
        this.modelListener = new ModelListener(this, this, basinData);
        // Components are built last, because buildComponents reads basinData and elementIndex,
        // which are only ready at this point.
        this.buildComponents();
    }

    @Override
    public boolean isModified (Category category) {
        // Reports a change only for the BASIN category, and only when one of the eight editable
        // controls says it was modified; any other category always gives false.
        if (category.equals(Category.BASIN)) {
            if (areaField.isModified() ||
                lengthField.isModified() ||
                manningField.isModified() ||
                slopeField.isModified() ||
                reachesSpinner.isModified() ||
                dimensionField1.isModified() ||
                dimensionField2.isModified() ||
                shapeCombo.isModified()) {
                return true;
            }
        }
        return false;
    }

    // Instance methods
    @Override
    public void release () {
        // The parent is released first, then both listeners. basinData is then set to null, so any
        // later call that reads the element, such as refresh or commitValues, would throw; the
        // refresh lambda and ValueFieldUpdater check released before touching the panel.
        super.release();
        if (this.basinListener != null) {
            this.basinListener.release();
            this.basinListener = null;
        }
        if (this.modelListener != null) {
            this.modelListener.release();
            this.modelListener = null;
        }
        this.basinData = null;
        this.released = true;
    }

    @Override
    public void buildComponents () {
        super.buildComponents();
        // The element is read once here; its unit strings go into the labels and its set values
        // into the fields.
        BasinElement element = this.basinData.element(this.elementIndex);
        Font basicFont = this.getFont();
        // Bold copy of the panel font with the same face and size, used for the name row.
        Font boldFont = new Font(basicFont.getName(), Font.BOLD, basicFont.getSize());

        // create element identification components
        String elementLabel = Messages.get("Element_Name_L");
        JLabel nameLabel = new JLabel(elementLabel);
        nameLabel.setHorizontalTextPosition(JLabel.RIGHT);
        nameLabel.setToolTipText(Messages.get("Element_Name_TT"));
        nameLabel.setFont(boldFont);
        // The value label shows basinModel's title.
        this.valueLabel = new JLabel(basinModel.getTitle());
        this.valueLabel.setHorizontalAlignment(JLabel.LEADING);
        this.valueLabel.setFont(boldFont);

        // prepare length field label
        String lengthText;
        // Index 1 uses its own length label key; every other index uses the common one.
        if (this.elementIndex == 1) {
            lengthText = Messages.get("TKW_Subcollect_Length_L");
        } else {
            lengthText = Messages.get("TKW_Collect_Length_L");
        }
        // The label text is followed by a space and the element's length units in parentheses;
        // slope and area labels are built the same way.
        String lengthLabelText = lengthText.concat(" (" + element.length().units() + ")");
        LabeledField lengthLabel = new LabeledField(lengthLabelText, true);
        lengthLabel.setToolTipText(Messages.get("HKW_Length_TT"));
        // An unset value shows as an empty field; slope, Manning value and area follow the same
        // pattern below.
        if (element.length().isSet()) {
            this.lengthField = new NumberField(element.length().toString(), Units.numberFormat.get());
        } else {
            this.lengthField = new NumberField("", Units.numberFormat.get());
        }
        String slopeText = Messages.get("TKW_Collect_Slope_L");
        String slopeLabelText = slopeText.concat(" (" + element.slope().units() + ")");
        LabeledField slopeLabel = new LabeledField(slopeLabelText, true);
        slopeLabel.setToolTipText(Messages.get("TKW_Collect_Slope_TT"));
        if (element.slope().isSet()) {
            this.slopeField = new NumberField(element.slope().toString(), Units.numberFormat.get());
        } else {
            this.slopeField = new NumberField("", Units.numberFormat.get());
        }
        LabeledField manningLabel = new LabeledField(Messages.get("TKW_Collect_Manning_L"), true);
        manningLabel.setToolTipText(Messages.get("TKW_Collect_Manning_TT"));
        if (element.manning().isSet()) {
            this.manningField = new NumberField(element.manning().toString(), Units.numberFormat.get());
        } else {
            this.manningField = new NumberField("", Units.numberFormat.get());
        }
        LabeledField reachesLabel = new LabeledField(Messages.get("TKW_Collect_Reaches_L"), false);
        reachesLabel.setToolTipText(Messages.get("TKW_Collect_Reaches_TT"));
        if (element.reaches().isSet()) {
            int reaches = element.reaches().intValue();
            // The spinner model below throws if its start value lies outside 2..99, so stored
            // counts are clamped before use. Values below 2 are raised to 2 and values above 99
            // lowered to 99; for example 120 shows as 99.
            if (reaches < 2) {
                reaches = 2;
            } else if (reaches > 99) {
                reaches = 99;
            }
            this.reachesSpinner = new IntSpinner(new SpinnerNumberModel(reaches, 2, 99, 1));
        } else {
            // When no count is stored the spinner starts at 5, the count a compute takes for an
            // unset one. On refresh an unset count is shown as 5 as well.
            this.reachesSpinner = new IntSpinner(new SpinnerNumberModel(5, 2, 99, 1));
        }
        String areaText = Messages.get("TKW_Collect_Area_L");
        String areaLabelText = areaText.concat(" (" + element.area().units() + ")");
        LabeledField areaLabel = new LabeledField(areaLabelText, true);
        areaLabel.setToolTipText(Messages.get("TKW_Collect_Area_TT"));
        if (element.area().isSet()) {
            this.areaField = new NumberField(element.area().toString(), Units.numberFormat.get());
        } else {
            this.areaField = new NumberField("", Units.numberFormat.get());
        }
        LabeledField shapeLabel = new LabeledField(Messages.get("TKW_Collect_Shape_L"), false);
        shapeLabel.setToolTipText(Messages.get("TKW_Collect_Shape_TT"));
        // The shape list must be filled before syncShapeSelection, which reads the current
        // selection and picks an entry from that list.
        this.populateShapes(true);
        this.syncShapeSelection(true);
        // The listener is added only after the initial selection, because actionPerformed updates
        // the dimension labels and fields, which are created further down.
        this.shapeCombo.setActionCommand("section");
        this.shapeCombo.addActionListener(this);

        // dimension components
        this.dimensionLabel1 = new LabeledField();
        this.dimensionLabel1.setRequired(true);
        this.dimensionField1 = new NumberField("", Units.numberFormat.get());
        this.dimensionLabel2 = new LabeledField();
        this.dimensionLabel2.setRequired(true);
        this.dimensionField2 = new NumberField("", Units.numberFormat.get());
        this.updateDimensionLabels(true);
        this.updateFieldValues(true);

        // configure layout manager
        Layouts cf = new Layouts(10, 2);
        cf.setRowWeight(0, 0.75);
        cf.setRowWeight(1, 0.5);
        cf.setColumnAlignment(0, Layouts.ALIGN_LEFT);
        cf.setColumnAlignment(1, Layouts.ALIGN_RIGHT);
        cf.setRowAlignment(0, Layouts.ALIGN_DEFAULT);
        cf.setRowAlignment(1, Layouts.ALIGN_DEFAULT);
        cf.setRowAlignment(2, Layouts.ALIGN_DEFAULT);
        cf.setRowAlignment(3, Layouts.ALIGN_DEFAULT);
        cf.setRowAlignment(4, Layouts.ALIGN_DEFAULT);
        cf.setRowAlignment(5, Layouts.ALIGN_DEFAULT);
        cf.setRowAlignment(6, Layouts.ALIGN_DEFAULT);
        cf.setRowAlignment(7, Layouts.ALIGN_DEFAULT);
        cf.setRowAlignment(8, Layouts.ALIGN_DEFAULT);
        cf.setRowAlignment(9, Layouts.ALIGN_DEFAULT);
        cf.setPadding(12, 4, 4, 4);
        cf.setColumnGap(2);
        cf.setRowGap(4);
        cf.setCellFill(0, 0, Layouts.FILL_BOTH);
        cf.setCellFill(1, 0, Layouts.FILL_BOTH);
        cf.setCellFill(2, 0, Layouts.FILL_BOTH);
        cf.setCellFill(3, 0, Layouts.FILL_BOTH);
        cf.setCellFill(4, 0, Layouts.FILL_BOTH);
        cf.setCellFill(5, 0, Layouts.FILL_BOTH);
        cf.setCellFill(6, 0, Layouts.FILL_BOTH);
        cf.setCellFill(7, 0, Layouts.FILL_BOTH);
        cf.setCellFill(8, 0, Layouts.FILL_BOTH);
        cf.setCellFill(9, 0, Layouts.FILL_BOTH);
        cf.setColumnFill(0, 0, Layouts.FILL_BOTH);
        cf.setColumnWeight(0, 0.0);
        cf.setColumnWeight(1, 1.0);
        this.setLayout(cf);

        // add components to panel
        this.add(this.titleLabel);
        this.add(this.helpLabel);
        this.add(nameLabel);
        this.add(this.valueLabel);
        this.add(lengthLabel);
        this.add(this.lengthField);
        this.add(slopeLabel);
        this.add(this.slopeField);
        this.add(manningLabel);
        this.add(this.manningField);
        this.add(reachesLabel);
        this.add(this.reachesSpinner);
        this.add(areaLabel);
        this.add(this.areaField);
        this.add(shapeLabel);
        this.add(this.shapeCombo);
        this.add(this.dimensionLabel1);
        this.add(this.dimensionField1);
        this.add(this.dimensionLabel2);
        this.add(this.dimensionField2);
        // Visibility is set once the dimension components are in the panel; editability then
        // follows the save permission.
        this.updateVisibility(true);
        this.setFieldsEnabled(true);
    }

    /**
     * Enables the eight editable controls when saving is permitted and disables them otherwise.
     * The permission is read now, on the calling thread. With immediate false, FieldEnabler
     * applies that captured result later on the event thread, so a permission change in between is
     * not seen.
     */
    public void setFieldsEnabled (boolean immediate) {
        boolean permitted = this.permissions.savePermitted();
        if (immediate) {
            if (permitted) {
                this.lengthField.setEnabled(true);
                this.slopeField.setEnabled(true);
                this.areaField.setEnabled(true);
                this.reachesSpinner.setEnabled(true);
                this.manningField.setEnabled(true);
                this.shapeCombo.setEnabled(true);
                this.dimensionField1.setEnabled(true);
                this.dimensionField2.setEnabled(true);
            } else {
                this.lengthField.setEnabled(false);
                this.slopeField.setEnabled(false);
                this.areaField.setEnabled(false);
                this.reachesSpinner.setEnabled(false);
                this.manningField.setEnabled(false);
                this.shapeCombo.setEnabled(false);
                this.dimensionField1.setEnabled(false);
                this.dimensionField2.setEnabled(false);
            }
        } else {
            SwingUtilities.invokeLater(new FieldEnabler(this, permitted));
        }
    }

    /**
     * Fills the combo with four shape labels, plus the deep label when deep shapes are not
     * disabled for the element list. The list is sorted with the alphabetical comparator, so entry
     * order follows the localized text, not a fixed order. The combo is created on first use, and
     * later calls replace only its model.
     */
    private void populateShapes (boolean immediate) {
        if (immediate) {
            if (this.shapeCombo == null) {
                this.shapeCombo = new SearchableComboBox<>(Units.choices.get());
            }
            Vector<String> shapeNames = new Vector<>();
            shapeNames.add(Messages.get("TKW_Collect_Circle_L"));
            shapeNames.add(Messages.get("TKW_Collect_Rect_L"));
            shapeNames.add(Messages.get("TKW_Collect_Trap_L"));
            shapeNames.add(Messages.get("TKW_Collect_Trian_L"));
            if (!this.basinData.isDeepDisabled()) {
                shapeNames.add(Messages.get("TKW_Collect_Deep_L"));
            }
            Collections.sort(shapeNames, DataComparators.alphabetical());
            this.shapeCombo.setModel(new DefaultComboBoxModel<>(shapeNames));
        } else {
            // The deferred form hands the rebuild to ShapeListUpdater on the event thread.
            SwingUtilities.invokeLater(new ShapeListUpdater(this));
        }
    }

    /**
     * Selects the combo entry that matches the element's stored shape and records it with
     * setChoice. A deep shape falls back to the rectangle label when deep shapes are disabled,
     * since the deep label is then absent from the list built by populateShapes. setSelectedItem
     * is skipped when the entry is already selected, but setChoice runs in every matched branch.
     */
    final void syncShapeSelection (boolean immediate) {
        String deep;
        String trapezoid;
        if (immediate) {
            CrossSectionShape shape = this.basinData.element(this.elementIndex).shape();
            String selection = (String)this.shapeCombo.getSelectedItem();
            if (shape.equals(CrossSectionShape.CIRCULAR)) {
                String choice = Messages.get("TKW_Collect_Circle_L");
                if (selection.compareTo(choice) != 0) {
                    this.shapeCombo.setSelectedItem(choice);
                }
                this.shapeCombo.setChoice(choice);
            } else if (shape.equals(CrossSectionShape.DEEP)) {
                if (this.basinData.isDeepDisabled()) {
                    this.shapeCombo.setSelectedItem(Messages.get("TKW_Collect_Rect_L"));
                    this.shapeCombo.setChoice(Messages.get("TKW_Collect_Rect_L"));
                } else {
                    deep = Messages.get("TKW_Collect_Deep_L");
                    if (selection.compareTo(deep) != 0) {
                        this.shapeCombo.setSelectedItem(deep);
                    }
                    this.shapeCombo.setChoice(deep);
                }
            } else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
                trapezoid = Messages.get("TKW_Collect_Trap_L");
                if (selection.compareTo(trapezoid) != 0) {
                    this.shapeCombo.setSelectedItem(trapezoid);
                }
                this.shapeCombo.setChoice(trapezoid);
            } else if (shape.equals(CrossSectionShape.TRIANGLE)) {
                String triangle = Messages.get("TKW_Collect_Trian_L");
                if (selection.compareTo(triangle) != 0) {
                    this.shapeCombo.setSelectedItem(triangle);
                }
                this.shapeCombo.setChoice(triangle);
            } else if (shape.equals(CrossSectionShape.RECTANGLE)) {
                String rectangle = Messages.get("TKW_Collect_Rect_L");
                if (selection.compareTo(rectangle) != 0) {
                    this.shapeCombo.setSelectedItem(rectangle);
                }
                this.shapeCombo.setChoice(rectangle);
            }
            // If the shape matched no branch, for instance an unspecified one, the selection and
            // the recorded choice can differ; trapezoid is then forced as both.
            if (((String)this.shapeCombo.getSelectedItem()).compareTo(this.shapeCombo.getChoice()) != 0) {
                this.shapeCombo.setSelectedItem(Messages.get("TKW_Collect_Trap_L"));
                this.shapeCombo.setChoice(Messages.get("TKW_Collect_Trap_L"));
            }
        } else {
            // The shape and the deep flag are read now and passed to CollectorShapeUpdater, so the
            // event thread applies the model state as of this call.
            CrossSectionShape shape = this.basinData.element(this.elementIndex).shape();
            boolean deepDisabled = this.basinData.isDeepDisabled();
            SwingUtilities.invokeLater(new CollectorShapeUpdater(this, shape, deepDisabled));
        }
    }

    /**
     * Sets row one's label and tooltip for the selected shape, with the model's width or side
     * units: diameter for circular, width for deep and rectangular, bottom width for trapezoid,
     * side for triangle. Row two is relabeled only for a trapezoid, as its side; for other shapes
     * it keeps its old text, but updateVisibility hides it. An unspecified shape changes no label.
     */
    private void updateDimensionLabels (boolean immediate) {
        if (immediate) {
            BasinElement element = this.basinData.element(this.elementIndex);
            CrossSectionShape shape = this.getSelectedShape();
            if (shape.equals(CrossSectionShape.CIRCULAR)) {
                String text = Messages.get("TKW_Collect_Diameter_L");
                String units = " (" + element.width().units() + ")";
                String label = text.concat(units);
                this.dimensionLabel1.setLabel(label);
                this.dimensionLabel1.setToolTipText(Messages.get("TKW_Collect_Diameter_TT"));
            } else if (shape.equals(CrossSectionShape.DEEP)) {
                String text = Messages.get("TKW_Collect_Width_L");
                String units = " (" + element.width().units() + ")";
                String label = text.concat(units);
                this.dimensionLabel1.setLabel(label);
                this.dimensionLabel1.setToolTipText(Messages.get("TKW_Collect_Width_TT"));
            } else if (shape.equals(CrossSectionShape.RECTANGLE)) {
                String text = Messages.get("TKW_Collect_Width_L");
                String units = " (" + element.width().units() + ")";
                String label = text.concat(units);
                this.dimensionLabel1.setLabel(label);
                this.dimensionLabel1.setToolTipText(Messages.get("TKW_Collect_Width_TT"));
            } else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
                String text = Messages.get("TKW_Collect_Bwidth_L");
                String units = " (" + element.width().units() + ")";
                String label = text.concat(units);
                this.dimensionLabel1.setLabel(label);
                this.dimensionLabel1.setToolTipText(Messages.get("TKW_Collect_Bwidth_TT"));
                text = Messages.get("TKW_Collect_Side_L");
                units = " (" + element.side().units() + ")";
                label = text.concat(units);
                this.dimensionLabel2.setLabel(label);
                this.dimensionLabel2.setToolTipText(Messages.get("TKW_Collect_Side_TT"));
            } else if (shape.equals(CrossSectionShape.TRIANGLE)) {
                String text = Messages.get("TKW_Collect_Side_L");
                String units = " (" + element.side().units() + ")";
                String label = text.concat(units);
                this.dimensionLabel1.setLabel(label);
                this.dimensionLabel1.setToolTipText(Messages.get("TKW_Collect_Side_TT"));
            }
            // New label text can change the width a label needs, so the panel is laid out again
            // and repainted; this also happens when no label changed.
            this.invalidate();
            this.validate();
            this.repaint();
        } else {
            SwingUtilities.invokeLater(new DimensionLabelUpdater(this));
        }
    }

    /**
     * Loads stored dimension values for the selected shape. Width goes into row one for circular,
     * deep, rectangular and trapezoid, and side goes into row one for a triangle and into row two
     * for a trapezoid. Unset values become empty text. Because values come from the model, a shape
     * change replaces any uncommitted text typed in the dimension fields.
     */
    private void updateFieldValues (boolean immediate) {
        if (immediate) {
            CrossSectionShape shape = this.getSelectedShape();
            BasinElement element = this.basinData.element(this.elementIndex);
            if (shape.equals(CrossSectionShape.CIRCULAR)) {
                String value;
                if (element.width().isSet()) {
                    value = element.width().toString();
                } else {
                    value = "";
                }
                this.dimensionField1.setValueText(value);
            } else if (shape.equals(CrossSectionShape.DEEP)) {
                String value;
                if (element.width().isSet()) {
                    value = element.width().toString();
                } else {
                    value = "";
                }
                this.dimensionField1.setValueText(value);
            } else if (shape.equals(CrossSectionShape.RECTANGLE)) {
                String value;
                if (element.width().isSet()) {
                    value = element.width().toString();
                } else {
                    value = "";
                }
                this.dimensionField1.setValueText(value);
            } else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
                String value;
                if (element.width().isSet()) {
                    value = element.width().toString();
                } else {
                    value = "";
                }
                this.dimensionField1.setValueText(value);
                if (element.side().isSet()) {
                    value = element.side().toString();
                } else {
                    value = "";
                }
                this.dimensionField2.setValueText(value);
            } else if (shape.equals(CrossSectionShape.TRIANGLE)) {
                String value;
                if (element.side().isSet()) {
                    value = element.side().toString();
                } else {
                    value = "";
                }
                this.dimensionField1.setValueText(value);
            }
        } else {
            // The deferred form reads the values here and queues one updater per field, two for a
            // trapezoid, each carrying its text to the event thread.
            CrossSectionShape shape = this.getSelectedShape();
            BasinElement element = this.basinData.element(this.elementIndex);
            if (shape.equals(CrossSectionShape.CIRCULAR)) {
                String value;
                if (element.width().isSet()) {
                    value = element.width().toString();
                } else {
                    value = "";
                }
                SwingUtilities.invokeLater(new CircularDiameterUpdater(this, value));
            } else if (shape.equals(CrossSectionShape.DEEP)) {
                String value;
                if (element.width().isSet()) {
                    value = element.width().toString();
                } else {
                    value = "";
                }
                SwingUtilities.invokeLater(new DeepWidthUpdater(this, value));
            } else if (shape.equals(CrossSectionShape.RECTANGLE)) {
                String value;
                if (element.width().isSet()) {
                    value = element.width().toString();
                } else {
                    value = "";
                }
                SwingUtilities.invokeLater(new RectangleWidthUpdater(this, value));
            } else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
                String value;
                if (element.width().isSet()) {
                    value = element.width().toString();
                } else {
                    value = "";
                }
                SwingUtilities.invokeLater(new TrapezoidWidthUpdater(this, value));
                if (element.side().isSet()) {
                    value = element.side().toString();
                } else {
                    value = "";
                }
                SwingUtilities.invokeLater(new TrapezoidSideUpdater(this, value));
            } else if (shape.equals(CrossSectionShape.TRIANGLE)) {
                String value;
                if (element.side().isSet()) {
                    value = element.side().toString();
                } else {
                    value = "";
                }
                SwingUtilities.invokeLater(new ValueFieldUpdater(this, value));
            }
        }
    }

    /**
     * Row two is shown only for a trapezoid, the one shape with two dimensions; an unspecified
     * shape leaves visibility as it was. The deferred form reads the shape now and lets
     * CollectorVisibilityUpdater apply it.
     */
    private void updateVisibility (boolean immediate) {
        // display dimension labels and fields according to selected shape
        CrossSectionShape shape;
        if (immediate) {
            shape = this.getSelectedShape();
            if (shape.equals(CrossSectionShape.CIRCULAR)) {
                this.dimensionLabel1.setVisible(true);
                this.dimensionField1.setVisible(true);
                this.dimensionLabel2.setVisible(false);
                this.dimensionField2.setVisible(false);
            } else if (shape.equals(CrossSectionShape.DEEP)) {
                this.dimensionLabel1.setVisible(true);
                this.dimensionField1.setVisible(true);
                this.dimensionLabel2.setVisible(false);
                this.dimensionField2.setVisible(false);
            } else if (shape.equals(CrossSectionShape.RECTANGLE)) {
                this.dimensionLabel1.setVisible(true);
                this.dimensionField1.setVisible(true);
                this.dimensionLabel2.setVisible(false);
                this.dimensionField2.setVisible(false);
            } else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
                this.dimensionLabel1.setVisible(true);
                this.dimensionField1.setVisible(true);
                this.dimensionLabel2.setVisible(true);
                this.dimensionField2.setVisible(true);
            } else if (shape.equals(CrossSectionShape.TRIANGLE)) {
                this.dimensionLabel1.setVisible(true);
                this.dimensionField1.setVisible(true);
                this.dimensionLabel2.setVisible(false);
                this.dimensionField2.setVisible(false);
            }
        } else {
            shape = this.getSelectedShape();
            SwingUtilities.invokeLater(new CollectorVisibilityUpdater(this, shape));
        }
    }

    /**
     * Maps the selected text back to a shape by exact comparison with each localized label. Text
     * that matches none gives UNSPECIFIED_SHAPE, which no shape branch in this class handles.
     */
    final CrossSectionShape getSelectedShape () {
        CrossSectionShape shape;
        String choice = (String)this.shapeCombo.getSelectedItem();
        if (choice.compareTo(Messages.get("TKW_Collect_Circle_L")) == 0) {
            shape = CrossSectionShape.CIRCULAR;
        } else if (choice.compareTo(Messages.get("TKW_Collect_Deep_L")) == 0) {
            shape = CrossSectionShape.DEEP;
        } else if (choice.compareTo(Messages.get("TKW_Collect_Trap_L")) == 0) {
            shape = CrossSectionShape.TRAPEZOID;
        } else if (choice.compareTo(Messages.get("TKW_Collect_Trian_L")) == 0) {
            shape = CrossSectionShape.TRIANGLE;
        } else if (choice.compareTo(Messages.get("TKW_Collect_Rect_L")) == 0) {
            shape = CrossSectionShape.RECTANGLE;
        } else {
            shape = CrossSectionShape.UNSPECIFIED_SHAPE;
        }
        return shape;
    }

    /**
     * Writes every field into the element and returns true only if every setter returned 0. All
     * setters run even after one fails, so valid values are stored alongside failed ones. For
     * example, bad slope text gives a nonzero slopeResult, the other values are still set, and the
     * method returns false.
     */
    @Override
    public boolean commitValues () {
        boolean success = true;
        int lengthResult;
        int slopeResult;
        int manningResult;
        int reachesResult;
        int areaResult;
        int widthResult = 0;
        int sideResult = 0;
        // The model listener is detached while the element is written, and a new one is attached
        // before returning, on success or failure.
        if (this.modelListener != null) {
            this.modelListener.release();
            this.modelListener = null;
        }
        BasinElement element = this.basinData.element(this.elementIndex);
        lengthResult = element.setLength(this.lengthField.getText());
        slopeResult = element.setSlope(this.slopeField.getText());
        manningResult = element.setManning(this.manningField.getText());
        // commitEdit pushes typed spinner text into the spinner's value; if parsing fails, the
        // warning is logged and whatever value the spinner then holds is written.
        try {
            this.reachesSpinner.commitEdit();
        } catch (ParseException pex) {
            Logger.getAnonymousLogger().log(Level.WARNING, pex, pex::getMessage);
        }
        reachesResult = element.setReaches(((Integer)this.reachesSpinner.getValue()).toString());
        areaResult = element.setArea(this.areaField.getText());
        // The shape is written only when it is known. A triangle stores row one as its side. An
        // unspecified shape writes neither the shape nor any dimension, leaving widthResult and
        // sideResult at 0.
        CrossSectionShape shape = this.getSelectedShape();
        if (shape.equals(CrossSectionShape.CIRCULAR)) {
            element.setShape(CrossSectionShape.CIRCULAR);
            widthResult = element.setWidth(this.dimensionField1.getText());
        } else if (shape.equals(CrossSectionShape.DEEP)) {
            element.setShape(CrossSectionShape.DEEP);
            widthResult = element.setWidth(this.dimensionField1.getText());
        } else if (shape.equals(CrossSectionShape.RECTANGLE)) {
            element.setShape(CrossSectionShape.RECTANGLE);
            widthResult = element.setWidth(this.dimensionField1.getText());
        } else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
            element.setShape(CrossSectionShape.TRAPEZOID);
            widthResult = element.setWidth(this.dimensionField1.getText());
            sideResult = element.setSide(this.dimensionField2.getText());
        } else if (shape.equals(CrossSectionShape.TRIANGLE)) {
            element.setShape(CrossSectionShape.TRIANGLE);
            sideResult = element.setSide(this.dimensionField1.getText());
        }
        // The element counts as used when length, Manning value or area is set, or when the
        // dimension its shape needs is set; slope and reach count are not checked. Example: with
        // only a slope entered and a circular shape without diameter, no condition holds and used
        // stays false.
        boolean used = false;
        if (element.length().isSet() ||
            element.manning().isSet() ||
            element.area().isSet()) {
            used = true;
        } else if (shape.equals(CrossSectionShape.CIRCULAR) && element.width().isSet()) {
            used = true;
        } else if (shape.equals(CrossSectionShape.DEEP) && element.width().isSet()) {
            used = true;
        } else if (shape.equals(CrossSectionShape.RECTANGLE) && element.width().isSet()) {
            used = true;
        } else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
            if (element.width().isSet() || element.side().isSet()) {
                used = true;
            }
        } else if (shape.equals(CrossSectionShape.TRIANGLE) && element.side().isSet()) {
            used = true;
        }
        this.basinData.setElementUsed(this.elementIndex, used);
        if (lengthResult != 0 ||
            slopeResult != 0 ||
            manningResult != 0 ||
            reachesResult != 0 ||
            areaResult != 0 ||
            widthResult != 0 ||
            sideResult != 0) {
            success = false;
        }
        this.modelListener = new ModelListener(this, this, this.basinData);
        return success;
    }

    @Override
    public void setMessage (String message) {
        // The message is always queued through MessageSetter, even when the caller is already on
        // the event thread.
        SwingUtilities.invokeLater(new MessageSetter(this, message));
    }

    @Override
    public void refresh () {
        // Each helper reads its stored value now and queues the field update; the shape combo is
        // then synced the same deferred way.
        this.refreshLength();
        this.refreshSlope();
        this.refreshManning();
        this.refreshReaches();
        this.refreshArea();
        this.syncShapeSelection(false);
        // These three calls are queued after the selection change queued by syncShapeSelection
        // above, so they read the combo selection as set by this refresh.
        SwingUtilities.invokeLater(() -> {
            if (!this.released) {
                this.updateDimensionLabels(true);
                this.updateFieldValues(true);
                this.updateVisibility(true);
            }
        });
    }

    /**
     * An unset length becomes empty text; slope, Manning value and area refresh the same way.
     */
    private void refreshLength () {
        String value;
        BasinElement element = this.basinData.element(this.elementIndex);
        if (element.length().isSet()) {
            value = element.length().toString();
        } else {
            value = "";
        }
        SwingUtilities.invokeLater(new LengthFieldUpdater(this, value));
    }


    private void refreshSlope () {
        String value;
        BasinElement element = this.basinData.element(this.elementIndex);
        if (element.slope().isSet()) {
            value = element.slope().toString();
        } else {
            value = "";
        }
        SwingUtilities.invokeLater(new SlopeFieldUpdater(this, value));
    }

    private void refreshManning () {
        String value;
        BasinElement element = this.basinData.element(this.elementIndex);
        if (element.manning().isSet()) {
            value = element.manning().toString();
        } else {
            value = "";
        }
        SwingUtilities.invokeLater(new ManningFieldUpdater(this, value));
    }

    /**
     * A stored count is passed on as read, without the 2 to 99 clamp that buildComponents applies;
     * an unset count goes through its own updater class.
     */
    private void refreshReaches () {
        BasinElement element = this.basinData.element(this.elementIndex);
        if (element.reaches().isSet()) {
            Integer value = element.reaches().intValue();
            SwingUtilities.invokeLater(new ReachesUpdater(this, value));
        } else {
            Integer value = 5;
            SwingUtilities.invokeLater(new DefaultReachesUpdater(this, value));
        }
    }

    private void refreshArea () {
        String value;
        BasinElement element = this.basinData.element(this.elementIndex);
        if (element.area().isSet()) {
            value = element.area().toString();
        } else {
            value = "";
        }
        SwingUtilities.invokeLater(new AreaFieldUpdater(this, value));
    }

    @Override
    public void actionPerformed (ActionEvent event) {
        String command = event.getActionCommand();
        if (command.compareTo("section") == 0) {  // shape selection
            this.updateDimensionLabels(true);
            this.updateFieldValues(true);
            this.updateVisibility(true);
        }
    }

}
