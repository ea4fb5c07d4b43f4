package hms.gui.basin.discretization;

/**
 * The table of the ModClark subbasins: the same Clark parameters, one RoutingParameterRow per
 * subbasin whose transform is a Clark transform.
 */
public class ModClarkTableModel extends ClarkTableModel {

    ModClarkTableModel(BasinTableModelBuilder builder) {
        super(builder);
    }
}
