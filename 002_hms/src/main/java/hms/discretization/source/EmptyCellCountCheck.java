package hms.discretization.source;

/**
 * Subbasin file query that always reports no match
 *
 */
public class EmptyCellCountCheck extends SubbasinFileQuery {
    EmptyCellCountCheck(SubbasinFileQueryBuilder builder) {
        super(builder);
    }

    @Override
    public boolean matches() {
        return false;
    }
}
