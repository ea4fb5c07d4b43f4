package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hms.Category;
import hms.Messages;
import hms.model.Parameter2;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.kwave.RouteMethod;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import java.util.ArrayList;
import java.util.List;

/**
 * The routing tab of a reach: the parameters of its routing method (Muskingum K and x, lag,
 * Muskingum-Cunge length, slope and roughness ...), each set on the reach's route, which routes
 * the next compute with them.
 */
@SuppressWarnings("serial")
public abstract class ReachRoutePanel extends ParameterPanel {

    protected final Reach reach;
    protected final Basin basin;

    protected ReachRoutePanel(Reach reach, Basin basin) {
        this.reach = reach;
        this.basin = basin;
        setEdited(reach);
        RouteMethod route = reach.getRoute();
        if (route != null) {
            for (Parameter2<?> parameter : route.getInputParameters()) {
                addField(Messages.getString(parameter.getName()), () -> valueText(route.getQuantity(parameter)),
                        text -> setNumber(text, v -> route.setValue(parameter, new HecDouble(v))));
            }
        }
    }

    /** The names of the project's paired-data tables of the type, with none ("") first. */
    protected static String[] tableNames(PairedDataType type) {
        List<String> names = new ArrayList<>(List.of(""));
        if (ModelRegistry.getPairedDataManager() != null) {
            for (var table : ModelRegistry.getPairedDataManager().getPairedData(type)) {
                names.add(table.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
