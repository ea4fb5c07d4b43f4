/*
 * Handles closing of the discretization window by starting a ModelRefreshWorker built from this
 * listener. The listener keeps the view, close handler, filter panel and basin proxy as package
 * fields.
 */
package hms.gui.basin.discretization;

import hms.model.basin.BasinCloser;
import hms.model.basin.BasinModel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
  final BasinCloser closeHandler;
  final FilterPanel selector;
  final BasinModel basinRef;
  final DiscretizationFrame view;

  WindowCloseListener(
      DiscretizationFrame view,
      BasinCloser basinCloser,
      FilterPanel selector,
      BasinModel basinRef) {
    this.view = view;
    this.closeHandler = basinCloser;
    this.selector = selector;
    this.basinRef = basinRef;
  }

  @Override
  public void windowClosing(WindowEvent ev) {
    super.windowClosing(ev);
    // A new refresh worker starts on every closing event, including the one the Close button
    // dispatches.
    new ModelRefreshWorker(this).execute();
  }
}
