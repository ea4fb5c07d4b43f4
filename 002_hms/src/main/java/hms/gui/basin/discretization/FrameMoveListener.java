/*
 * Saves the view's position whenever the frame is moved or resized by calling savePosition; show
 * and hide events do nothing.
 */
package hms.gui.basin.discretization;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class FrameMoveListener implements ComponentListener {
  final DiscretizationFrame view;

  FrameMoveListener(DiscretizationFrame view) {
    this.view = view;
  }

  public void componentResized(ComponentEvent evt) {
    view.savePosition();
  }

  public void componentMoved(ComponentEvent evt) {
    view.savePosition();
  }

  public void componentShown(ComponentEvent evt) {
  }

  public void componentHidden(ComponentEvent evt) {
  }
}
