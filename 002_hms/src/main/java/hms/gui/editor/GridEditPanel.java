/*
 * Builds a Swing panel that edits one grid entry. The user can switch the entry's source between
 * DSS-backed kinds (modifiable or external DSS) and file-backed kinds (ASCII or GeoTIFF), and can
 * edit the description, DSS file and pathname, lookup, file path, units, scale factor and value
 * mapping. The constructor stores the grid and its manager and then builds every component, and
 * the entry-type selection decides which rows rebuildLayout shows. apply writes the fields back,
 * either updating or replacing the entry with a DataEntry for DSS kinds or storing a new FileGrid
 * for file kinds, and reports failure through its return value. refresh and the set methods push
 * model values back into the fields through tasks queued on the Swing event thread, while dispose
 * unregisters the model listener and drops references.
 */
package hms.gui.editor;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.ModelEvent;
import hms.gui.DescriptionDialog;
import hms.gui.explorer.ExplorerPane;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.LabeledField;
import hms.gui.components.DssPathDialog;
import hms.gui.widgets.ExtensionFileFilter;
import hms.gui.components.Layouts;
import hms.gui.components.PathTextField;
import hms.util.DataTimeUtil;
import hms.model.ModelListener;
import hms.model.data.GridType;
import hms.model.data.DataEntry;
import hms.model.data.ModelRegistry;
import hms.model.data.DataModelHandle;
import hms.model.data.GridManager;
import hms.model.data.DssFileReference;
import hms.model.data.ExternalDssReference;
import hms.model.data.Formats;
import hms.model.data.ModifiableDssReference;
import hms.model.data.SourceType;
import hms.model.data.UnitCatalog;
import hms.model.data.grid.FileGrid;
import hms.model.data.grid.Grid;
import hms.model.data.grid.IndexValueMapper;
import hms.model.data.file.FileSpecBuilder;
import hms.model.data.units.ScaleUnits;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.IncommensurableException;
import javax.measure.Unit;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import tech.units.indriya.format.SimpleUnitFormat;

/**
 * The GridEditPanel class allows you to edit an existing grid. This includes 
 * changing the entry type of the grid, editing the DSS file, DSS pathname,
 * description, file name, units, scale (for precip frequency grids), and 
 * choosing a mapping (for Grid-in-a-File grids.)
 */
@SuppressWarnings("serial")
public class GridEditPanel extends AbstractEditorPanel implements ActionListener, FocusListener {
    /**
     * Records the unit-conversion failure in buildComponents and the exception caught around the
     * description dialog.
     */
    static final Logger logger = Logger.getLogger(GridEditPanel.class.getName());

    // Saved entry.
    private transient GridManager dataStore;
    /**
     * Grid type captured once at construction; apply and saveFileAndUnits reuse it so the edited
     * entry keeps its type even when it is replaced by a new object.
     */
    private final GridType variableType;
    /**
     * The entry being edited; apply may swap it for a new DataEntry or FileGrid, so later reads
     * such as refresh see the replacement, and dispose sets it to null.
     */
    private transient Grid gridEntry;

    // The current interface components.
    private JLabel gridNameLabel;
    /**
     * Fields without private access are reachable from other classes in this package; the updater
     * tasks queued by refresh and the set methods are each constructed with this panel.
     */
    JLabel gridNameValue;
    private JLabel gridDescLabel;
    PathTextField descriptionField;
    private JButton descriptionButton;
    private JLabel entryTypeLabel;
    private SearchableComboBox entryTypeCombo;
    private LabeledField dssFileLabeled;
    PathTextField dssFileField;
    private JButton dssFileButton;
    private LabeledField fileLabeled;
    private PathTextField fileField;
    private JButton fileButton;
    private LabeledField unitsLabeled;
    SearchableComboBox unitsCombo;
    private LabeledField scaleLabeled;
    PathTextField scaleField;
    private LabeledField dssPathLabeled;
    PathTextField dssPathField;
    private JButton dssPathButton;
    /**
     * The open DSS pathname dialog, if any; it is replaced each time the path chooser is pressed
     * and cleared by onDialogClosed and dispose.
     */
    private DssPathDialog dssPathDialog;
    private LabeledField mappingLabeled;
    SearchableComboBox mappingCombo;
    private LabeledField lookupLabeled;
    SearchableComboBox lookupCombo;

    // Grid data binder.
    private transient GridDataBinder binder;

    // Model handle.
    private transient DataModelHandle modelHandle;

    /**
     * Support for listeners.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Constructor.
     * @param grid - The Grid to edit in the dialog.
     * @param store  - The DataStore the entry is part of.
     */
    public GridEditPanel(Grid grid, GridManager store) {
        this.dataStore = store;
        this.gridEntry = grid;
        // Only DataEntry grids get a binder at construction; for other grids it stays null until
        // apply switches the entry to a DSS kind.
        if (grid instanceof DataEntry) {
            binder = new GridDataBinder((DataEntry)grid, this);
        }
        // These assignments come before buildComponents because it reads gridEntry and
        // variableType to fill every editor.
        this.variableType = grid.getGridType();
        buildComponents();
    }

    @Override
    public boolean hasUnsavedChanges(ModelEvent event) {
        // Only DATA_MODIFIED events are checked, and any single editor reporting isModified is
        // enough to signal unsaved changes; every other event kind returns false.
        if (event.matches(ModelEvent.DATA_MODIFIED)) {
            return 
                 entryTypeCombo.isModified()   || descriptionField.isModified()
              || dssFileField.isModified()     || fileField.isModified()
              || dssPathField.isModified()     || lookupCombo.isModified()
              || unitsCombo.isModified()       || scaleField.isModified()
              || mappingCombo.isModified();
        } else {
            return false;
        }
    }
        
    /**
     * Disposes of the object.
     */
    @Override
    public void dispose() {
        // The binder is released first; the model handle is unregistered only if buildComponents
        // created it.
        if (binder != null) {
            binder.dispose();
            binder = null;
        }
        Optional.ofNullable(modelHandle).ifPresent(ModelListener::unregister);
        dataStore = null;
        gridEntry = null;
        // An open pathname dialog is closed as well, and the reference dropped.
        if (dssPathDialog != null) {
            dssPathDialog.close();
            dssPathDialog = null;
        }
        disposed = true;
    }

