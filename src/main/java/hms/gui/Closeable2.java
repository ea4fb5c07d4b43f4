package hms.gui;

/** A window the program can close itself (releasing what it listens to). */
public interface Closeable2 {

    void close();
}
