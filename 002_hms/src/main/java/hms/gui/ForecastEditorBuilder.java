package hms.gui;

import hms.IconResources;
import hms.Messages;
import hms.gui.editor.ForecastTable;
import hms.gui.editor.StateTable;
import hms.model.data.ModelRegistry;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Runs on the event thread from initTabsLater. It fills the owner's forecastTable, stateTable and
 * tabs fields, which saveChanges, closeWindow and releaseResources depend on.
 */
class ForecastEditorBuilder implements Runnable {
  final ForecastEditorDialog owner;

  ForecastEditorBuilder(ForecastEditorDialog owner) { this.owner = owner; }

  @Override
  public void run() {
    //region Build forecast options panel.

    // Build forecast options tab panel.
    owner.forecastTable = new ForecastTable(owner.project,
        ModelRegistry.dataStore());
    JScrollPane forecastScrollPane =
        new JScrollPane(owner.forecastTable);
    forecastScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    //endregion ... forecast options tab panel.

    //region Build states panel

    owner.stateTable = new StateTable(ModelRegistry.dataStore(),
        owner.project);
    JScrollPane stateScrollPane =
        new JScrollPane(owner.stateTable);
    stateScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    //endregion ... states panel ...

    //region Tabbed pane.
    owner.tabs = new JTabbedPane(SwingConstants.TOP);

    owner.tabs.addTab(Messages.get("ForecastAlt_NN"),
      IconResources.get("EX_Run"),
        forecastScrollPane,
        null);
    owner.tabs.addTab(Messages.get("ForecastAlt_States"),
        null,
        stateScrollPane,
        null);

    // The forecast options tab is the one shown on opening.
    owner.tabs.setSelectedIndex(0);
    owner.tabs.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    //endregion ... tabbed pane.

    //region Create apply, button panel and button.

    JPanel      buttonPanel       = new JPanel();
    JButton     applyButton = new JButton(Messages.get("ForecastEditor_Apply_L"));
    applyButton.setToolTipText(Messages.get("ForecastEditor_Apply_TT"));
    // Apply saves the edits in both tables and leaves the dialog open.
    applyButton.addActionListener(new ApplyListener(this));

    buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 4));
    buttonPanel.add(applyButton);

    JButton closeButton= new JButton(Messages.get("ForecastEditor_Close_L"));
    closeButton.setToolTipText(Messages.get("ForecastEditor_Close_TT"));
    closeButton.addActionListener(new CloseListener(this));

    buttonPanel.add(closeButton);
    //endregion ... button panel and button.

    //region Set up the panel as part of this dialog's content pane.
    Container parent = owner.getContentPane();
    parent.setLayout(new BorderLayout());

    parent.add(owner.tabs, BorderLayout.CENTER);
    parent.add(buttonPanel, BorderLayout.SOUTH);

    // The dialog is shown only after its content is added, so it first appears complete.
    owner.setVisible(true);
    //endregion ... panel.
  }
}
