/*
 * Assembles the ForeBlend dialog's widgets when run, then shows the dialog;
 * ForeBlendDialog.showDialog queues it on the Swing event thread. It fills the dialog's
 * package-visible fields (table panel, apply and close buttons, basin panel) so the dialog's close
 * and release logic can reach them later. Both button clicks go to the listener's actionPerformed,
 * which tells them apart by action command.
 */
package hms.gui.calib;

import hms.Messages;
import hms.gui.BasinPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Builds the dialog content.
 */
class DialogContentBuilder implements Runnable {

  final ForeBlendDialog listener;
  final ForeBlendDialog dialog;

  /**
   * Creates an instance
   *
   * @param dialog parent dialog
   * @param listener required button listener
   */
  DialogContentBuilder(ForeBlendDialog dialog, ForeBlendDialog listener) {
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public void run() {
    // The blend table is created only here, so the panel's pending-change check and apply depend
    // on this runner having run first.
    dialog.panel.buildUi();

    dialog.applyButton = new JButton(Messages.getString("ForeBlend_Apply_L"));
    dialog.applyButton.setToolTipText(Messages.getString("ForeBlend_Apply_TT"));
    // The strings "apply" and "close" are what ForeBlendDialog.actionPerformed matches on; if one
    // side changes without the other, that button does nothing.
    dialog.applyButton.setActionCommand("apply");
    dialog.applyButton.setEnabled(true);
    dialog.applyButton.addActionListener(listener);

    dialog.closeButton = new JButton(Messages.getString("ForeBlend_Close_L"));
    dialog.closeButton.setToolTipText(Messages.getString("ForeBlend_Close_TT"));
    dialog.closeButton.setActionCommand("close");
    dialog.closeButton.setEnabled(true);
    dialog.closeButton.addActionListener(listener);

    dialog.basinPanel = new BasinPanel(dialog.basin);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
    buttonPanel.add(dialog.applyButton);
    buttonPanel.add(dialog.closeButton);

    JPanel item = new JPanel();
    item.setLayout(new BorderLayout());
    item.add(dialog.basinPanel, "West");
    item.add(buttonPanel, "East");
    item.setBorder(BorderFactory.createEmptyBorder(0, 6, 10, 4));

    JPanel holding = new JPanel();
    holding.setLayout(new BoxLayout(holding, BoxLayout.Y_AXIS));
    holding.add(dialog.panel);
    holding.add(item);
    dialog.getContentPane().add(holding);
    // The dialog is shown only after the content pane holds the table panel above the row with the
    // basin panel and the buttons.
    dialog.setVisible(true);
  }
}
