/*
 * A plain stand-in for an outside library class (hec.io.FileLock), written from the project's own
 * calls: it appears only as the parameter type of HecLocalFile.lockFile/unlockFile, which grant
 * every lock.
 */
package hec.io;

public class FileLock {

    public FileLock() {
    }
}