    @Override
    public void onDialogClosed() {
        // Called when the pathname dialog closes, so a later dispose or path-chooser press does
        // not try to close it again.
        dssPathDialog = null;
    }

    /**
     * Build the interface.
     */
    public void buildComponents() {
        // Grid name.
        Font font = getFont();
        // Bold copy of the panel font, shared by the name label and the name value.
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
        gridNameLabel = new JLabel(Messages.get("Grid_Name_L"));
        gridNameLabel.setHorizontalTextPosition(JLabel.RIGHT);
        gridNameLabel.setToolTipText(Messages.get("Grid_Name_TT"));
        gridNameLabel.setFont(boldFont);
        gridNameValue = new JLabel(gridEntry.getName());
        gridNameValue.setHorizontalAlignment(JLabel.LEADING);
        gridNameValue.setFont(boldFont);
        
        // Model listener.
        modelHandle = new DataModelListener(this, ModelRegistry.getModelHandle());
        
        // Description.
        gridDescLabel = new JLabel(Messages.get("Grid_Desc_L"));
        gridDescLabel.setHorizontalTextPosition(JLabel.RIGHT);
        gridDescLabel.setToolTipText(Messages.get("Grid_Desc_TT"));
        // A null description and an empty one both yield an empty field.
        if ((gridEntry.getDescription() != null)
        &&  (gridEntry.getDescription().length() > 0)) {
            this.descriptionField = new PathTextField(gridEntry.getDescription(), Formats.DESCRIPTION.create());
        } else {
            this.descriptionField = new PathTextField("", Formats.DESCRIPTION.create());
        }

        // Description button.
        descriptionButton = new JButton(IconResources.getIcon("DIALOG_OpenEditor"));
        // The button becomes a square whose side equals the description field's height for each
        // size bound. Before the panel is laid out a component's size is normally zero, so setSize
        // only has an effect if the field already has a size.
        int maxHeight = (int) this.descriptionField.getMaximumSize().getHeight();
        int minHeight = (int) this.descriptionField.getMinimumSize().getHeight();
        int prefHeight = (int) this.descriptionField.getPreferredSize().getHeight();
        descriptionButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        descriptionButton.setMinimumSize(new Dimension(minHeight, minHeight));
        descriptionButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        int size = (int)this.descriptionField.getSize().getHeight();
        descriptionButton.setSize(size, size);
        descriptionButton.setToolTipText(Messages.get("Grid_Desc_Button_TT"));
        descriptionButton.setActionCommand("description");
        descriptionButton.addActionListener(this);

        // Entry type drop down.
        entryTypeLabel = new JLabel(Messages.get("Grid_EntryType_L"));
        entryTypeLabel.setHorizontalTextPosition(JLabel.RIGHT);
        entryTypeLabel.setToolTipText(Messages.get("Grid_EntryType_TT"));
        // The options depend on the grid type; see entryTypeOptions.
        List entryTypes = entryTypeOptions();
        entryTypeCombo = new SearchableComboBox(Formats.CHOICE.create());
        entryTypeCombo.setModel(new DefaultComboBoxModel<String>(new Vector<String>(entryTypes)));
              
        // Set the entry type based on the grid's source.
        if (gridEntry.getDataSource().getSourceType().equals(SourceType.MODIFIABLE_DSS)) {
            entryTypeCombo.setSelectedItem(Messages.get("Grid_EntryType_Multiple"));
            entryTypeCombo.setSavedValue(Messages.get("Grid_EntryType_Multiple"));
        } else if (gridEntry.getDataSource().getSourceType().equals(SourceType.EXTERNAL_DSS)) {
            entryTypeCombo.setSelectedItem(Messages.get("Grid_EntryType_External"));
            entryTypeCombo.setSavedValue(Messages.get("Grid_EntryType_External"));
        } else if (gridEntry.getDataSource().getSourceType().equals(SourceType.ASCII)) {
            entryTypeCombo.setSelectedItem(Messages.get("Grid_EntryType_ASCII"));
            entryTypeCombo.setSavedValue(Messages.get("Grid_EntryType_ASCII"));
        } else if (gridEntry.getDataSource().getSourceType().equals(SourceType.GEOTIFF)) {
            entryTypeCombo.setSelectedItem(Messages.get("Grid_EntryType_GeoTIFF"));
            entryTypeCombo.setSavedValue(Messages.get("Grid_EntryType_GeoTIFF"));
        }
        
        entryTypeCombo.addActionListener(
            event -> {
                // requireNonNull turns an empty selection into an immediate NullPointerException
                // instead of letting it match no branch.
                String selected = Objects.requireNonNull((String) entryTypeCombo.getSelectedItem());                
                // Picking a DSS kind that differs from the grid's current source prefills the DSS
                // fields. The file name becomes the model type name with a .dss extension, and the
                // pathname places the grid type's default part in the third of six slash-separated
                // parts, so a part X gives ///X////. Picking the kind the grid already has leaves
                // the fields as they were.
                if (selected.compareTo(Messages.get("Grid_EntryType_Multiple")) == 0) {
                    entryTypeCombo.setSelectedItem(Messages.get("Grid_EntryType_Multiple"));
                    if (!gridEntry.getDataSource().getSourceType().equals(SourceType.MODIFIABLE_DSS)) {
                        String dssFileName = DataTimeUtil.withExtension(ModelRegistry.getModelType().name(), ".dss");
                        dssFileField.setText(dssFileName);
                        String dssPart = DataEntry.defaultPathPart(variableType);
                        dssPathField.setText("///" + dssPart + "////");
                        dssPathButton.setEnabled(true);
                    }
                } else if (selected.compareTo(Messages.get("Grid_EntryType_External")) == 0) {
                    entryTypeCombo.setSelectedItem(Messages.get("Grid_EntryType_External"));
                    if (!gridEntry.getDataSource().getSourceType().equals(SourceType.EXTERNAL_DSS)) {
                        String dssFileName = DataTimeUtil.withExtension(ModelRegistry.getModelType().name(), ".dss");
                        dssFileField.setText(dssFileName);
                        String dssPart = DataEntry.defaultPathPart(variableType);
                        dssPathField.setText("///" + dssPart + "////");
                        dssPathButton.setEnabled(true);
                    }
                } else if (selected.equals(Messages.get("Grid_EntryType_ASCII"))) {
                    entryTypeCombo.setSelectedItem(Messages.get("Grid_EntryType_ASCII"));
                } else if (selected.equals(Messages.get("Grid_EntryType_GeoTIFF"))) {
                    entryTypeCombo.setSelectedItem(Messages.get("Grid_EntryType_GeoTIFF"));
                }
                // Every selection ends by rebuilding the rows, so the DSS or file editors for the
                // chosen kind appear.
                rebuildLayout();
            }
        );

        // DSS File.
        DssFileReference dssReference;
        // Only the two DSS source types carry a DSS file reference; for file-backed grids the
        // reference stays null and both DSS fields start empty.
        if (gridEntry.getDataSource().getSourceType().equals(SourceType.EXTERNAL_DSS)) {
            dssReference = ((ExternalDssReference) ((DataEntry)gridEntry).getSource()).getDssFile();
        } else if (gridEntry.getDataSource().getSourceType().equals(SourceType.MODIFIABLE_DSS)) {
            dssReference = ((ModifiableDssReference) ((DataEntry)gridEntry).getSource()).getDssFile();
        } else {
            dssReference = null;
        }
        dssFileLabeled = new LabeledField(Messages.get("Grid_DssFile_L"), true);
        dssFileLabeled.setToolTipText(Messages.get("Grid_DssFile_TT"));
        String dssFilename;
        if (dssReference != null) {
            dssFilename = dssReference.getFilename();
        } else {
            dssFilename = null;
        }
        if ((dssFilename != null) && (dssFilename.length() > 0)) {
            this.dssFileField = new PathTextField(dssFilename, Formats.FILE_PATH.create());
        } else {
            this.dssFileField = new PathTextField("", Formats.FILE_PATH.create());
        }

        // DSS File Chooser button for both entry types.
        dssFileButton = new JButton(IconResources.getIcon("DIALOG_OpenFile"));
        // Same square sizing as the description button, matched to the DSS file field.
        maxHeight = (int) this.dssFileField.getMaximumSize().getHeight();
        minHeight = (int) this.dssFileField.getMinimumSize().getHeight();
        prefHeight = (int) this.dssFileField.getPreferredSize().getHeight();
        dssFileButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        dssFileButton.setMinimumSize(new Dimension(minHeight, minHeight));
        dssFileButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        size = (int) this.dssFileField.getSize().getHeight();
        dssFileButton.setSize(size, size);
        dssFileButton.setToolTipText(Messages.get("Grid_DssFile_Button_TT"));
        dssFileButton.setActionCommand("dss_file_chooser");
        dssFileButton.addActionListener(this);
        // The name lets focusLost recognise this field, so leaving it re-evaluates the path
        // button.
        dssFileField.setName("DSS_FILE_FIELD");
        dssFileField.addFocusListener(this);

        // DSS Pathname.
        dssPathLabeled = new LabeledField(Messages.get("Grid_DssPath_L"), true);
        dssPathLabeled.setToolTipText(Messages.get("Grid_DssPath_TT"));
        String dssPathname;
        if (dssReference != null) {
            dssPathname = dssReference.getPathname();
        } else {
            dssPathname = null;
        }
        if ((dssPathname != null) && (dssPathname.length() > 0)) {
            this.dssPathField = new PathTextField(dssPathname, Formats.DSS_PATH.create());
        } else {
            this.dssPathField = new PathTextField("", Formats.DSS_PATH.create());
        }
        
        // DSS Path Chooser button.
        dssPathButton = new JButton(IconResources.getIcon("DIALOG_OpenDss"));
        maxHeight = (int) this.dssPathField.getMaximumSize().getHeight();
        minHeight = (int) this.dssPathField.getMinimumSize().getHeight();
        prefHeight = (int) this.dssPathField.getPreferredSize().getHeight();
        dssPathButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        dssPathButton.setMinimumSize(new Dimension(minHeight, minHeight));
        dssPathButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        size = (int) this.dssPathField.getSize().getHeight();
        dssPathButton.setSize(size, size);
        dssPathButton.setToolTipText(Messages.get("Grid_DssPathChooser_TT"));
        dssPathButton.setActionCommand("dss_path_chooser");
        dssPathButton.addActionListener(this);
        // Runs after both the DSS file field and the path button exist, since it reads the one and
        // enables the other.
        updateDssPathButton();

        // Combo for choosing how grid values are mapped.
        mappingLabeled = new LabeledField(Messages.get("Grid_Mapping_L"));
        mappingLabeled.setToolTipText(Messages.get("Grid_Mapping_TT")); 
        // Mapping choices; the combo is placed on the panel only for roughness file grids (see
        // rebuildLayout).
        Vector mappingItems = new Vector();
        mappingItems.add(Messages.get("Grid_Mapping_None"));
        mappingItems.add(Messages.get("Grid_Mapping_Indexed"));
        mappingCombo = new SearchableComboBox(mappingItems);
        // The selection is set from the entry's value mapper by a queued task, not immediately.
        refreshMapping();
        mappingCombo.addActionListener(
            event -> { 
                // Passing null as the old value keeps PropertyChangeSupport from suppressing the
                // event as unchanged, so listeners hear every selection, even a repeat of the same
                // item.
                changeSupport.firePropertyChange("MappingTab", null, mappingCombo.getSelectedItem());
            });

        // Lookup.
        lookupLabeled = new LabeledField(Messages.get("Grid_Lookup_L"), false);
        lookupLabeled.setToolTipText(Messages.get("Grid_Lookup_TT"));
        Vector lookupItems = new Vector();
        lookupItems.add(Messages.get("Grid_Lookup_Yes"));
        lookupItems.add(Messages.get("Grid_Lookup_No"));
        lookupCombo = new SearchableComboBox(Formats.CHOICE.create());
        lookupCombo.setModel(new DefaultComboBoxModel<String>(lookupItems));
        // Immediate mode sets the selection and the saved value directly while the panel is being
        // built; non-DataEntry grids leave the lookup combo at its first item.
        setLookupSelection(true);

        // File name.
        fileLabeled = new LabeledField(Messages.get("Grid_File_L"), true);
        fileLabeled.setToolTipText(Messages.get("Grid_File_TT"));
        // Starts empty; it is filled below only for ASCII and GeoTIFF sources.
        this.fileField = new PathTextField("", Formats.FILE_PATH.create());
        
        // File Browse button.
        fileButton = new JButton(IconResources.getIcon("DIALOG_OpenFile"));
        maxHeight = (int) fileField.getMaximumSize().getHeight();
        minHeight = (int) fileField.getMinimumSize().getHeight();
        prefHeight = (int) fileField.getPreferredSize().getHeight();
        fileButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        fileButton.setMinimumSize(new Dimension(minHeight, minHeight));
        fileButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        size = (int) this.fileField.getSize().getHeight();
        fileButton.setSize(size, size);
        fileButton.setToolTipText(Messages.get("Grid_File_Button_TT"));
        // Unlike the other buttons this one uses a lambda and no action command, so
        // actionPerformed never sees its events.
        fileButton.addActionListener(event -> browseFile());
        this.fileField.addFocusListener(this);
        
        // Check for ASCII/GeoTIFF grids.
        if ((gridEntry.getDataSource().getSourceType().equals(SourceType.ASCII)) 
        ||  (gridEntry.getDataSource().getSourceType().equals(SourceType.GEOTIFF))) {
            // For file-backed grids the description is applied with setValue and the file path is
            // loaded from the source.
            if (gridEntry.getDescription() != null) {                
                descriptionField.setValue(gridEntry.getDescription());
            }
            fileField.setValue(gridEntry.getDataSource().getFilePath());
        }

        // Grid-in-File units. 
        unitsLabeled = new LabeledField(Messages.get("Grid_Units_L"), true);
        unitsLabeled.setToolTipText(Messages.get("Grid_Units_None"));
        // The catalog's "one" entry is shown as the localized None label; saveFileAndUnits maps
        // that label back to "one".
        List unitNames = UnitCatalog.unitNamesFor(variableType);
        unitNames.replaceAll(name -> {
            if (name.equals("one")) {
                return Messages.get("Grid_Units_None");
            } else {
                return (String)name;
            }
        });
        this.unitsCombo = new SearchableComboBox(Formats.CHOICE.create());
        this.unitsCombo.setModel(new DefaultComboBoxModel<String>(new Vector<String>(unitNames)));

        // Set the grid's units as selected (if applicable).
        String unitName = Objects.toString(gridEntry.getUnits(), "");
        if (unitName.equals("one")) {
            this.unitsCombo.setSelectedItem(Messages.get("Grid_Units_None"));
        } else if (!unitName.isEmpty()) {
            this.unitsCombo.setSelectedItem(unitName);
        }
        // String.valueOf records "null" if nothing is selected, so the saved value is always a
        // non-null string.
        this.unitsCombo.setSavedValue(String.valueOf(this.unitsCombo.getSelectedItem()));
        
        // Scale factor for precip frequency grids.
        scaleLabeled = new LabeledField(Messages.get("Grid_Units_Scale_Factor_L"), true);
        scaleLabeled.setToolTipText(Messages.get("Grid_Units_Scale_Factor_TT"));
        scaleField = new PathTextField("1", 9);
        
        // Precipitation-frequency file grids keep the scale inside their unit, so the unit label
        // and the scale factor are split apart here for separate editing.
        if ((gridEntry instanceof FileGrid)
        &&  (variableType.equals(GridType.PRECIPITATION_FREQUENCY))) {
            UnitCatalog catalog = new ScaleUnits();
            Unit unit = gridEntry.getUnits();
            if (unit != null) {
                String unitLabel = ScaleUnits.unitLabel(unit).toString();
                this.unitsCombo.setSelectedItem(unitLabel);
                this.unitsCombo.setSavedValue(unitLabel);
                Double scaleFactor = ScaleUnits.scaleFactor(unit);
                // A factor of 0.0 from ScaleUnits triggers a fallback: the factor becomes 1.0
                // converted from the catalog's system unit into the grid's unit. For example, a
                // system unit of mm and a grid unit of mm divided by 2 give 2.0. If the units are
                // incommensurable, a warning is logged and 0.0 is kept.
                if (scaleFactor.equals(0.0)) {
                    try {
                        scaleFactor = catalog.getSystemUnit().getConverterToAny(unit).convert(1.0);
                    } catch (IncommensurableException ex) {
                        logger.log(Level.WARNING, ex, ex::getMessage);
                    }
                }
                scaleField.setValue(scaleFactor.toString());
            } else {
                // Without a unit, the first catalog entry is selected and the scale is left blank,
                // which saveFileAndUnits later treats as 1.
                this.unitsCombo.setSelectedIndex(0);
                scaleField.setValue("");
            }
        }

        // Lay out the editors.
        Layouts layout = new Layouts(7, 3);
        layout.setRowWeight(0, 0.75);
        layout.setRowWeight(1, 0.5);
        layout.setRowWeight(2, 1.0);
        layout.setColumnAlign(0, Layouts.ALIGN_LEFT);
        layout.setColumnAlign(1, Layouts.ALIGN_CENTER);
        layout.setColumnAlign(2, Layouts.ALIGN_RIGHT);
        layout.setRowGap(0, Layouts.GAP_DEFAULT);
        layout.setRowGap(1, Layouts.GAP_DEFAULT);
        layout.setRowGap(2, Layouts.GAP_DEFAULT);
        layout.setRowGap(3, Layouts.GAP_DEFAULT);
        layout.setRowGap(4, Layouts.GAP_DEFAULT);
        layout.setRowGap(5, Layouts.GAP_DEFAULT);
        layout.setRowGap(6, Layouts.GAP_DEFAULT);
        layout.setPadding(12, 4, 4, 4);
        layout.setRowGapAfter(2);
        layout.setColumnGapAfter(4);
        layout.setCellAlign(0, 0, Layouts.FILL);
        layout.setCellAlign(1, 0, Layouts.FILL);
        layout.setCellAlign(2, 0, Layouts.FILL);
        layout.setCellAlign(3, 0, Layouts.FILL);
        layout.setCellAlign(4, 0, Layouts.FILL);
        layout.setCellAlign(5, 0, Layouts.FILL);
        layout.setCellAlign(6, 0, Layouts.FILL);
        layout.setCellFill(0, 0, Layouts.FILL);
        // Column 1, the editor column, is the only one given weight, so it absorbs any extra width
        // while labels and buttons keep their preferred size.
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        layout.setColumnWeight(2, 0.0);
        setLayout(layout);
        // rebuildLayout fills the rows for the current entry type, and updateEditability then
        // applies the manager's save permission to the editors.
        rebuildLayout();
        updateEditability();
    }

