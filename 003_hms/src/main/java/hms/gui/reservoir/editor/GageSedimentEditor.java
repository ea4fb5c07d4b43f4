/*
 * Edits a gage-based sediment method as two rows: the sediment load gage and the grade curve
 * table. One listener on the method and one on its erosion parameters call refreshGage and
 * refreshCurve when the model changes. The same two methods load the fields when they are built
 * and again on refresh. apply writes both names back, replacing null with an empty string. dispose
 * detaches both listeners and then disposes both fields.
 */
package hms.gui.reservoir.editor;

import hms.Messages;
import hms.gui.button.GageChooserButton;
import hms.gui.button.TableBinding;
import hms.gui.combo.GageField;
import hms.gui.combo.TableEditor;
import hms.gui.widgets.LabeledField;
import hms.model.basin.reservoir.GageChangeListener;
import hms.model.basin.reservoir.GageSedimentMethod;
import hms.model.basin.sediment.ErosionParameters;
import hms.model.basin.sediment.ErosionParametersListener;
import hms.model.data.PairedDataType;
import hms.model.data.GageType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class GageSedimentEditor extends SedimentMethodEditor {

    private final GageSedimentMethod model;
    private final GageChangeListener gageModel;
    private final ErosionParametersListener curveModel;
    private LabeledField gageLabel;
    private GageField gageField;
    private GageChooserButton gageButton;
    private LabeledField curveLabel;
    private TableEditor curveField;
    private TableBinding curveButton;

    GageSedimentEditor(GageSedimentMethod method) {
        // Assigned first, because both listener factories below and every refresh and save method
        // read it.
        this.model = method;
        this.gageModel = createGageModel();
        this.curveModel = createCurveModel();
        initGage();
    }

    private GageChangeListener createGageModel() {
        return new GageListener(this, model);
    }

    private ErosionParametersListener createCurveModel() {
        // The curve listener watches the erosion parameters object that the method holds at
        // construction time. refreshCurve and saveCurve look that object up again on each call.
        ErosionParameters parameters = model.getErosionParameters();
        return new GradeCurveListener(this, parameters);
    }

    private void initGage() {
        initGageControls();
        initCurveControls();
    }

    private void initGageControls() {
        String l = Messages.getString("RSP_SedGage_L");
        String tt = Messages.getString("RSP_SedGage_TT");
        String btt = Messages.getString("DIALOG_GageChooser");
        gageLabel = new LabeledField(l, false);
        gageLabel.setToolTipText(tt);
        gageField = new GageField(GageType.SEDIMENT_LOAD);
        // The chooser button is bound to the gage field that it fills.
        gageButton = new GageChooserButton(gageField);
        gageButton.setToolTipText(btt);
        // Loads the gage name only after the field exists.
        refreshGage();
    }

    private void initCurveControls() {
        curveLabel = new LabeledField(Messages.getString("RSP_GradeCurve_L"), false);
        curveLabel.setToolTipText(Messages.getString("RSP_GradeCurve_TT"));
        curveField = new TableEditor(PairedDataType.DIAMETER_PERCENT_TABLE);
        curveButton = new TableBinding(curveField);
        curveButton.setToolTipText(Messages.getString("RSP_GradeCurve_Button_TT"));
        refreshCurve();
    }

    @Override
    public void refresh() {
        refreshGage();
        refreshCurve();
    }

    final void refreshGage() {
        String name = model.getGageName();
        gageField.setValue(name);
    }

    final void refreshCurve() {
        String name = model.getErosionParameters().getCurveName();
        curveField.setValue(name);
    }

    // <editor-fold defaultstate="collapsed" desc=" Layout ">
    @Override
    public Component[] getInputComponents() {
        // Yields six components, with each row made of a label, a field and a button, and no
        // spacer.
        List<Component> list = new ArrayList<>(List.of(gageComponents()));
        list.addAll(List.of(curveComponents()));
        return list.toArray(Component[]::new);
    }

    private Component[] gageComponents() {
        return new Component[]{gageLabel, gageField, gageButton};
    }

    private Component[] curveComponents() {
        return new Component[]{curveLabel, curveField, curveButton};
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Apply ">

    @Override
    public void apply() {
        saveGage();
        saveCurve();
    }

    private void saveGage() {
        String name = gageField.getValue();
        // A null field value is stored as an empty string, so the model's gage name is never set
        // to null.
        model.setGageName(name == null ? "" : name);
    }

    private void saveCurve() {
        String name = curveField.getValue();
        String value = name == null ? "" : name;
        model.getErosionParameters().setCurveName(value);
    }
    // </editor-fold>

    @Override
    public boolean isModified() {
        // True when either field reports a change.
        return gageField.isModified()
                || curveField.isModified();
    }

    @Override
    public void dispose() {
        // Listeners are detached before the fields are disposed, so a later model change does not
        // reach a disposed field through them.
        if (gageModel != null) {
            gageModel.detach();
        }
        if (curveModel != null) {
            curveModel.detach();
        }
        if (curveField != null) {
            curveField.dispose();
        }
        if (gageField != null) {
            gageField.dispose();
        }
    }

}
