/*
 * Builds the property editor for one grid item. It has a read-only name row, a description row
 * with a dialog editor and an entry-type combo, and it delegates the data source to a
 * GridSourcePanel and the kind-specific fields to a MappingPanel. The constructor binds to the
 * record store through GridSourceBinding and builds everything in a fixed order; getComponents
 * joins the rows in that same order. Events from the mapping panel are re-fired through this
 * panel's own PropertyChangeSupport, and fireRefresh sends "Refresh" so that the hosting tab
 * rebuilds its layout. reset detaches the bindings and resets both child panels.
 */
package hms.gui.grid.editor;

import hms.IconResources;
import hms.Hms;
import hms.Messages;
import hms.gui.DescriptionEditor;
import hms.gui.GuiListener;
import hms.gui.Tooltips;
import hms.gui.combo.DataSourceTypeCombo;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.editors.Tab;
import hms.gui.grid.source.GridSourcePanel;
import hms.gui.widgets.ExtensionFileFilter;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.ValueField;
import hms.model.data.DataListenerBase;
import hms.model.data.FieldLimits;
import hms.model.data.GridEntryType;
import hms.model.data.GridManager;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.DataItem;
import hms.model.data.grid.DataItemAdapter;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;

public class GridPropertiesPanel implements Tab, Editable, ComponentProvider, GuiListener {

    /**
     * Relays mapping-panel events and "Refresh" events to whoever registered through
     * addPropertyChangeListener, for example GridTabPanel.
     */
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    private final PropertyChangeListener mappingRelay = listeners::firePropertyChange;

    private final GridManager settings;

    private final DataListenerBase sourceBinding;

    /**
     * Package-visible and reassigned by setGrid, so the panels built from it follow whatever grid
     * is current when they are rebuilt.
     */
    DataItem grid;
 
    private DataItemAdapter descriptionBinding;

    private LabeledField nameLabel;

    private LabeledField nameField;

    private LabeledField descLabel;

    private ValueField descField;

    private JButton editDescButton;

    private LabeledField entryTypeLabel;

    private DataSourceTypeCombo entryTypeBox;
  
    private GridSourcePanel sourcePanel;

    private MappingPanel mappingPanel;

    GridPropertiesPanel(DataItem gridIn) {
        grid = gridIn;
        settings = ModelRegistry.getRecordStore();
        sourceBinding = createBinding();
        
        buildComponents();
        setGrid(gridIn);
    }

    @Override
    public void reset() {
        sourceBinding.detach();
 
        // descriptionBinding may still be null here, because it is created only in setGrid.
        if (descriptionBinding != null) {
            descriptionBinding.detach();
        }

        resetSourcePanel();
        resetMapping();
    }

    private void resetSourcePanel() {
        if (sourcePanel != null)
            sourcePanel.reset();
    }

    private void resetMapping() {
        if (mappingPanel != null) {
            mappingPanel.removePropertyChangeListener(mappingRelay);
            mappingPanel.reset();
        }
    }

    // -------------------------------------------------------------------------
    // Observe both sources of information.
    //
    private DataListenerBase createBinding() {
        return new GridSourceBinding(this, settings);
    }

    private void setGrid(DataItem value) {
        grid = value;
      
        if (descriptionBinding != null) {
            // The old binding is detached first so that the previous grid stops updating this
            // panel.
            descriptionBinding.detach();
        }
       
        descriptionBinding = createDescriptionBinding();
    }

    private DataItemAdapter createDescriptionBinding() {
        return new DescriptionBinding(this, grid);
    }

    // -------------------------------------------------------------------------
    // Build GUI components.
    //
    private void buildComponents() {
        buildNameControls();
        buildDescControls();
        buildEntryControls();
        buildSourcePanel();
        buildMappingPanel();
    }

    private void buildNameControls() {
        nameLabel = new LabeledField(Messages.getString("Grid_Name_L"));
        nameLabel.setToolTipText(Messages.getString("Grid_Name_TT"));
        nameLabel.setBold(true);
      
        // The field is created with the name, and refreshName then loads it again through
        // setValue.
        nameField = new LabeledField(grid.getName());
        nameField.setBold(true);
       
        refreshName();
    }

    private void buildDescControls() {
        descLabel = new LabeledField(Messages.getString("Grid_Desc_L"));
        descLabel.setToolTipText(Messages.getString("Grid_Desc_TT"));

        descField = new ValueField(FieldLimits.DESCRIPTION.getLength());

        editDescButton = new JButton(IconResources.getIcon("DIALOG_OpenEditor"));
        editDescButton.setToolTipText(Messages.getString("Grid_Desc_Button_TT"));
        Tooltips.attach(editDescButton, descField);

        editDescButton.addActionListener(e -> openDescriptionEditor());

        refreshDescription();
    }