    /**
     * Returns the options are allowed for the entry type for a grid.
     * @return List of allowed options.
     */
    private List entryTypeOptions() {
        // External DSS is always offered; the rest depend on the grid type. For example,
        // PRECIPITATION gets External and Multiple, ELEVATION gets External, ASCII and GeoTIFF,
        // and COLD_CONTENT, which is in both lists, gets all four. A type in neither list gets
        // External only.
        List options = new ArrayList();
        options.add(Messages.get("Grid_EntryType_External"));
        GridType type = gridEntry.getGridType();
        if (type.equals(GridType.PRECIPITATION)
        ||  type.equals(GridType.TEMPERATURE)
        ||  type.equals(GridType.COLD_CONTENT)
        ||  type.equals(GridType.COLD_CONTENT_ATI)
        ||  type.equals(GridType.LIQUID_WATER_CONTENT)
        ||  type.equals(GridType.MELT_RATE_ATI)
        ||  type.equals(GridType.SNOW_WATER_EQUIVALENT) ) {
            options.add(Messages.get("Grid_EntryType_Multiple"));
        }
        if (type.equals(GridType.ALBEDO)
        ||  type.equals(GridType.ASPECT)
        ||  type.equals(GridType.COLD_CONTENT)
        ||  type.equals(GridType.COLD_CONTENT_ATI)
        ||  type.equals(GridType.ELEVATION)
        ||  type.equals(GridType.FLOW_LENGTH)
        ||  type.equals(GridType.IMPERVIOUS_AREA)
        ||  type.equals(GridType.LIQUID_WATER_CONTENT)
        ||  type.equals(GridType.MELT_RATE_ATI)
        ||  type.equals(GridType.MOISTURE_DEFICIT)
        ||  type.equals(GridType.PERCOLATION_RATE)
        ||  type.equals(GridType.POROSITY)
        ||  type.equals(GridType.PRECIPITATION_FREQUENCY)
        ||  type.equals(GridType.ROUGHNESS)
        ||  type.equals(GridType.SATURATION)
        ||  type.equals(GridType.SCS_CURVE_NUMBER)
        ||  type.equals(GridType.SLOPE)
        ||  type.equals(GridType.SNOW_DEPTH)
        ||  type.equals(GridType.SNOW_WATER_EQUIVALENT)
        ||  type.equals(GridType.STORAGE_CAPACITY)
        ||  type.equals(GridType.STORAGE_COEFFICIENT)
        ||  type.equals(GridType.WATER_CONTENT)
        ||  type.equals(GridType.WATER_POTENTIAL)) {
            options.add(Messages.get("Grid_EntryType_ASCII"));
            options.add(Messages.get("Grid_EntryType_GeoTIFF"));
        }
        return options;
    }
    
