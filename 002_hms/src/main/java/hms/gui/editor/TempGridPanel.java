package hms.gui.editor;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.ModelEvent;
import hms.gui.ElementChooserDialog;
import hms.gui.explorer.ExplorerPane;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.SearchableComboBox;
import hms.gui.components.Layouts;
import hms.gui.widget.ModifiedSpinner;
import hms.model.data.ChoiceLists;
import hms.model.data.ModelRegistry;
import hms.model.data.GridType;
import hms.model.data.DataEntry;
import hms.model.data.DataComparators;
import hms.model.met.MetModel;
import hms.model.met.snow.TemperatureIndexModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Provides DataPanel that allows the user to:
 * <ul>
 *	 <li>choose the name of the temp grid associated with a snow temperature index model;</li>
 *	 <li>choose the time shift applied to the temp grid.</li>
 * </ul>
 */
public class TempGridPanel
  extends AbstractEditorPanel
  implements MetNameListener, ActionListener {

  /** The met model that holds the snow-model to be edited. */
  protected MetModel metModel;

  /** The temperature index model we are editing. */
  protected TemperatureIndexModel snowModel;

  /** Label displays name of met model we are editing. */
  protected JLabel metNameLabel;

  /**
   * Combo box lists names of grids that can be used to provide
   * gridded temperature.
   */
  protected SearchableComboBox gridCombo;

  /** Button pops a grid chooser dialog. */
  protected JButton gridChooserButton;

  /** Spinner selects the time shift of the grid. */
  protected ModifiedSpinner shiftSpinner;

  /**
   * Created in the constructor; close() closes and clears each one.
   */
  private GridDataListener metListener;
  private SnowTempListener snowListener;
  private MetNameWatcher gridListener;

  /**
   * Builds a panel that edits the temperature grid and grid shift
   * of the snow model of the given met model.
   *
   * @param mModel the met model whose snow model is edited.
   */
  public TempGridPanel(MetModel mModel) {
    super();
    this.metModel = mModel;
    this.gridListener =
      new MetNameWatcher(this, this.metModel);
    // The snow model must be a TemperatureIndexModel, or this cast throws ClassCastException.
    this.snowModel = (TemperatureIndexModel) this.metModel.getSnowModel();
    this.snowListener =
      new SnowTempListener(this, this, this.snowModel);
    this.metListener =
      new GridDataListener(this, this, ModelRegistry.getDataStore());

    // Layout comes last because it reads metModel and snowModel.
    this.buildLayout();
  }

  @Override
  public boolean shouldApply(ModelEvent me) {
    // must notify for the correct event
    if (!me.isType(ModelEvent.APPLY)) {
      return false;
    }
    // Applies only when the grid or the shift differs from what was loaded.
    if ((!this.gridCombo.isModified()) && (!this.shiftSpinner.isModified())) {
      return false;
    }
    return true;
  }

  @Override
  public void close() {
    // Listeners are closed first, so the model stops calling back into a panel that is being torn
    // down.
    if (this.metListener != null) {
      this.metListener.close();
      this.metListener = null;
    }
    if (this.snowListener != null) {
      this.snowListener.close();
      this.snowListener = null;
    }
    if (this.gridListener != null) {
      this.gridListener.close();
      this.gridListener = null;
    }

    // After close, listener callbacks hit null models and their NullPointerException handlers.
    this.metModel = null;
    this.snowModel = null;
    // Queued tasks check this flag and skip work on a closed panel.
    this.closed = true;
  }

  /** Get the name of the met we are editing. */
  public String getMetName() {
    return this.metModel.name();
  }

  /** Build widgets and view for this panel. */
  public void buildLayout() {
    // labels
    Font regFont = this.getFont();
    Font boldFont =
      new Font(regFont.getName(), Font.BOLD, regFont.getSize());

    JLabel metLabel = new JLabel(Messages.getString("Met_Name_L"));
    metLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    metLabel.setToolTipText(Messages.getString("Met_Name_TT"));
    metLabel.setFont(boldFont);

    this.metNameLabel = new JLabel(this.metModel.name());
    this.metNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
    this.metNameLabel.setFont(boldFont);

    JButton doStationFocusButton = new JButton();
    doStationFocusButton.setVisible(false);

    LabeledField tempGridLabel =
      new LabeledField(Messages.getString("GridTempIndex_TempGrid_L"), true);
    tempGridLabel.setToolTipText(Messages.getString("GridTempIndex_TempGrid_TT"));

    this.gridCombo = new SearchableComboBox(ChoiceLists.TEMPERATURE_GRIDS.getChoices());

    this.gridChooserButton =
      new JButton(IconResources.getIcon("DIALOG_GridChooser"));
    // Sizes the chooser button as a square whose side is the combo height, for every size hint.
    int h = (int) this.gridCombo.getMaximumSize().getHeight();
    this.gridChooserButton.setMaximumSize(new Dimension(h, h));
    h = (int) this.gridCombo.getMinimumSize().getHeight();
    this.gridChooserButton.setMinimumSize(new Dimension(h, h));
    h = (int) this.gridCombo.getPreferredSize().getHeight();
    this.gridChooserButton.setPreferredSize(new Dimension(h, h));
    h = (int) this.gridCombo.getSize().getHeight();
    this.gridChooserButton.setSize(h, h);
    this.gridChooserButton.setToolTipText(Messages.getString("GridTempIndex_TempGridChooser_TT"));
    this.gridChooserButton.setActionCommand("temp_grid");
    this.gridChooserButton.addActionListener(this);

    // The names must be loaded before one can be selected; true makes the selection happen now,
    // during construction.
    this.reloadGridModel();
    this.selectCurrentGrid(true);

    LabeledField shiftLabel =
      new LabeledField(Messages.getString("GridTempIndex_GridShift_L"), false);
    shiftLabel.setToolTipText(Messages.getString("GridTempIndex_GridShift_TT"));

    // The model stores the shift in units of 60 per spinner step, truncated: 90 -> 1, -150 -> -2.
    int curValue = this.snowModel.getGridShift()/60;
    SpinnerNumberModel spModel =
      new SpinnerNumberModel(curValue, -24, 24, 1);
    this.shiftSpinner = new ModifiedSpinner(spModel);

    // build layout
    Layouts baseLayout = new Layouts(22, 3);
    baseLayout.setColumnWidth(0, 0.75);
    baseLayout.setColumnWidth(1, 0.5);
    baseLayout.setColumnWidth(2, 1.0);
    baseLayout.setColumnAlignment(0, Layouts.ALIGN_RIGHT);
    baseLayout.setColumnAlignment(1, Layouts.ALIGN_FILL);
    baseLayout.setColumnAlignment(2, Layouts.ALIGN_LEFT);
    for (int loopi = 0; loopi < 4; loopi++) {
      baseLayout.setRowAlignment(loopi, Layouts.ALIGN_CENTER);
    }
    baseLayout.setMargins(12, 4, 4, 4);
    baseLayout.setHorizontalGap(2);
    baseLayout.setVerticalGap(4);
    double sep = Layouts.DEFAULT_SPACING;
    for(int loopi = 0; loopi < 4; loopi++){
      baseLayout.setRowSpacing(loopi, 0, sep);
    }
    baseLayout.setColumnSpacing(0, 0, sep);

    baseLayout.setColumnWeight(0, 0.0);
    baseLayout.setColumnWeight(1, 1.0);
    baseLayout.setColumnWeight(2, 0.0);
    this.setLayout(baseLayout);

    // Components are added in threes, one per configured column: name row, grid row, shift row.
    this.add(metLabel);
    this.add(this.metNameLabel);
    this.add(this.metNameSpacer());

    this.add(tempGridLabel);
    this.add(this.gridCombo);
    this.add(this.gridChooserButton);
    this.add(shiftLabel);
    this.add(this.shiftSpinner);

    this.add(this.metNameSpacer());

    // Revalidates on the current thread, as the panel is still being built.
    this.revalidatePanel(true);
    this.updateEnabledState();
  }

  /**
   * Updates the enabled state of combo box and spinner, allowing
   * for permissions and whether or not temp-grids are available.
   */
  public void updateEnabledState() {
    if (this.metModel.savePermitted()) {
      // Index 0 is always the "none" entry, so fewer than two entries means no temperature grids
      // exist.
      if (this.gridCombo.getModel().getSize() < 2) {
        this.gridCombo.setEnabled(false);
        this.gridChooserButton.setEnabled(false);
      } else {
        this.gridCombo.setEnabled(true);
        this.gridChooserButton.setEnabled(true);
      }

      // The shift stays editable even when no grid can be chosen.
      this.shiftSpinner.setEnabled(true);
    } else {
      this.gridCombo.setEnabled(false);
      this.gridChooserButton.setEnabled(false);
      this.shiftSpinner.setEnabled(false);
    }
  }

  //
  // INTERFACE MetNameListener
  //
  @Override
  public void metNameChanged(String newName) {
    // Callers may be on any thread; the label is updated on the event thread.
    SwingUtilities.invokeLater(new SetMetNameTask(this, newName));
  }

  //
  // INTERFACE DataPanel
  //
  @Override
  public void reset() {
    // Re-reads grid and shift from the model and discards unapplied edits, all queued on the event
    // thread.
    this.selectCurrentGrid(false);
    this.refreshShift();
    this.revalidatePanel(false);
  }

  /**
   * Shows the grid shift of the model in the spinner.
   */
  final void refreshShift() {
    // User may also be modifying the spinner, defer to swing
    // event dispatch thread for safety.
    Integer fiveMinCount = new Integer(this.snowModel.getGridShift()/60);
    // The spinner may be in use, so the value is set later on the event thread.
    SwingUtilities.invokeLater(new SetShiftTask(this, fiveMinCount));
  }

  /** Set the combo-box selection to name of selected grid. */
  protected void selectCurrentGrid(boolean warnUser) {
    // True selects immediately on the calling thread; false queues a SelectGridTask.
    if (warnUser) {
      final String curSel = this.snowModel.getGridName();
      try {
        // An empty or null grid name means no grid, so "none" is selected.
        if ((curSel != null) && (curSel.length() > 0)) {
          this.gridCombo.setSelectedItem(curSel);
          this.gridCombo.setUntranslatedName(curSel);
          // A name not found in the list falls back to "none".
          if (this.gridCombo.getSelectedItem() == null) {
            this.gridCombo.setSelectedItem(Messages.getString("GridTempIndex_NoGrid"));
            this.gridCombo.setUntranslatedName(Messages.getString("GridTempIndex_NoGrid"));
          }
        } else {
          this.gridCombo.setSelectedItem(Messages.getString("GridTempIndex_NoGrid"));
          this.gridCombo.setUntranslatedName(Messages.getString("GridTempIndex_NoGrid"));
        }
      } catch (NullPointerException npe) {
        // component closed, ignore
      }
    } else {
      final String curSel = this.snowModel.getGridName();
      SwingUtilities.invokeLater(new SelectGridTask(this, curSel));
    }
  }

  /**
   * Re-populate the temp-grid combo box with entries from the DataManager. */
  @SuppressWarnings("unchecked")
  protected void reloadGridModel() {
    try {
      // read in data from data manager
      List entryList = ModelRegistry.getDataStore().getEntries(GridType.TEMPERATURE);
      // strip out the (expected) names.
      Vector nameList = new Vector();
      // Builds the list as "none" followed by the sorted names; later code relies on "none"
      // sitting at index 0.
      for (int i = 0; i < entryList.size(); i++) {
        DataEntry aEntry = (DataEntry) entryList.get(i);
        nameList.add(aEntry.getName());
      }
      // sorted list
      Collections.sort(nameList, DataComparators.nameComparator());
      // add the 'none' entry
      nameList.add(0, Messages.getString("GridTempIndex_NoGrid"));
      // set it
      this.gridCombo.setModel(
          new DefaultComboBoxModel(nameList));

    } catch (java.lang.NullPointerException npe) {
      // ignored
    }
  }

  /**
   * Setup for reloading of grids in event-thread */
  protected void reloadGridModelLater() {
    // Data store events may come from any thread, so the reload runs on the event thread.
    SwingUtilities.invokeLater(new ReloadGridsTask(this));
  }

  /**
   * Revalidates the panel, now or later in the event thread. */
  private void revalidatePanel(boolean isSev) {
    // True revalidates now; false queues a RevalidateTask.
    if (isSev) {
      this.invalidate();
      this.validate();
      this.repaint();
    } else {
      SwingUtilities.invokeLater(new RevalidateTask(this));
    }
  }

  //
  // INTERFACE HMSEntryPanel
  //
  @Override
  public boolean apply() {
    // stop listening to the snow model while the changes are applied.
    Object eventQuash = null;
    // Stops snow model callbacks while the model's setters run; a new listener is attached at the
    // end.
    if (this.snowListener != null) {
      this.snowListener.close();
      this.snowListener = null;
    }
    // apply changes to grid selection.
    String selGrid = (String) this.gridCombo.getSelectedItem();
    // "None" is stored as an empty grid name, which selectCurrentGrid maps back to "none".
    if (selGrid.compareTo(Messages.getString("GridTempIndex_NoGrid")) == 0) {
      this.snowModel.setGridName("");
    } else {
      this.snowModel.setGridName(selGrid);
    }

    // apply shift value to model
    try {
      // An entry that fails to parse is dropped and the spinner keeps its last valid value.
      this.shiftSpinner.commitEdit();
    } catch (ParseException pe) {
      // ignore, use previous value
    }
    // Converts spinner steps back to model units, passed as a string: 3 -> "180".
    String spinVal = String.valueOf(
        ((Integer) this.shiftSpinner.getValue()).intValue() * 60);
    this.snowModel.setGridShift(spinVal);

    // restart listening
    this.snowListener =
      new SnowTempListener(this, this, this.snowModel);
    return true;
  }

  //
  // INTERFACE ActionListener
  //
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().compareTo("temp_grid") == 0) {
      // load data into the map we are going to plug.
      TreeMap eMap = new TreeMap(DataComparators.nameComparator());
      // Starts at 1 to skip the "none" entry.
      for (int i = 1; i < this.gridCombo.getModel().getSize(); i++) {
        String eName = (String) this.gridCombo.getModel().getElementAt(i);
        DataEntry dataEnt =
          (DataEntry) ModelRegistry.getDataStore().getGrid(eName, GridType.TEMPERATURE);
        eMap.put(dataEnt.getName(), dataEnt.getDescription());
      }

      ElementChooserDialog eCD = null;

      // The dialog parent depends on where the panel is hosted, found four levels up.
      Component dp = this.getParent().getParent().getParent().getParent();

      // Under an ExplorerPane the main frame is the parent; under a JPanel three further levels up
      // must be a Frame, and any other host opens no dialog.
      if (dp instanceof ExplorerPane) {
        eCD =
          new ElementChooserDialog(
            Hms.hmsFrame(),
              ElementChooserDialog.TEMPERATURE_GRID,
              this.gridCombo,
            eMap);

      } else if (dp instanceof JPanel) {
        Frame eParent = (Frame) dp.getParent().getParent().getParent();
        eCD =
          new ElementChooserDialog(
            eParent,
              ElementChooserDialog.TEMPERATURE_GRID,
              this.gridCombo,
            eMap);

      }
      if (eCD != null) {
        eCD.showDialog();
      }

    }
  }

} // end class TempGridPanel
