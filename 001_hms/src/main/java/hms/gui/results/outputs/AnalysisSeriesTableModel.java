/*
 * Builds rows for an analysis that spans several basin and met model pairs and keeps only the
 * series present in every pair. Each item of the analysis is loaded in turn. The first item's rows
 * seed rows, and each later item removes the rows it lacks, so include flags and labels come from
 * the first item. hasUnsavedChanges compares rows directly with the selector instead of walking a
 * basin.
 */
package hms.gui.results.outputs;

import hms.client.view.ElementSelector;
import hms.util.DefaultLabels;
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
import hms.model.element.SaveOption;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class AnalysisSeriesTableModel extends SeriesTableModel {

    public AnalysisSeriesTableModel(Basin basin, ComputeResult spec) {
        super(basin, spec);
    }

    @Override
    protected void loadRows() {

        // The specification must be an AnalysisSpecification or this cast throws; the basin passed
        // to the constructor is not used here, because each item supplies its own.
        AnalysisSpecification analysis = (AnalysisSpecification) specification;
        List<Project3> items = analysis.getItems();

        for (int loop = 0; loop < items.size(); loop++) {

            Project3 item = items.get(loop);
            BasinModel basinProxy = ModelRegistry.getProject().getBasinProxy(item.getBasinId());
            Basin basin = basinProxy.acquire();
            MetProxy met = ModelRegistry.getProject().getMetProxy(item.getMetId());
            MetModel covariateModel = met == null ? null : met.acquire();
            ComputeContext context = ComputeContext.create(basin, covariateModel);

            List<SeriesRow> newRows = new ArrayList<>();

            try {
                // Read-only data goes into a throwaway set, so these rows never include
                // ReadOnlySeriesRow entries.
                ElementSelector.elementsOf(basin).forEach(x -> {
                    Set<DataElement> selectedElements = new LinkedHashSet<>();
                    ElementSelector.collect(selectedElements, new LinkedHashSet<>(), x, basin.getNetwork().getNodes(), covariateModel);
                    selectedElements.forEach(y -> {
                        if (fullSelector.accepts(y.getType())) {
                            boolean isSelected = fullSelector.isIncluded(x, y, specification.getTimeStep(), SaveOption.ALL)
                                    || fullSelector.isFixed(y.getType(), x, specification);
                            String interval = fullSelector.labelFor(x, y);
                            if (interval == null) {
                                interval = DefaultLabels.label(specification.getTimeStep());
                            }
                            newRows.add(new SeriesRow(isSelected, x, y, interval));
                        }
                    });
                });

            } finally {

                // Populate the first set of rows and remove any anomalous elements which don't exist
                // in all basin/met combos of the analysis

                if (loop == 0) {
                    // The merge sits in finally, so it runs even when collecting fails part way;
                    // the exception still propagates afterwards.
                    rows.addAll(newRows);
                } else {

                    List<SeriesRow> removeRows = new ArrayList<>();

                    // Example: the first item yields (A, p) and (B, p) and the second yields only
                    // (A, p), so (B, p) is removed; an empty item list leaves rows empty.
                    for (SeriesRow x : rows) {

                        boolean exists = false;

                        for (SeriesRow y : newRows) {

                            if (Objects.equals(x.series, y.series) && Objects.equals(x.element, y.element)) {
                                exists = true;
                                break;
                            }
                        }

                        if (!exists) {
                            removeRows.add(x);
                        }
                    }

                    // removeAll matches by identity, since SeriesRow does not override equals, so
                    // exactly the collected rows are removed.
                    rows.removeAll(removeRows);
                }

                basinProxy.release();
                if (met != null) {
                    met.release();
                }
                context.close();
            }
        }
    }

    @Override
    public boolean hasUnsavedChanges() {

        for (SeriesRow x : rows) {

            boolean included = x.included;
            String name = x.series;
            DataElement types = x.element;

            boolean differentStatus = included != selector.isIncluded(name, types, specification.getTimeStep(), SaveOption.ALL);
            // The label is checked only when the include state matches and the row is included, so
            // unchecked rows never report a label change.
            String storedLabel = selector.labelFor(name, types);
            if (storedLabel == null) {
                storedLabel = DefaultLabels.label(specification.getTimeStep());
            }
            boolean differentLabel = !differentStatus && included && !x.label.equals(storedLabel);

            if (differentStatus || differentLabel) {
                return true;
            }
        }

        return false;
    }
}