    /**
     * Enable/disable components depending on whether or not the model data can
     * be modified.
     */
    private void updateEditability() {
        // Without save permission every DSS and common editor is disabled. The file field, file
        // button and mapping combo are not changed by this method.
        if (!dataStore.savePermitted()) {
            descriptionField.setEnabled(false);
            descriptionButton.setEnabled(false);
            entryTypeCombo.setEnabled(false);
            dssFileField.setEnabled(false);
            dssFileButton.setEnabled(false);
            dssPathField.setEnabled(false);
            dssPathButton.setEnabled(false);
            lookupCombo.setEnabled(false);
            unitsCombo.setEnabled(false);
            scaleField.setEnabled(false);
        } else {
            descriptionField.setEnabled(true);
            descriptionButton.setEnabled(true);
            entryTypeCombo.setEnabled(true);
            dssFileField.setEnabled(true);
            dssFileButton.setEnabled(true);
            dssPathField.setEnabled(true); 
            // Even with saving permitted, the path button stays disabled while the DSS file field
            // is empty.
            updateDssPathButton();           
            // Lookup is enabled only for DataEntry grids that the manager reports as supporting
            // it; for other grids the combo keeps whatever state it had.
            if (gridEntry instanceof DataEntry) {
                if (GridManager.supportsLookup((DataEntry)gridEntry)) {
                    lookupCombo.setEnabled(true);
                } else {
                    lookupCombo.setEnabled(false);
                }
            }
            unitsCombo.setEnabled(true);
            scaleField.setEnabled(true);
        }
    }
            
