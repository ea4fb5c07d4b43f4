package hms.gui;

import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.mesh.TransformMethod;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.List;

/**
 * Parameters > Transform > Change: the transform method picked is given to the selected subbasins (all without a selection).
 */
public class ChangeTransformDialog extends ChangeMethodDialog<TransformMethod> {
	/** The methods a subbasin can be given here. */
	private static final TransformMethod[] METHODS = { TransformMethod.CLARK, TransformMethod.KINEMATIC_WAVE,
			TransformMethod.MOD_CLARK, TransformMethod.SCS_TRANSFORM, TransformMethod.SNYDER,
			TransformMethod.S_GRAPH_TRANSFORM, TransformMethod.TABULAR_TRANSFORM };

	public ChangeTransformDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_SubbasinTransform_L", proxy, selections, ElementType.SUBBASIN, METHODS);
	}

	@Override
	TransformMethod current(BasinElement4 element) {
		return element instanceof Subbasin2 e ? e.getTransformMethod() : null;
	}

	@Override
	void set(BasinElement4 element, TransformMethod newMethod) {
		if (element instanceof Subbasin2 e) {
			e.setTransformMethod(newMethod);
		}
	}
}
