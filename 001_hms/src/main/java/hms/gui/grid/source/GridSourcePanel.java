/*
 * Edits where a grid's data comes from: a file name and, for DSS sources only, a DSS path inside
 * that file. The constructor attaches a SourceBinding to the model, so outside changes reload the
 * fields, and then builds both rows of controls. reset must be called to detach that binding.
 * getComponents always returns the file row and adds the DSS row only when the model is DSS. save
 * writes the file name and, again only for DSS models, the path.
 */
package hms.gui.grid.source;

import hms.IconResources;
import hms.Messages;
import hms.gui.FileChooserField;
import hms.gui.GuiListener;
import hms.gui.Tooltips;
import hms.gui.chooser.DssPathChooserButton;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.editors.Tab;
import hms.gui.widgets.ExtensionFileFilter;
import hms.gui.widgets.FileField;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.ValueField;
import hms.model.data.FieldLimits;
import hms.model.data.SourceListener;
import hms.model.data.event.ChangeNotifier;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class GridSourcePanel implements Tab, Editable, ComponentProvider, GuiListener {

    private final ChangeNotifier model;

    /**
     * Observes the model until reset detaches it, and calls refreshFileName and refreshDssPath on
     * changes.
     */
    private final SourceListener binding;

    private LabeledField fileLabel;

    private FileField fileText;

    private FileChooserField fileChooser;

    private LabeledField dssLabel;

    private ValueField dssText;

    private DssPathChooserButton dssChooser;

    public GridSourcePanel(ChangeNotifier model) {
        this.model = model;
        this.binding = createBinding();
        buildControls();
    }

    @Override
    public void reset() {
        binding.detach();
    }

    // -------------------------------------------------------------------------
    // Observe the data source model.
    //
    private SourceListener createBinding() {
        return new SourceBinding(this, model);
    }

    // -------------------------------------------------------------------------
    // Configure GUI components.
    //
    private void buildControls() {
        // File controls are built first because the DSS chooser's action reads fileText.
        buildFileControls();
        buildDssControls();
    }

    private void buildFileControls() {
        String label, tooltip;
        ExtensionFileFilter filter;

        // The source kind is read once, here, so the label, tooltip and file filter stay fixed for
        // this panel's life. For example, a DSS model offers only *.dss files, while any other
        // model offers *.asc, *.tif and *.tiff.
        boolean dss = model.isDss();
        filter = new ExtensionFileFilter();

        if (dss) {
            label = "Grid_DssFile_L";
            tooltip = "Grid_DssFile_TT";
            filter.addExtension("dss");
            filter.setDescription(Messages.getString("Grid_DssFileChooser_Extension") + " (*.dss)");
        } else {
            label = "Grid_File_L";
            tooltip = "Grid_File_TT";
            filter.addExtension("asc");
            filter.addExtension("tif");
            filter.addExtension("tiff");
            filter.setDescription(Messages.getString("Grid_RasterFileChooser_Extension"));
        }

        fileLabel = new LabeledField(Messages.getString(label), true);
        fileLabel.setToolTipText(Messages.getString(tooltip));

        fileText = new FileField(FieldLimits.FILE_NAME.getLength());

        // Runs only after fileText exists, because refreshFileName writes into it.
        refreshFileName();

        fileChooser = new FileChooserField(IconResources.getIcon("DIALOG_OpenFile"));
        fileChooser.setFilter(filter);
        // A file picked in the chooser is written into fileText.
        fileChooser.setTarget(fileText);
        fileChooser.addActionListener(e -> fileChooser.chooseFile());
    }

    private void buildDssControls() {
        dssLabel = new LabeledField(Messages.getString("Grid_DssPath_L"), true);
        dssLabel.setToolTipText(Messages.getString("Grid_DssPath_TT"));

        dssText = new ValueField(FieldLimits.DSS_PATH.getLength());

        dssChooser = new DssPathChooserButton(dssText);
        dssChooser.setToolTipText(Messages.getString("Grid_DssPathChooser_TT"));
        Tooltips.attach(dssChooser, dssText);

        // The file name is read when the button is clicked, not when it is built, so the chooser
        // sees the file the user has typed even if it is not yet saved.
        dssChooser.addActionListener(e -> dssChooser.chooseDssFile(fileText.getText()));

        refreshDssPath();
    }

    /**
     * Loads the model's file name into the field. Called while building and by SourceBinding when
     * the model reports a name change.
     */
    final void refreshFileName() {
        String value = model.getFileName();
        fileText.setValue(value);
    }

    /**
     * Loads the model's DSS path into the field. Called while building and by SourceBinding when
     * the model reports a value change.
     */
    final void refreshDssPath() {
        String value = model.getDssPath();
        dssText.setValue(value);
    }

    private List<Component> fileComponents() {
        return List.of(fileLabel, fileText, fileChooser);
    }

    private List<Component> dssComponents() {
        return List.of(dssLabel, dssText, dssChooser);
    }

    @Override
    public Component[] getComponents() {
        // List.of returns an immutable list, so it is copied into an ArrayList before the DSS row
        // can be appended.
        List<Component> result = new ArrayList<>(fileComponents());

        if (model.isDss())
            result.addAll(dssComponents());

        return result.toArray(Component[]::new);
    }

    @Override
    public boolean isModified() {
        // The file field is checked with hasChanged and the DSS field with isModified. The
        // non-short-circuit |= evaluates both.
        boolean result = fileText.hasChanged();
        result |= dssText.isModified();
        return result;
    }

    @Override
    public void save() {
        saveFileName();
        saveDssPath();
    }

    private void saveFileName() {
        String value = fileText.getText();
        model.setFileName(value);
    }

    private void saveDssPath() {
        // For a non-DSS model the DSS field is ignored and the model's path is left as it is.
        if (model.isDss() == false) return;
        
        String value = dssText.getText();
        model.setDssPath(value);
    }
}