    /**
     * For each editor component, get info, make the appropriate changes, and
     * apply the changes.
     * @return true if the changes saved successfully, otherwise false.
     */
    @Override
    public boolean apply() {
        // The old binder is dropped before any change. The DSS branches create a new one on the
        // possibly replaced entry, while the file branches leave it null.
        if (binder != null) {
            binder.dispose();
            binder = null;
        }
        boolean valid = true;
        // The mapping choice is marked as saved up front, whichever branch runs below.
        mappingCombo.setSavedValue(Objects.requireNonNull(mappingCombo.getSelectedItem()).toString());
        dataStore.flush();
        String selected = Objects.requireNonNull((String) entryTypeCombo.getSelectedItem());               
        if (selected.equals(Messages.get("Grid_EntryType_Multiple"))) { 
            // Switching from another source kind discards the old object and starts a fresh
            // DataEntry that keeps only name, description and grid type; the DSS settings below
            // then fill it in.
            if (!gridEntry.getDataSource().getSourceType().equals(SourceType.MODIFIABLE_DSS)) {
                // Entry type changed(!) ... change to a modifiable DSS data entry and proceed.
                gridEntry = new DataEntry(gridEntry.getName(), gridEntry.getDescription(), gridEntry.getGridType(), dataStore);
            }
            DataEntry entry = (DataEntry)gridEntry;
            entry.setDescription(descriptionField.getText());
            entryTypeCombo.setSavedValue(Messages.get("Grid_EntryType_Multiple"));
            entry.setSourceType(SourceType.MODIFIABLE_DSS);
            // A non-zero result from setDssLocation makes apply return false. The
            // lookup and binder steps still run afterwards.
            if (entry.setDssLocation(dssFileField.getText(), true, dssPathField.getText()) != 0) {
                valid = false;
            } 
            // Lookup follows the combo: Yes enables it and any other choice disables it.
            if (Objects.requireNonNull((String) lookupCombo.getSelectedItem()).equals(Messages.get("Grid_Lookup_Yes"))) {
                entry.setLookupEnabled(true);
            } else {
                entry.setLookupEnabled(false);
            }
            binder = new GridDataBinder(entry, this);
        } else if (selected.equals(Messages.get("Grid_EntryType_External"))) { 
            // Same steps as the modifiable branch, but with the external DSS source type.
            if (!gridEntry.getDataSource().getSourceType().equals(SourceType.EXTERNAL_DSS)) {
                // Entry type changed(!) ... change to an external DSS data entry and proceed.
                gridEntry = new DataEntry(gridEntry.getName(), gridEntry.getDescription(), gridEntry.getGridType(), dataStore);
            }
            DataEntry entry = (DataEntry)gridEntry;
            entry.setDescription(descriptionField.getText());
            entryTypeCombo.setSavedValue(Messages.get("Grid_EntryType_External"));
            entry.setSourceType(SourceType.EXTERNAL_DSS);
            if (entry.setDssLocation(dssFileField.getText(), true, dssPathField.getText()) != 0) {
                valid = false;
            } 
            if (Objects.requireNonNull((String) lookupCombo.getSelectedItem()).equals(Messages.get("Grid_Lookup_Yes"))) {
                entry.setLookupEnabled(true);
            } else {
                entry.setLookupEnabled(false);
            }
            binder = new GridDataBinder(entry, this);
        } else if (selected.equals(Messages.get("Grid_EntryType_ASCII"))) { 
            // Set up the entry type as ASCII.
            if (Files.isRegularFile(Paths.get(fileField.getText()))) {
                // Only an existing regular file is accepted; otherwise nothing is stored, the
                // saved entry type is left as it was and apply returns false.
                entryTypeCombo.setSavedValue(Messages.get("Grid_EntryType_ASCII"));
                saveFileAndUnits();
            } else {
                valid = false;
            }
        } else if (selected.equals(Messages.get("Grid_EntryType_GeoTIFF"))) {    
            // Set up the entry type as GeoTIFF.
            if (Files.isRegularFile(Paths.get(fileField.getText()))) {
                // Same check and save path as the ASCII branch.
                entryTypeCombo.setSavedValue(Messages.get("Grid_EntryType_GeoTIFF"));
                saveFileAndUnits();
            } else {
                valid = false;
            }
        }
        // A selection matching none of the four labels falls through all branches and returns true
        // without changing the entry.
        return valid;
    }

