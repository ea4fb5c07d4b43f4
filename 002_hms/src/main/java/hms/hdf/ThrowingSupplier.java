/*
 * Action passed to perform that returns a result and may throw HdfException.
 */
package hms.hdf;

public interface ThrowingSupplier {
    Object get() throws HdfException;
}
