/*
 * Builds the modal About dialog: the program icon on the left, the version text in the middle and
 * a right-aligned Close button below, in a padded border layout. The constructor only assembles
 * it. display sizes it, centers it and shows it, and returns once Close disposes it.
 */
package hms.gui;

import hms.IconResources;
import hms.Messages;
import hms.VersionInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help > About: the program's icon and version in a modal dialog over the main window.
 */
public class AboutDialog extends JDialog {

    public AboutDialog(Frame owner) {
        super(owner, Messages.getString("HM_About_L"), true);
        JPanel content = new JPanel(new BorderLayout(12, 12));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(new JLabel(IconResources.getIcon("PROG_16")), BorderLayout.WEST);
        content.add(new JLabel(VersionInfo.currentVersion()), BorderLayout.CENTER);
        JButton close = new JButton(Messages.getString("Global_Close"));
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Making Close the default button lets Enter dismiss the dialog.
        getRootPane().setDefaultButton(close);
    }

    /** Lays the dialog out over its owner and shows it. */
    public void display() {
        // Packing first gives the dialog its size, which centering over the owner needs.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
