// Replacement of the HDF object layer's ScalarDS, written from the project's own calls: a dataset
// of numbers or strings (not a table of named members). Works over Debian's libhdf5-java.
package hdf.object;

/**
 * A dataset whose elements are single numbers or strings.
 */
public abstract class ScalarDS extends Dataset {

    protected ScalarDS(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }
}
