package hms.gui;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.type.Discretization;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters > Discretization > Change: one of the discretizations the basin's subbasins already
 * use is given to the selected subbasins (all without a selection).
 */
public class ChangeDiscretizationDialog extends ChangeMethodDialog<Discretization> {

	public ChangeDiscretizationDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_SubbasinDiscretization_L", proxy, selections, ElementType.SUBBASIN,
				discretizations(proxy));
	}

	/** The distinct discretizations of the basin's subbasins. */
	private static Discretization[] discretizations(BasinModel proxy) {
		List<Discretization> result = new ArrayList<>();
		if (proxy != null) {
			Basin basin = proxy.getModel();
			try {
				for (BasinElement4 element : basin.getElements(ElementType.SUBBASIN)) {
					if (element instanceof Subbasin2 subbasin && subbasin.getDiscretization() != null
							&& !result.contains(subbasin.getDiscretization())) {
						result.add(subbasin.getDiscretization());
					}
				}
			} finally {
				proxy.release();
			}
		}
		return result.toArray(new Discretization[0]);
	}

	@Override
	String label(Discretization value) {
		return value.getType() + " " + value.getPath();
	}

	@Override
	Discretization current(BasinElement4 element) {
		return element instanceof Subbasin2 subbasin ? subbasin.getDiscretization() : null;
	}

	@Override
	void set(BasinElement4 element, Discretization newMethod) {
		if (element instanceof Subbasin2 subbasin) {
			subbasin.setDiscretization(newMethod);
		}
	}
}
