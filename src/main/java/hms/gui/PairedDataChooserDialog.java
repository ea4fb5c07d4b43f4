package hms.gui;

import hms.model.data.PairedDataType;

import java.awt.Frame;
import java.util.SortedMap;

import javax.swing.JComboBox;

/**
 * The chooser of a paired data table of one type for a combo box: the names of the tables with
 * their descriptions (see {@link ChooserDialog}).
 */
public class PairedDataChooserDialog extends ChooserDialog {

    private final PairedDataType type;

    public PairedDataChooserDialog(Frame owner, int kind, JComboBox<?> target, SortedMap<String, String> choices,
            PairedDataType type) {
        super(owner, kind, target, choices);
        this.type = type;
    }

    /** The type of the tables offered. */
    public PairedDataType getDataType() {
        return type;
    }
}
