package hms.model.basin.spec;

import hms.model.basin.type.DiscretizationType;

/**
 * The kinds of specification of a subbasin's cells, as the data-source manager names them: they
 * are the discretization types (002 DiscretizationType), a subbasin's specification being its
 * discretization (BasinLink.getSpecification).
 */
public final class SpecificationType {
    /** Cells read from a file the subbasin names. */
    public static final DiscretizationType FILE_SPECIFIED = DiscretizationType.FILE_SPECIFIED;

    private SpecificationType() {
    }
}
