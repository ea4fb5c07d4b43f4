package hms.gui.calib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Nested class to listen for mouse clicks.
 */
class HeaderClickListener extends MouseAdapter {

  final SelectAllHeaderRenderer renderer;

  /**
   * Creates an instance.
   *
   * @param renderer renderer
   */
  HeaderClickListener(SelectAllHeaderRenderer renderer) {
    this.renderer = renderer;
  }

  @Override
  public void mouseClicked(MouseEvent event) {
    // This compares a view column to the model index. That works only because ForeBlendTable turns
    // off column reordering. A click outside any column gives -1.
    int col = renderer.header.columnAtPoint(event.getPoint());
    if (col == SelectAllHeaderRenderer.SELECT_COLUMN) {
      renderer.toggleAndRepaint();
    }
  }
}
