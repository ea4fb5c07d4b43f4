/*
 * Modal dialog that takes a DSS file or folder path, then hands the matching files to DssMigrator
 * on a background MigrationWorker. Constructing it shows it and blocks until OK or Cancel disposes
 * it. OK replaces this dialog with a MessageDialog that collects the migrator's progress and
 * summary messages.
 */
package hms.dss.migrate;

import hms.IconResources;
import hms.Hms;
import hms.Messages;
import hms.gui.Tooltips;
import hms.gui.dialog.MessageDialog;
import hms.model.data.DataPaths;
import hms.model.data.FieldLimits;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MigrateDialog extends JDialog {

  private JTextField pathField;

  /**
   * The panels must be added before setVisible, because setVisible(true) on a modal dialog does
   * not return until the dialog closes.
   */
  public MigrateDialog() {
    add(buildNorthPanel(), BorderLayout.NORTH);
    add(buildButtonPanel(), BorderLayout.SOUTH);

    setTitle(Messages.getString("MigrateToDss7Title"));
    setSize(800, 200);
    setIconImage(IconResources.getIcon("DSS_ICON").getImage());
    setLocationRelativeTo(Hms.hmsFrame());
    setModal(true);
    setVisible(true);
  }

  private JPanel buildNorthPanel() {
    var description = buildDescriptionPanel();
    var path = buildPathPanel();
    var north = new JPanel();
    north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));
    north.add(Box.createRigidArea(new Dimension(0, 2)));
    north.add(description);
    north.add(Box.createRigidArea(new Dimension(0, 2)));
    north.add(path);
    return north;
  }

  private JPanel buildButtonPanel() {
    var ok = new JButton("OK");
    ok.addActionListener(event -> runMigration());
    var cancel = new JButton("Cancel");
    cancel.addActionListener(event -> dispose());

    var buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
    buttonPanel.add(ok);
    buttonPanel.add(cancel);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    return buttonPanel;
  }

  private JPanel buildDescriptionPanel() {
    var description = new JLabel(Messages.getString("MigrateToDss7Description"));
    var descriptionPanel = new JPanel();
    descriptionPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
    descriptionPanel.add(description);
    return descriptionPanel;
  }

  private JPanel buildPathPanel() {
    var label = new JLabel(Messages.getString("MigrateToDss7PathLabel"));
    label.setToolTipText(Messages.getString("MigrateToDss7PathTT"));
    // pathField is created here, so this panel must be built before any action reads it; it starts
    // out holding the working directory.
    pathField = new JTextField(FieldLimits.PATH.getWidth());
    label.setLabelFor(pathField);
    pathField.setText(DataPaths.getWorkingDirectory());

    var button = new JButton(IconResources.getIcon("DIALOG_OpenFile"));
    Tooltips.link(button, pathField);
    button.addActionListener(event -> browsePath());

    var panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(label);
    panel.add(pathField);
    panel.add(button);
    panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    return panel;
  }

  /**
   * The field text is used as typed. A directory is walked recursively and every file ending in
   * .dss, in any letter case, is collected; a single regular .dss file is taken alone. Any other
   * path leaves the set empty, and the migrator then only reports a summary with zero files
   * migrated.
   */
  private void runMigration() {
    var path = Path.of(pathField.getText());
    var dialog = new MessageDialog();
    dialog.setIconImage(IconResources.getIcon("DSS_ICON").getImage());
    dialog.setSize(800, 400);
    dialog.setLocationRelativeTo(this);
    // Disposing this dialog ends its modal wait before the progress dialog appears.
    dispose();
    dialog.setVisible(true);
    Set<String> paths = new HashSet<>();
    if (Files.isDirectory(path)) {
      try (var files = Files.walk(path)) {
        paths.addAll(files.map(Path::toString).filter(this::isDssFile).collect(Collectors.toSet()));
      } catch (IOException e) {
        // A failure to walk the directory is reported in the progress dialog, and migration still
        // runs, with no paths from the walk.
        dialog.addMessage(e.getMessage());
      }
    }
    if (Files.isRegularFile(path) && isDssFile(path.toString())) {
      paths.add(path.toString());
    }
    var migrator = DssMigrator.create(paths);
    // The migrator fires its events while running on the worker thread, so addMessage is called
    // from that thread.
    migrator.addListener(event -> dialog.addMessage(event.getNewValue().toString()));
    new MigrationWorker(this, migrator).execute();
  }

  private boolean isDssFile(String fileName) {
    // Lower-casing first makes "Basin.DSS" match, while "basin.dss.bak" does not, because the
    // pattern must end in .dss.
    return fileName.toLowerCase().matches(".*\\.dss");
  }

  private void browsePath() {
    var box = DataPaths.getWorkingDirectory();
    var chooser = new JFileChooser(box);
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    // The chooser preselects whatever is typed in the field; the chosen file or directory replaces
    // the field text only when the user approves.
    chooser.setSelectedFile(new File(pathField.getText()));
    chooser.setDialogTitle(Messages.getString("MigrateToDss7ChooserTitle"));
    var size = new Dimension(600, 400);
    chooser.setMinimumSize(size);
    chooser.setPreferredSize(size);
    var result = chooser.showSaveDialog(this);
    if (result == JFileChooser.APPROVE_OPTION) {
      var selected = chooser.getSelectedFile();
      pathField.setText(selected.toString());
    }
  }
}