    /**
     * Saves the file and units.
     */
    private void saveFileAndUnits() {
        // Flush the editors and create a new grid.
        String text = fileField.getText();
        fileField.setValue(text);
        String unitChoice = String.valueOf(this.unitsCombo.getSelectedItem());
        // Scale defaults to 1.0; unparsable text, including an empty field, keeps that default and
        // resets the field to "1".
        double scale = 1.0;
        try {
            scale = Double.parseDouble(scaleField.getText());
        } catch (NumberFormatException ex) {
            scaleField.setValue("1");
        }
        String unitExpr;
        // The localized None label is turned back into "one", the catalog name it replaced in
        // buildComponents.
        if (unitChoice.equals(Messages.get("Grid_Units_None"))) {
            unitExpr = "one";
        } else {
            unitExpr = unitChoice;
        }
        // The unit is the parsed label divided by the scale: a label of mm with scale 2 gives mm
        // divided by 2, and the default scale of 1 leaves the parsed unit's size unchanged.
        Unit unit = SimpleUnitFormat.getInstance()
                                    .parse(unitExpr)
                                    .divide(scale);
        // A new FileGrid replaces the edited entry, and the manager stores it, only when the path
        // names an existing regular file; the units saved value is updated either way.
        if (Files.isRegularFile(Paths.get(text))) {
            FileSpecBuilder spec = FileSpecBuilder.builder()
                                                  .withPath(fileField.getText())
                                                  .build();
            gridEntry = FileGrid.builder()
                                .withName(gridNameValue.getText())
                                .withDescription(descriptionField.getText())
                                .withSource(spec)
                                .withGridType(variableType)            // Preserve type.
                                .withUnits(unit)
                                .build();
            dataStore.store(gridEntry);
        }
        this.unitsCombo.setSavedValue(unitChoice);
    }
    
    /**
     * Refreshes the interface.
     */
    @Override
    public void refresh() {
        // Only ASCII precipitation-frequency grids have their scale factor and unit label re-split
        // from the stored unit; the description, DSS fields and lookup refresh for every kind.
        if ((gridEntry.getDataSource().getSourceType().equals(SourceType.ASCII))
        &&  (variableType.equals(GridType.PRECIPITATION_FREQUENCY))) {           
            setScaleFactor(ScaleUnits.scaleFactor(gridEntry.getUnits()).toString());
            setUnits(ScaleUnits.unitLabel(gridEntry.getUnits()).toString());
        }
        // Each setter queues its update with invokeLater, so the fields change after this method
        // returns.
        setDescription(gridEntry.getDescription());
        refreshDssFileField();
        refreshDssPathField();
        setLookupSelection(false);
    }
    
    /**
     * Refreshes the DSS file field.
     */
    final void refreshDssFileField() {
        // Non-DSS sources leave the reference null, and the field is left untouched.
        DssFileReference dssReference = null;
        if (gridEntry.getDataSource().getSourceType().equals(SourceType.EXTERNAL_DSS)) {
            dssReference = ((ExternalDssReference) ((DataEntry)gridEntry).getSource()).getDssFile();
        } else if (gridEntry.getDataSource().getSourceType().equals(SourceType.MODIFIABLE_DSS)) {
            dssReference = ((ModifiableDssReference) ((DataEntry)gridEntry).getSource()).getDssFile();
        }
        if (dssReference == null) {
            return;
        }
        String dssFilename = dssReference.getFilename();
        // The field is updated on the Swing event thread by a queued task.
        SwingUtilities.invokeLater(new DssFileNameUpdater(this, dssFilename));
    }
    
