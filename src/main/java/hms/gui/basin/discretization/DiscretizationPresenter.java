package hms.gui.basin.discretization;

import hms.ErrorProcessor;
import hms.discretization.source.DiscretizationUpdater;
import hms.fileutil.TaskExecutor;
import hms.gui.filter.Filter;
import hms.gui.filter.SelectionFilter;
import hms.model.ModelCategory;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.StructuredDiscretization;
import hms.model.element.ElementType;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the parameter table window shows of its method: the tables of the method's tabs, narrowed
 * by the filter chosen in the window (at first, the elements selected when the window was opened),
 * in the chosen order.
 */
public class DiscretizationPresenter {

    private final ComputationTabs tabs;
    private final Basin basin;
    private SelectionFilter selection;
    private Filter filter;

    DiscretizationPresenter(Builder builder) {
        basin = builder.model;
        tabs = ComputationTabs.newBuilder()
                .withBasinManager(builder.model)
                .withMethod(builder.category)
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The elements the window was opened for; null keeps every element. */
    public void setSelection(SelectionFilter selection) {
        this.selection = selection;
        narrow();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
        narrow();
    }

    /** Nothing to undo: the sort chosen next orders the rows shown in place, keeping the values typed. */
    public void resetOrder() {
    }

    /** Rebuilds the rows from the basin in model order and narrows them again. */
    private void narrow() {
        if (selection == null && filter == null) {
            return;
        }
        tabs.applyFilter(filter == null ? selection : filter);
    }

    public void sortHydrologic() {
        tabs.sortHydrologically();
    }

    public void sortAlphabetic() {
        tabs.sortAlphabetically();
    }

    /** The plane at index one of the window's plane choices (1, 2): the second plane's rows. */
    public void selectPlaneOne() {
        tabs.showSecondaryRows();
    }

    /** Any other plane choice: the first plane's rows. */
    public void selectPlaneTwo() {
        tabs.showPrimaryRows();
    }

    /**
     * Writes every row's values to its element; the cells of the structured subbasins whose
     * discretization changed, or whose file lacks them, are then computed and saved in the
     * background (DiscretizationUpdater).
     */
    public void apply() {
        Map<String, Object> requested = structured();
        tabs.refreshAllData();
        Map<String, Object> cached = structured();
        if (!cached.isEmpty()) {
            DiscretizationUpdater updater = DiscretizationUpdater.builder()
                    .withBasinName(basin.getName()).withSubbasinFilter(cached.keySet())
                    .withDiscretizations(requested).withCachedDiscretizations(cached).build();
            TaskExecutor.submitSingle(() -> {
                try {
                    updater.update();
                } catch (RuntimeException e) {
                    ErrorProcessor.notifyError(e);
                }
                return 0;
            });
        }
    }

    /** The structured discretizations of the basin's subbasins, by subbasin name. */
    private Map<String, Object> structured() {
        Map<String, Object> discretizations = new HashMap<>();
        for (Object element : basin.getElements(ElementType.SUBBASIN)) {
            if (element instanceof Subbasin2 subbasin
                    && subbasin.getDiscretization() instanceof StructuredDiscretization d) {
                discretizations.put(subbasin.getName(), Discretization.copy(d));
            }
        }
        return discretizations;
    }

    /** The parameter keys of the shown tab's editable columns. */
    public List getSelectedItems() {
        return tabs.getSelectedRowKeys();
    }

    /** The rows of the shown tab. */
    public List getItems() {
        return tabs.getSelectedRows();
    }

    public Component getComponent() {
        return tabs.getComponent();
    }

    public void detachAll() {
        tabs.detachAll();
    }

    public static class Builder {

        private Basin model;
        private ModelCategory category;

        public Builder model(Basin model) {
            this.model = model;
            return this;
        }

        public Builder category(ModelCategory category) {
            this.category = category;
            return this;
        }

        public DiscretizationPresenter build() {
            return new DiscretizationPresenter(this);
        }
    }
}
