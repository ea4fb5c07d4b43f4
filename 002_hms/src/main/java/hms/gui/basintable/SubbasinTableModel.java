/*
 * Table model showing one row of subbasin characteristics per record: the name in column 0 and
 * eleven editable values in columns 1 to 11, headed in US customary or metric units according to
 * the basin's unit setting. Rows are built at once when the data model's cache is valid.
 * Otherwise, and every time attachTo runs, a SwingWorker loads them in the background while a
 * modal progress dialog tracks the basin's progress events; the worker's done() then fills the
 * rows, sorts them, closes the dialog and fires change events. Edits go to SubbasinRow setters,
 * and refresh() writes the rows back into the basin's cache before saving it.
 */
package hms.gui.basintable;

import app.reach.ReachAnalysis;
import app.reach.SubbasinRecord;
import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.gui.diameter.DiscretizationItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Table model of the subbasin characteristics.
 */
public class SubbasinTableModel extends FlowpathTableModel {

  /** Normal logger. */
  final static Logger logger = Logger.getLogger(SubbasinTableModel.class.getName());

  /**
   *
   * @param builder the builder of this table model
   */
  SubbasinTableModel(FlowpathTableModelBuilder builder) {

    // Must run first: the fields used below, such as dataModel, basin, rows and sortMethod, are
    // inherited rather than declared here.
    super(builder);

    // With a valid cache the rows are built synchronously and no dialog appears. The sort is
    // reapplied only when a sort method is set, whereas the workers' done() falls back to
    // sortRows().
    if (this.dataModel.getCache().isValid()) {
      dataModel.getCache().getReaches().forEach(r -> this.rows.add(DiscretizationItem.create(r)));
      if (this.sortMethod != null) {
        this.setSortMethod(this.sortMethod);
      }
    } else {

      // UIManager.put changes the shared look-and-feel defaults, so these colours apply to any
      // progress bar whose UI is installed after this point, not only this one.
      UIManager.put("ProgressBar.background", Color.ORANGE);
      UIManager.put("ProgressBar.foreground", Color.BLUE);

      // Modal and without an owner: setVisible(true) blocks its caller until the dialog is
      // disposed, which the worker's done() does.
      final JDialog dialog = new JDialog((Dialog) null, "Calculating Subbasin Characteristics", true);
      dialog.setIconImage(IconResources.getIcon("PROG_16").getImage());
      // The bar starts indeterminate and switches to a 0–100 value with painted text at the first
      // progress event.
      final JProgressBar progressBar = new JProgressBar(0, 100);
      progressBar.setPreferredSize(new Dimension(400, 24));
      progressBar.setIndeterminate(true);
      final JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      panel.add(progressBar);
      dialog.add("Center", panel);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      dialog.setSize(525, 175);
      dialog.setLocationRelativeTo(Hms.hmsFrame());

      // bind a property change listener to the analysis object. when the
      // property change event is received, bind the new value to the progress
      // bar value property.

      final PropertyChangeListener progressListener = e -> {
        // Only progress events from a ReachAnalysis source are applied, and the new value must be
        // an Integer for the cast to succeed.
        if (e.getSource() instanceof ReachAnalysis &&
          e.getPropertyName().equals("progress")) {
          progressBar.setStringPainted(true);
          progressBar.setIndeterminate(false);
          progressBar.setValue((Integer) e.getNewValue());
        }
      };
      // Registered before the worker starts, so progress fired during the background computation
      // reaches the bar.
      basin.addPropertyChangeListener(progressListener);

      LoadEntitiesWorker worker = new LoadEntitiesWorker(this, dialog);
      // execute() runs doInBackground on a worker thread and returns at once; done() later runs on
      // the event dispatch thread.
      worker.execute();

      // Queued on the event dispatch thread. If the worker has already finished, the dialog is not
      // shown, since done() may already have disposed it. Because a modal setVisible(true) blocks
      // until disposal, the listener is removed only after the dialog closes, or straight away
      // when showing was skipped.
      SwingUtilities.invokeLater(() -> {
        if (!worker.isDone()) {
          dialog.setVisible(true);
        }
        basin.removePropertyChangeListener(progressListener);
      });

      rows.forEach((Consumer<DiscretizationItem>) r -> r.setTableModel(this));

    }

    // A units value of 1 selects the header keys ending in Usc; any other value selects the Metric
    // keys.
    final boolean isUsc = basin.getUnits() == 1;

    // Header order must match the column indices used in getValueAt, setValueAt and hasValueAt: 0
    // name, 1–2 longest flowpath, 3–4 centroidal, 5–6 ten-eighty-five, 7 basin slope, 8 relief, 9
    // relief ratio, 10 elongation ratio, 11 drainage density. The two ratios use the same key in
    // both unit systems.
    this.columnNames = isUsc ? new String[]{Messages.getString("GlobalSubbasinName"),
      Messages.getString("GlobalLongestFlowpathLengthUsc"),
      Messages.getString("GlobalLongestFlowpathSlopeUsc"),
      Messages.getString("GlobalCentroidalFlowpathLengthUsc"),
      Messages.getString("GlobalCentroidalFlowpathSlopeUsc"),
      Messages.getString("GlobalTenEightyFiveFlowpathLengthUsc"),
      Messages.getString("GlobalTenEightyFiveFlowpathSlopeUsc"),
      Messages.getString("GlobalBasinSlopeUsc"),
      Messages.getString("GlobalBasinReliefUsc"),
      Messages.getString("GlobalReliefRatio"),
      Messages.getString("GlobalElongationRatio"),
      Messages.getString("GlobalDrainageDensityUsc")}
      : new String[]{Messages.getString("GlobalSubbasinName"),
        Messages.getString("GlobalLongestFlowpathLengthMetric"),
        Messages.getString("GlobalLongestFlowpathSlopeMetric"),
        Messages.getString("GlobalCentroidalFlowpathLengthMetric"),
        Messages.getString("GlobalCentroidalFlowpathSlopeMetric"),
        Messages.getString("GlobalTenEightyFiveFlowpathLengthMetric"),
        Messages.getString("GlobalTenEightyFiveFlowpathSlopeMetric"),
        Messages.getString("GlobalBasinSlopeMetric"),
        Messages.getString("GlobalBasinReliefMetric"),
        Messages.getString("GlobalReliefRatio"),
        Messages.getString("GlobalElongationRatio"),
        Messages.getString("GlobalDrainageDensityMetric")};

  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    // Every row must be a SubbasinRow and every value a String. Column 0 and indices outside 1–11
    // are ignored, so a row's name cannot change here.
    SubbasinRow itemRow = (SubbasinRow) rows.get(row);
    if (1 == col) {
      itemRow.setLongestFlowpathLength((String) value);
    } else if (2 == col) {
      itemRow.setLongestFlowpathSlope((String) value);
    } else if (3 == col) {
      itemRow.setCentroidalFlowpathLength((String) value);
    } else if (4 == col) {
      itemRow.setCentroidalFlowpathSlope((String) value);
    } else if (5 == col) {
      itemRow.setTenEightyFiveFlowpathLength((String) value);
    } else if (6 == col) {
      itemRow.setTenEightyFiveFlowpathSlope((String) value);
    } else if (7 == col) {
      itemRow.setBasinSlope((String) value);
    } else if (8 == col) {
      itemRow.setBasinRelief((String) value);
    } else if (9 == col) {
      itemRow.setReliefRatio((String) value);
    } else if (10 == col) {
      itemRow.setElongationRatio((String) value);
    } else if (11 == col) {
      itemRow.setDrainageDensity((String) value);
    }
  }

