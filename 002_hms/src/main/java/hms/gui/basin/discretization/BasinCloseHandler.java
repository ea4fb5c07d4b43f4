/*
 * Responds to a close request for the basin by running the base close logic, then queues disposal
 * of the discretization frame on the Swing event thread.
 */
package hms.gui.basin.discretization;

import hms.model.basin.BasinCloser;
import hms.model.basin.BasinModel;

import javax.swing.SwingUtilities;

class BasinCloseHandler extends BasinCloser {
  final DiscretizationFrame owner;

  BasinCloseHandler(DiscretizationFrame owner, BasinModel basinProxy) {
    super(basinProxy);
    this.owner = owner;
  }

  @Override
  public void onCloseRequested() {
    super.close();
    SwingUtilities.invokeLater(owner.frame::dispose);
  }
}
