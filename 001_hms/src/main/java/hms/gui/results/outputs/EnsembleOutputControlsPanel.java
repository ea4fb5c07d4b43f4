/*
 * Fills the filter lists and table model for an ensemble analysis by visiting each basin and met
 * pair and keeping only the element names, data elements and type names that all of them share. It
 * runs from the parent constructor in place of the single-basin load, before the layout is built.
 */
package hms.gui.results.outputs;

import hms.client.view.ElementSelector;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.DataElement;
import hms.model.data.ModelRegistry;
import hms.model.ensemble.AnalysisSpecification;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ComputeContext;
import hms.model.element.ComputeResult;
import hms.model.project.Project3;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

public class EnsembleOutputControlsPanel extends OutputControlsPanel {

    public EnsembleOutputControlsPanel(ComputeResult spec, JDialog dialog) {
        super(spec, dialog);
    }

    @Override
    void loadData() {

        // Needs at least one item, because seriesModel is assigned only on the first pass and the
        // layout needs it.
        AnalysisSpecification spec = (AnalysisSpecification) specification;
        List<Project3> items = spec.getItems();

        for (int loop = 0; loop < items.size(); loop++) {

            Project3 item = items.get(loop);
            BasinModel basinProxy = ModelRegistry.getProject().getBasinProxy(item.getBasinId());
            Basin basin = basinProxy.acquire();
            MetProxy met = ModelRegistry.getProject().getMetProxy(item.getMetId());
            MetModel covariateModel = met == null ? null : met.acquire();
            ComputeContext context = ComputeContext.create(basin, covariateModel);

            List<String> newElementNames = new ArrayList<>();
            List<DataElement> newElements = new ArrayList<>();
            List<String> newTypeNames = new ArrayList<>();

            try {

                newElementNames.addAll(basin.getNetwork().getElementNames());
                List allNodes = basin.getNetwork().getNodes();
                newElements.addAll(ElementSelector.selectFrom(item.getMetId(), allNodes));
                ElementSelector selector1 = specification.getSelector();
                // Drops data types that the specification's selector does not accept, so the type
                // filter offers only types that can have rows.
                newElements.removeIf(x -> !selector1.accepts(x.getType()));
                newElements.forEach(x -> newTypeNames.add(x.toString()));
            } finally {

                // Populate the first set of rows and then check each additional basin/met
                // combo for common elements only

                if (loop == 0) {
                    // The model walks every item itself; the first basin is only handed to its
                    // constructor.
                    seriesModel = new AnalysisSeriesTableModel(basin, specification);
                    elementNames.addAll(newElementNames);
                    elements.addAll(newElements);
                    typeNames.addAll(newTypeNames);
                } else {

                    elementNames.retainAll(newElementNames);
                    // elements and typeNames are narrowed separately, but selectedType reads
                    // elements at the type combo index minus one, so both lists must stay aligned.
                    elements.retainAll(newElements);
                    typeNames.retainAll(newTypeNames);
                }

                basinProxy.release();
                if (met != null) {
                    met.release();
                }
                context.close();
            }
        }

        // The none entry is prepended only to the name lists, which is why type indexes are
        // shifted by one against elements.
        elementNames.add(0, OutputControlsPanel.noneLabel);
        typeNames.add(0, OutputControlsPanel.noneLabel);
    }
}