  @Override
  public Object getValueAt(int row, int col) {
    // Returns null for a column outside 0–11.
    SubbasinRow itemRow = (SubbasinRow) rows.get(row);
    if (0 == col) {
      return itemRow.getName();
    } else if (1 == col) {
      return itemRow.getLongestFlowpathLength();
    } else if (2 == col) {
      return itemRow.getLongestFlowpathSlope();
    } else if (3 == col) {
      return itemRow.getCentroidalFlowpathLength();
    } else if (4 == col) {
      return itemRow.getCentroidalFlowpathSlope();
    } else if (5 == col) {
      return itemRow.getTenEightyFiveFlowpathLength();
    } else if (6 == col) {
      return itemRow.getTenEightyFiveFlowpathSlope();
    } else if (7 == col) {
      return itemRow.getBasinSlope();
    } else if (8 == col) {
      return itemRow.getBasinRelief();
    } else if (9 == col) {
      return itemRow.getReliefRatio();
    } else if (10 == col) {
      return itemRow.getElongationRatio();
    } else if (11 == col) {
      return itemRow.getDrainageDensity();
    }
    return null;
  }

  @Override
  public boolean hasValueAt(int row, int col) {
    // Reports the row's modified flag for the column. The name column always reports false, and a
    // column outside 0–11 reports true.
    SubbasinRow itemRow = (SubbasinRow) rows.get(row);
    if (0 == col) {
      return false;
    } else if (1 == col) {
      return itemRow.isLongestFlowpathLengthModified();
    } else if (2 == col) {
      return itemRow.isLongestFlowpathSlopeModified();
    } else if (3 == col) {
      return itemRow.isCentroidalFlowpathLengthModified();
    } else if (4 == col) {
      return itemRow.isCentroidalFlowpathSlopeModified();
    } else if (5 == col) {
      return itemRow.isTenEightyFiveFlowpathLengthModified();
    } else if (6 == col) {
      return itemRow.isTenEightyFiveFlowpathSlopeModified();
    } else if (7 == col) {
      return itemRow.isBasinSlopeModified();
    } else if (8 == col) {
      return itemRow.isBasinReliefModified();
    } else if (9 == col) {
      return itemRow.isReliefRatioModified();
    } else if (10 == col) {
      return itemRow.isElongationRatioModified();
    } else if (11 == col) {
      return itemRow.isDrainageDensityModified();
    }
    return true;
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    // Only the name column is read-only, in line with setValueAt, which ignores column 0.
    return col != 0;
  }

