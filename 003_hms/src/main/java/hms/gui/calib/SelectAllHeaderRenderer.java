/*
 * Draws one select-all checkbox in the header of the select column and keeps it consistent with
 * the row checkboxes in both directions. A header click calls toggleAndRepaint, whose doClick
 * fires the item listener that writes the new state into every row not set to no blend. Each model
 * change runs needsToggle, which flips the header box to match the rows; the updating flag stops a
 * mixed-state flip from rewriting the rows.
 */
package hms.gui.calib;

import hms.model.basin.blend.BlendMethod;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.MouseListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer that has a select all/none checkbox in the table header.
 *
 */
public class SelectAllHeaderRenderer implements TableCellRenderer {
  /** Index of the checkbox column. */
  static final int SELECT_COLUMN = 4;

  final JTableHeader header;
  private final JCheckBox checkBox;
  /**
   * Set by needsToggle for a mixed state and cleared at the end of toggleAndRepaint; while it is
   * set, applyToRows leaves the rows alone.
   */
  private final AtomicBoolean updating = new AtomicBoolean(false);

  /**
   * @param model the ForeBlendTableModel
   * @param header table header used
   */
  public SelectAllHeaderRenderer(ForeBlendTableModel model, JTableHeader header) {
    this.header = header;
    checkBox = createCheckBox(model);

    if (needsToggle(model)) {
      toggleAndRepaint();
    }

    this.header.addMouseListener(createHeaderListener());
    model.addTableModelListener(createModelListener(model));
  }

  private JCheckBox createCheckBox(ForeBlendTableModel model) {
    JCheckBox box = new JCheckBox(model.getColumnName(SELECT_COLUMN));
    box.setSelected(false);
    box.setHorizontalAlignment(SwingConstants.CENTER);
    box.addItemListener(event -> applyToRows(model, event));
    return box;
  }

  private void applyToRows(ForeBlendTableModel model, ItemEvent event) {
    if (updating.get()) {
      return;
    }

    boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
    for (int i = 0; i < model.getRowCount(); i++) {
      if (model.getRows().get(i).getBlendType() != BlendMethod.NO_BLEND) {
        // Each row update fires a table model event, which re-enters needsToggle through the model
        // listener.
        model.setValueAt(selected, i, SELECT_COLUMN);
        model.fireTableCellUpdated(i, SELECT_COLUMN);
      }
    }
  }

  private MouseListener createHeaderListener() {
    return new HeaderClickListener(this);
  }

  private TableModelListener createModelListener(ForeBlendTableModel model) {
    return event -> {
      if (needsToggle(model)) {
        toggleAndRepaint();
      }
    };
  }

  private boolean needsToggle(ForeBlendTableModel model) {
    boolean hasEditable = false;
    boolean allChecked = true;
    boolean noneChecked = true;

    for (int row = 0; row < model.getRowCount(); row++) {
      if (model.isCellEditable(row, SELECT_COLUMN)) {
        hasEditable = true;
        boolean checked = Boolean.TRUE.equals(model.getValueAt(row, SELECT_COLUMN));
        if (!checked) {
          allChecked = false;
        }
        if (checked) {
          noneChecked = false;
        }
      }
    }

    // No editable rows
    if (!hasEditable) {
      return false;
    }

    // Adjust to fit rows
    boolean toggleOff = allChecked && !checkBox.isSelected();
    // Both conditions flip the header box toward the rows' state. If every editable row is checked
    // and the box is clear, the box gets selected; if none is checked and the box is selected, it
    // gets cleared.
    boolean toggleOn = noneChecked && checkBox.isSelected();

    // Mixed rows: clear the checkbox without changing the rows
    boolean partialSelected = !allChecked && !noneChecked && checkBox.isSelected();

    // For example, with the header box selected and two of three editable rows checked, updating
    // is set so that the following doClick clears only the header box and leaves both row states
    // as they are.
    if (partialSelected) {
      updating.set(true);
    }

    return toggleOff || toggleOn || partialSelected;
  }

  /**
   * Toggles between selected and not.  Also repaints the header.
   */
  final void toggleAndRepaint() {
    // doClick fires the checkbox's item listener synchronously, so applyToRows runs and sees the
    // updating flag before the flag is cleared below.
    checkBox.doClick();
    header.repaint();
    updating.set(false);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    // The same checkbox instance is returned on every call, so its state is the one shown in the
    // header.
    return checkBox;
  }
}