    private void buildEntryControls() {
        entryTypeLabel = new LabeledField(Messages.getString("Grid_EntryType_L"));
        entryTypeLabel.setToolTipText(Messages.getString("Grid_EntryType_TT"));

        entryTypeBox = new DataSourceTypeCombo(grid.getType());

        // The current type is loaded before the action listener is attached, so setting the
        // initial value happens before anything is listening.
        refreshEntryType();

        entryTypeBox.addActionListener(event -> chooseDataSource());
    }

    private void chooseDataSource() {
        GridEntryType source = entryTypeBox.getSource();
        List<String> extensions = source.getFileExtensions();

        // For example, extensions ["asc", "tif"] give the description "<display name> Files (asc,
        // tif)".
        String all = String.join(", ", extensions);

        ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.setDescription(source.getDisplayName() + " Files (" + all + ")");
        extensions.forEach(filter::addExtension);

        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(ModelRegistry.getModel().getDirectory()));
        fc.setDialogTitle("Select Data Source");
        fc.setFileFilter(filter);
        // Only files of the selected entry type can be chosen.
        fc.setAcceptAllFileFilterUsed(false);

        if (fc.showDialog(Hms.hmsFrame(), "Select") == JFileChooser.APPROVE_OPTION) {
            String file = fc.getSelectedFile().getAbsolutePath();
            // The chosen path is recorded on the model as its last file before the derived grid is
            // stored.
            ModelRegistry.getModel().setLastFile(file);
            saveDataSource(file);
        } else {
            // No file chosen: store only the default extension of the entry type.
            String first = extensions.get(0);
            saveDataSource("." + first);
        }
    }

    /**
     * The old panel is reset first, so its model binding is detached before it is replaced.
     */
    final void buildSourcePanel() {
        resetSourcePanel();
        sourcePanel = new GridSourcePanel(grid.getDataSource());
    }

    final void buildMappingPanel() {
        resetMapping();
        // The factory picks the subclass from the grid's runtime type, and this panel's listeners
        // then receive that panel's events.
        mappingPanel = MappingPanel.create(grid);
        mappingPanel.addPropertyChangeListener(mappingRelay);
    }

    final void refreshName() {
        String value = grid.getName();
        nameField.setValue(value);
    }

    final void refreshDescription() {
        String value = grid.getDescription();
        descField.setValue(value);
    }

    final void refreshEntryType() {
        GridEntryType value = grid.getDataSource().getEntryType();
        entryTypeBox.setSource(value);
    }

    private List<Component> nameComponents() {
        return List.of(nameLabel, nameField, ComponentFactory.createFiller());
    }

    private List<Component> descComponents() {
        return List.of(descLabel, descField, editDescButton);
    }

    private List<Component> entryComponents() {
        return List.of(entryTypeLabel, entryTypeBox, ComponentFactory.createFiller());
    }

    @Override
    public Component[] getComponents() {
        List<Component> result = new ArrayList<>();
        result.addAll(nameComponents());
        result.addAll(descComponents());
        result.addAll(entryComponents());
        // The child panels must already be built; their rows follow the name, description and
        // entry-type rows.
        result.addAll(List.of(sourcePanel.getComponents()));
        result.addAll(List.of(mappingPanel.getComponents()));
        return result.toArray(Component[]::new);
    }

    @Override
    public boolean isModified() {
        // The name is not checked because its field is read-only. An entry-type change is reported
        // even though it is stored when chosen, not in save.
        boolean descChanged = descField.isModified();
        boolean entryTypeChanged = entryTypeBox.isModified();
        boolean sourceChanged = sourcePanel.isModified();
        boolean mappingChanged = mappingPanel.isModified();
        
        boolean result = descChanged || entryTypeChanged || sourceChanged || mappingChanged;
      
        return result;
    }

    @Override
    public void save() {
        // The entry type is not written here; chooseDataSource stores it through the record store
        // as soon as it is selected.
        saveDescription();
        sourcePanel.save();
        mappingPanel.save();
    }

    private void saveDescription() {
        String value = descField.getText();
        grid.setDescription(value);
    }

    private void saveDataSource(String file) {
        GridEntryType source = entryTypeBox.getSource();
        settings.putDerivedGrid(grid, source, file);
    }

    private void openDescriptionEditor() {
        // The dialog edits descField directly, so its result is saved with the next save call; its
        // title context comes from the name shown in nameField.
        DescriptionEditor dialog = new DescriptionEditor(Hms.hmsFrame(), descField, nameField.getValue(), Messages.getString("Grid_Desc"));
        dialog.initialize();
        dialog.display(true);
    }

    // -------------------------------------------------------------------------
    // Property change events.
    //
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    void fireRefresh() {
        // With null for both the old and the new value the event still fires, because
        // PropertyChangeSupport skips only equal non-null values.
        listeners.firePropertyChange("Refresh", null, null);
    }
}