  @Override
  void attachTo(Component c) {
    // Clearing the rows and firing first lets the table show empty while the characteristics are
    // computed again.
    this.rows.clear();
    this.fireTableDataChanged();

    UIManager.put("ProgressBar.background", Color.ORANGE);
    UIManager.put("ProgressBar.foreground", Color.BLUE);

    // Same progress dialog as in the constructor, but centred on the given component instead of
    // the main frame.
    final JDialog dialog = new JDialog((Dialog) null, "Calculating Subbasin Characteristics", true);
    dialog.setIconImage(IconResources.getIcon("PROG_16").getImage());
    final JProgressBar progressBar = new JProgressBar(0, 100);
    progressBar.setPreferredSize(new Dimension(400, 24));
    progressBar.setIndeterminate(true);
    final JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    panel.add(progressBar);
    dialog.add("Center", panel);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setSize(525, 175);
    dialog.setLocationRelativeTo(c);

    // bind a property change listener to the analysis object. when the
    // property change event is received, bind the new value to the progress
    // bar value property.

    final PropertyChangeListener progressListener = e -> {
      if (e.getSource() instanceof ReachAnalysis &&
        e.getPropertyName().equals("progress")) {
        progressBar.setStringPainted(true);
        progressBar.setIndeterminate(false);
        progressBar.setValue((Integer) e.getNewValue());
      }
    };
    basin.addPropertyChangeListener(progressListener);

    // Unlike the constructor's worker, this one recomputes the records from the basin's analysis
    // cache and logs any failure, so done() still closes the dialog, adding no rows.
    final LoadEntitiesLoggingWorker worker = new LoadEntitiesLoggingWorker(this, dialog);
    worker.execute();

    // Same show-unless-done and listener-removal step as in the constructor.
    SwingUtilities.invokeLater(() -> {
      if (!worker.isDone()) {
        dialog.setVisible(true);
      }
      basin.removePropertyChangeListener(progressListener);
    });

    rows.forEach((Consumer<DiscretizationItem>) r -> r.setTableModel(this));
  }
  
  @Override
  public void refresh() {
    
    // the basin's cache, which a delete or rename made since the table opened reads again; a row is
    // stored only while the basin holds its subbasin's outline (FID) under its name
    final List<SubbasinRecord> held = basin.getAnalysis().getCache().getReaches();
     // Only SubbasinRow rows are converted, and a built record is kept only when the held list has
     // an entry with the same FID and an equal name. For example, a row for S1 with FID 4 is kept
     // while the cache holds FID 4 named S1, and dropped once that entry is renamed S2 or removed.
     final List<SubbasinRecord> records = this.rows.stream()
      .filter(SubbasinRow.class::isInstance)
      .map(SubbasinRow.class::cast)
      .map(SubbasinRow::buildSubbasin)
      .filter(record -> held.stream().anyMatch(h -> h.getFid() == record.getFid() && h.getName().equals(record.getName())))
      .collect(Collectors.toList());
     
    // The filtered records are added before save() persists the cache, and the superclass refresh
    // runs last.
    basin.getAnalysis().getCache().addReaches(records);
    basin.getAnalysis().getCache().save();
    super.refresh();
    
  }
  
}
