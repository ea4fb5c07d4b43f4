package hms.gui.listeners;

/** A table that offers the diameter-percent tables as choices and names them in its rows. */
public interface DiameterTable {

    /** The diameter-percent tables changed; the choices are built again. */
    void refreshDiameterTables();

    /** Rows naming the old table name the new one (the no-table text for a removed table). */
    void replaceDiameterTable(String oldName, String newName);
}
