package hms.model.project;

import java.util.LinkedHashMap;
import java.util.Map;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.Subbasin2;
import hms.model.element.ElementType;
import hms.model.met.MetModel;

/**
 * A basin made ready to report what a compute with a met model records: each subbasin is given
 * the met model (the series a subbasin has depend on it) while the context is open; close gives
 * each subbasin back the met model it had before.
 */
public final class ComputeContext implements AutoCloseable {

	private final Map<Subbasin2, MetModel> previous = new LinkedHashMap<>();

	private ComputeContext() {
	}

	public static ComputeContext create(Basin basin, MetModel metModel) {
		ComputeContext context = new ComputeContext();
		for (BasinElement4 element : basin.getElements(ElementType.SUBBASIN)) {
			if (element instanceof Subbasin2 subbasin) {
				context.previous.put(subbasin, subbasin.getMet());
				subbasin.setMetModel(metModel);
			}
		}
		return context;
	}

	@Override
	public void close() {
		previous.forEach(Subbasin2::setMetModel);
		previous.clear();
	}
}
