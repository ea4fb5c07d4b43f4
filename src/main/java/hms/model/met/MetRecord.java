package hms.model.met;

import hms.model.Locatable;
import hms.model.met.wind.WindController;
import hms.model.project.Project2;

/**
 * One subbasin's record in a met model, as a met method computes it: the subbasin's name and
 * place, the run's time window, and the element the method made for it (a wind, dew point or
 * temperature element). A method makes its element for each active record and reads the record
 * back through it. Precipitation methods use the subclass MetDataset.
 */
public class MetRecord {

    /** The met model the record belongs to. */
    private final MetModel model;

    /** The subbasin's name. */
    private String name;

    /** The record's position among the model's records. */
    private int index;

    /** Where the subbasin lies (its shape and grid cells). */
    private Locatable location;

    /** The run's time window. */
    private Project2 project;

    /** The element the current method made for the record. */
    private Object element;

    private boolean active = true;

    /** The wind method that made the record's element. */
    private WindController controller;

    private boolean missingValues;

    public MetRecord(MetModel model, String name) {
        this.model = model;
        this.name = name;
    }

    public MetModel getMetModel() {
        return model;
    }

    /** The met model the record belongs to. */
    public MetModel getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    /** The subbasin was renamed in its basin (MetModel.renameSubbasin). */
    void rename(String newName) {
        name = newName;
    }

    /** The name shown for the record in messages: the subbasin's. */
    public String getDisplayName() {
        return name;
    }

    /** The name the record is known by in method results. */
    public String getIdentifier() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Locatable getLocation() {
        return location;
    }

    public Locatable getLocatable() {
        return location;
    }

    public void setLocation(Locatable location) {
        this.location = location;
    }

    /** The air temperature the record sees: the model's temperature at the record's place. */
    public TemperatureSource getTemperatureSource() {
        return step -> model.getTemperature(getLocation(), step);
    }

    /** The run the record is computed for (its control specification). */
    public Project2 getProjectInfo() {
        return getProject();
    }

    public Project2 getProject() {
        return project;
    }

    /** The record's settings an element computer takes: the run window. */
    public Project2 getRecordSettings() {
        return project;
    }

    public void setProject(Project2 project) {
        this.project = project;
    }

    /** 1 for U.S. customary units, 2 for SI: the met model's. */
    public int getUnitSystem() {
        return model == null ? 1 : model.getUnitSystem();
    }

    /**
     * The element the current method made for the record, as the type the caller works with
     * (each method keeps elements of its own kind).
     */
    @SuppressWarnings("unchecked")
    public <T> T getElement() {
        return (T) element;
    }

    /** The element, as temperature methods name it (their element computer or slice). */
    public <T> T getComputer() {
        return getElement();
    }

    public <T> T getSlice() {
        return getElement();
    }

    public void setElement(Object element) {
        this.element = element;
    }

    /** The wind method that made the record's element (its speeds come from that method). */
    public WindController getController() {
        return controller;
    }

    public void setController(WindController controller) {
        this.controller = controller;
    }

    /** Whether the record takes part in the compute. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Whether the record's input data had missing values. */
    public boolean hasMissingValues() {
        return missingValues;
    }

    public void setHasMissingValues(boolean missingValues) {
        this.missingValues = missingValues;
    }

    @Override
    public String toString() {
        return name;
    }
}
