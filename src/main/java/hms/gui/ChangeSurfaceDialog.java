/*
 * Supplies the surface-method version of the shared change-method dialog. It passes the subbasin
 * element type, its message key and three offered methods to the base class, and reads or writes a
 * Subbasin2's surface method through the two overrides.
 */
package hms.gui;

import hms.model.basin.Subbasin2;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.List;

/**
 * Parameters > Surface > Change: the surface method picked is given to the selected subbasins (all without a selection).
 */
public class ChangeSurfaceDialog extends ChangeMethodDialog<SurfaceMethod> {
	private static final SurfaceMethod[] METHODS = { SurfaceMethod.GRIDDED_SIMPLE, SurfaceMethod.SIMPLE, SurfaceMethod.NONE };

	public ChangeSurfaceDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_SubbasinSurface_L", proxy, selections, ElementType.SUBBASIN, METHODS);
	}

	@Override
	SurfaceMethod current(BasinElement4 element) {
		return element instanceof Subbasin2 e ? e.getSurfaceMethod() : null;
	}

	@Override
	void set(BasinElement4 element, SurfaceMethod newMethod) {
		// Elements other than Subbasin2 are left unchanged.
		if (element instanceof Subbasin2 e) {
			e.setSurfaceMethod(newMethod);
		}
	}
}
