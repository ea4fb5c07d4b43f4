/*
 * Holds one forecast entry's blend table and moves edits between the table rows and the entry's
 * blend targets. The constructor only attaches a TableRefreshListener, which reloads the rows when
 * the entry changes. buildUi must run before hasPendingChanges, refreshTable or applyChanges,
 * because all three use the table it creates. applyChanges writes each row back to its matching
 * target and then marks the entry modified.
 */
package hms.gui.calib;

import hms.model.basin.blend.BlendType;
import hms.model.forecast.BasinBlendTarget;
import hms.model.forecast.ForecastEntry;
import hms.model.ProjectAdapter;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Configures how each blend target is to be combined into the forecast.
 *
 */
public class ForeBlendPanel extends JPanel {

  private final ForecastEntry project;
  private final ProjectAdapter refreshListener;

  private ForeBlendTable table;

  /**
   * Creates an instance of this class
   *
   * @param project forecast entry concerned
   */
  public ForeBlendPanel(ForecastEntry project) {
    this.project = project;
    // Registered at construction and released by detachListener, which the dialog calls while
    // releasing its resources on close.
    this.refreshListener = new TableRefreshListener(this, this.project);
  }

  /**
   * Detaches the table refresh listener.
   */
  void detachListener() {
    Optional.ofNullable(refreshListener)
        .ifPresent(ProjectAdapter::detach);
  }

  /**
   * Builds the user interface
   */
  void buildUi() {
    table = new ForeBlendTable(project);
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    this.setLayout(new BorderLayout());
    this.add(scrollPane, BorderLayout.CENTER);
  }

  String getProjectName() {
    return project.getName();
  }

  boolean hasPendingChanges() {
    // Commits any open cell edit first, so a value still sitting in an editor counts toward the
    // out-of-sync check.
    table.commitEdits(true);
    return table.getBlendModel().isOutOfSync();
  }

  /**
   * Reloads the table rows.
   */
  final void refreshTable() {
    ForeBlendTableModel model = table.getBlendModel();
    model.loadRows();
    // Notifies every table model listener, including the header checkbox renderer, which then
    // re-checks its state against the reloaded rows.
    model.fireTableDataChanged();
  }

  /**
   * Performs the apply operation.
   */
  void applyChanges() {
    table.commitEdits(true);  // force any changes
    for (ForeBlendRow row : table.getBlendModel().getRows()) {
      BasinBlendTarget target = project.getBlendTarget(row.getTargetName());
      // A row whose name matches no target in the entry is skipped.
      if (target != null) {

        BlendType blendMethod = row.getBlendType();
        switch (blendMethod) {
          case STEP_BLEND: {
            target.setBlendMethod(BlendType.STEP_BLEND);
            // Step blending keeps only the second value; for example, a step row holding 3 and 5
            // saves "" and 5.
            target.setFirstValue("");
            target.setSecondValue(row.getSecondValue());
            break;
          }
          case LINEAR_TAPER_BLEND: {
            target.setBlendMethod(BlendType.LINEAR_TAPER_BLEND);
            target.setFirstValue(row.getFirstValue());
            target.setSecondValue(row.getSecondValue());
            break;
          }
          // Every other type, in practice no blend, clears both values.
          default: {
            target.setBlendMethod(BlendType.NO_BLEND);
            target.setFirstValue("");
            target.setSecondValue("");
            break;
          }
        }

        target.setEnabled(row.isEnabled());
      }
    }

    // The entry now holds unsaved changes
    project.setModified(true);
  }
}
