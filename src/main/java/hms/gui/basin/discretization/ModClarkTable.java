package hms.gui.basin.discretization;

/**
 * The ModClark transform table of a basin; its columns are the Clark ones (see
 * {@link ModClarkTableModel}).
 */
public class ModClarkTable extends ClarkTable {

    public ModClarkTable(final BasinTableBuilder builder) {
        super(builder);
    }
}