    /**
     * Refreshes the DSS path field.
     */
    final void refreshDssPathField() {
        DssFileReference dssReference = null;
        if (gridEntry.getDataSource().getSourceType().equals(SourceType.EXTERNAL_DSS)) {
            dssReference = ((ExternalDssReference) gridEntry.getDataSource()).getDssFile();
        } else if (gridEntry.getDataSource().getSourceType().equals(SourceType.MODIFIABLE_DSS)) {
            dssReference = ((ModifiableDssReference) gridEntry.getDataSource()).getDssFile();
        }
        if (dssReference == null) {
            return;
        }
        String dssPathname = dssReference.getPathname();
        // As with the file field, the pathname is applied later on the event thread.
        SwingUtilities.invokeLater(new DssPathUpdater(this, dssPathname));
    }
    
    /**
     * Sets the description for the grid.
     * @param description - String containing the description.
     */
    public void setDescription(final String description) {
        // Queuing with invokeLater runs the update on the Swing event thread, so this method can
        // be called from any thread.
        SwingUtilities.invokeLater(new DescriptionUpdater(this, description));
    }

    /**
     * Sets the scale factor for Grid-in-a-file precip frequency grids.
     * @param scaleFactor - The new scale factor.
     */
    public void setScaleFactor(String scaleFactor) {
        SwingUtilities.invokeLater(new ScaleFactorUpdater(this, scaleFactor));
    }

    /**
     * Sets the units for Grid-in-a-file precip frequency grids.
     * @param units - The new units.
     */
    public void setUnits(String units) {
        SwingUtilities.invokeLater(new UnitsUpdater(this, units));
    }
    
    /**
     * Causes mapping to match entry's state.
     */
    public void refreshMapping() {
        // Indexed is shown only for file grids whose value mapper is an IndexValueMapper; every
        // other grid shows None.
        String mappingType = Messages.get("Grid_Mapping_None");
        if ((gridEntry instanceof FileGrid)
        && (((FileGrid)gridEntry).getValueMapper() instanceof IndexValueMapper)) {
            mappingType = Messages.get("Grid_Mapping_Indexed");
        }
        SwingUtilities.invokeLater(new MappingUpdater(this, mappingType));
    }
    
    /**
     * Updates the DSS Path chooser button state based on the existence of a 
     * DSS filename.
     */
    protected void updateDssPathButton () {
        // Enabled only when saving is permitted and the DSS file field holds some text; text made
        // only of spaces still counts.
        String text = dssFileField.getText();
        if (!dataStore.savePermitted()) {
            dssPathButton.setEnabled(false);
        } else {
            if ((text != null) && !text.isEmpty()) {
                dssPathButton.setEnabled(true);
            } else {
                dssPathButton.setEnabled(false);
            }
        }
    }

    /**
     * Set the state of the Lookup selection.
     * @param immediate - indicates immediate setting, as when building the
     * components, rather than setting later on the event thread.
     */
    protected void setLookupSelection(boolean immediate) {
        // Grids that are not DataEntry have no lookup setting, so the combo is left alone.
        if (gridEntry instanceof DataEntry) {
            DataEntry entry = (DataEntry)gridEntry;
            // Immediate mode sets selection and saved value together; the deferred branch reads
            // the flag now and hands it to a queued task.
            if (immediate) {
                if (entry.isLookupEnabled()) {
                    lookupCombo.setSelectedItem(Messages.get("Grid_Lookup_Yes"));
                    lookupCombo.setSavedValue(Messages.get("Grid_Lookup_Yes"));
                } else {
                    lookupCombo.setSelectedItem(Messages.get("Grid_Lookup_No"));
                    lookupCombo.setSavedValue(Messages.get("Grid_Lookup_No"));
                }
            } else {
                boolean lookupEnabled = entry.isLookupEnabled();
                SwingUtilities.invokeLater(new LookupUpdater(this, lookupEnabled));
            }
        }
    }
    
    /**
     * Method conforms to the FocusListener interface.
     * @param event - The focus event that just occurred.
     */
    @Override
    public void focusGained(FocusEvent event) {
    }

    /**
     * Method conforms to the FocusListener interface.
     * @param event - The focus event that just occurred.
     */
    @Override
    public void focusLost(FocusEvent event) {
        // Only focus leaving the component named DSS_FILE_FIELD re-evaluates the path button; the
        // null check covers focus events that arrive before the path field exists.
        if ((dssPathField != null)
        && ("DSS_FILE_FIELD".equals(event.getComponent().getName()))) {
            updateDssPathButton();
        }
    }

