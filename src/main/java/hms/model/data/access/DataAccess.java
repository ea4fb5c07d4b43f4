package hms.model.data.access;

/**
 * The project's file access layer. The readers of discretization files log the files they cannot
 * find under this class's name, so such warnings share one logger.
 */
public final class DataAccess {

    private DataAccess() {
    }
}
