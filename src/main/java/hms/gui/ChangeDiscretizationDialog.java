package hms.gui;

import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.DiscretizationType;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.List;

/**
 * Parameters > Discretization > Change: the selected subbasins (all without a selection) get a
 * new discretization of the kind chosen (Discretization.create: none, structured, unstructured or
 * file-specified).
 */
public class ChangeDiscretizationDialog extends ChangeMethodDialog<DiscretizationType> {

	/** The basin's name, for the discretization files a new discretization points at. */
	private final String basinName;

	public ChangeDiscretizationDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_SubbasinDiscretization_L", proxy, selections, ElementType.SUBBASIN,
				DiscretizationType.values());
		basinName = proxy == null ? null : proxy.getName();
	}

	@Override
	String label(DiscretizationType value) {
		return value.getDisplayName();
	}

	@Override
	DiscretizationType current(BasinElement4 element) {
		if (!(element instanceof Subbasin2 subbasin)) {
			return null;
		}
		return subbasin.getDiscretization() == null ? DiscretizationType.NONE : subbasin.getDiscretization().getType();
	}

	@Override
	void set(BasinElement4 element, DiscretizationType newMethod) {
		if (element instanceof Subbasin2 subbasin) {
			subbasin.setDiscretization(Discretization.create(basinName, newMethod));
		}
	}
}