    /**
     * Method conforms to the ActionListener interface.
     * @param event - The action event that just occurred.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String actionCommand = event.getActionCommand();
        // Commands are the strings set with setActionCommand in buildComponents; the pathname
        // dialog is also given this panel as its action listener.
        if (actionCommand.compareTo("description") == 0) {
            // Open up the description dialog.
            DescriptionDialog dialog = null;
            // The owner window is found by walking four parents up. Inside the explorer the
            // application's main frame is used, and inside a plain JPanel the component three more
            // levels up is taken as the frame.
            Component parent = this.getParent().getParent().getParent().getParent();
            if (parent instanceof ExplorerPane) {
                dialog = new DescriptionDialog(Hms.hmsFrame(),
                                               descriptionField,
                                               gridNameValue.getText(),
                                               Messages.get("Grid_Desc"));
            } else if (parent instanceof JPanel) {
                Frame frame = (Frame)parent.getParent().getParent().getParent();
                dialog = new DescriptionDialog(frame,
                                               descriptionField,
                                               gridNameValue.getText(),
                                               Messages.get("Grid_Desc"));
            }
            // If neither ancestor test matched, dialog is still null, and the NullPointerException
            // from build is caught and logged instead of propagating.
            try {
                dialog.build();
                dialog.showDialog(true);
            } catch (NullPointerException ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        } else if (actionCommand.compareTo("dss_file_chooser") == 0) {
            // Open up the DSS file chooser.
            JFileChooser chooser = new JFileChooser();
            ExtensionFileFilter filter = new ExtensionFileFilter();
            filter.setExtension("dss");
            filter.setDescription(Messages.get("Grid_DssFileChooser_Extension") + " (*.dss)");
            chooser.addChoosableFileFilter(filter);
            chooser.setFileFilter(filter);
            chooser.setDialogTitle(Messages.get("Grid_DssFileChooser_Title"));
            // The chooser opens in the last remembered directory when it still exists; accepting a
            // file updates that directory and refreshes the path button.
            String dir = ModelRegistry.getSettings().getLastDirectory();
            File file = new File(dir);
            if (file.exists()) {
                chooser.setCurrentDirectory(file);
            }
            int returnVal = chooser.showDialog(Hms.hmsFrame(), Messages.get("Grid_DssFileChooser_Select"));
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File selectedFile = chooser.getSelectedFile();
                ModelRegistry.getSettings().setLastDirectory(selectedFile.getParent());
                dssFileField.setText(selectedFile.getPath());
                updateDssPathButton();
            }
        } else if (actionCommand.compareTo("dss_path_chooser") == 0) {
            String text = dssFileField.getText();
            String dir = ModelRegistry.getSettings().getLastDirectory();
            // Any earlier pathname dialog is closed first, so at most one is open at a time.
            if (dssPathDialog != null) {
                dssPathDialog.close();
                dssPathDialog = null;
            }
            // Same four-parent walk as for the description dialog; if neither case matches, no
            // dialog is created and nothing is shown.
            Component parent = this.getParent().getParent().getParent().getParent();
            if (parent instanceof ExplorerPane) {
                parent = Hms.hmsFrame();
                dssPathDialog = new DssPathDialog(parent, "", false);
            } else if (parent instanceof JPanel) {
                parent = parent.getParent().getParent().getParent();
                dssPathDialog = new DssPathDialog(parent, "", false);
            }
            if (dssPathDialog != null) {
                // The dialog starts from the remembered directory and the current DSS file text,
                // and it is given the path field as its target.
                dssPathDialog.setDirectory(dir);
                dssPathDialog.setDSSFilename(text);
                dssPathDialog.setTargetField(dssPathField);
                dssPathDialog.setActionListener(this);
                dssPathDialog.setTitle(Messages.get("DSS_Path_Title"));
                dssPathDialog.setLocationRelativeTo(parent);
                dssPathDialog.setVisible(true);
            }
        }
    }
    
    /**
     * Browses for a new file.
     */
    private void browseFile() {
        // The chooser offers only the filter for the selected file kind, because the accept-all
        // filter is turned off.
        String dir = ModelRegistry.getSettings().getLastDirectory();
        JFileChooser chooser = new JFileChooser(dir);
        chooser.setDialogTitle(Messages.get("Grid_FileChooser_Title"));
        Dimension dimension = new Dimension(600,400);
        chooser.setMinimumSize(dimension);
        chooser.setPreferredSize(dimension);
        String entryType = String.valueOf(entryTypeCombo.getSelectedItem());
        chooser.setAcceptAllFileFilterUsed(false);
        if (entryType.equals(Messages.get("Grid_EntryType_ASCII"))) {
            chooser.addChoosableFileFilter(new FileNameExtensionFilter("ASC", "asc"));
        }
        if (entryType.equals(Messages.get("Grid_EntryType_GeoTIFF"))) {
            chooser.addChoosableFileFilter(new FileNameExtensionFilter("GeoTIFF", "tif", "tiff"));
        }
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            // Accepting writes the path into the field and remembers its directory for the next
            // chooser.
            fileField.setText(selectedFile.toString());
            ModelRegistry.getSettings().setLastDirectory(selectedFile.getParent());
        }
    }
    
    /**
     * Rebuilds the panel with the components for the selected entry type.
     */
    private void rebuildLayout() {
        // Remove everything.
        while (getComponentCount() > 0) {
            remove(0);
        }
        // Add components back in the necessary order.
        add(gridNameLabel);
        // Everything was removed above, and components now go back in triples of label, editor,
        // and button or spacer, one triple per row of the three-column layout; name, description
        // and entry type always come first.
        add(gridNameValue);
        add(gridSpacer());
        add(gridDescLabel);
        add(descriptionField);
        add(descriptionButton);
        add(entryTypeLabel);
        add(entryTypeCombo);
        add(gridSpacer());
        // DSS kinds show file, pathname and lookup rows; any other selection shows file and units
        // rows, plus a scale row for precipitation-frequency grids.
        String entryType = Objects.requireNonNull((String) entryTypeCombo.getSelectedItem());
        if (entryType.equals(Messages.get("Grid_EntryType_Multiple"))
        ||  entryType.equals(Messages.get("Grid_EntryType_External"))) {
            add(dssFileLabeled);
            add(dssFileField);
            add(dssFileButton);
            add(dssPathLabeled);
            add(dssPathField);
            add(dssPathButton);
            add(lookupLabeled);
            add(lookupCombo);
            add(gridSpacer());
        } else {
            add(fileLabeled);
            add(fileField);
            add(fileButton);
            add(unitsLabeled);
            add(unitsCombo);
            add(gridSpacer());
            if (variableType.equals(GridType.PRECIPITATION_FREQUENCY)) {
                add(scaleLabeled);
                add(scaleField);
                add(gridSpacer());
            }
        }        
        // The mapping row is added only for roughness grids that are already FileGrid objects.
        if ((gridEntry instanceof FileGrid)
        &&  (variableType.equals(GridType.ROUGHNESS))) {
            add(mappingLabeled);
            add(mappingCombo);
            add(gridSpacer());
        }
        // revalidate and repaint make the changed set of components take effect on screen.
        revalidate();
        repaint();         
    }
    
    /**
     * Adds a PropertyChangeListener to the listener list.
     * @param listener  The PropertyChangeListener to be added
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners go into this panel's own PropertyChangeSupport, which fires the MappingTab
        // events, not into the support the component inherits.
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener from the listener list.
     * @param listener  The PropertyChangeListener to be removed
     */    
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // Removes from the same support object that addPropertyChangeListener uses.
        changeSupport.removePropertyChangeListener(listener);
    }
}
